/*
 * Declares order submission for a timeslot, the starting timeslot, an int-coded action choice and
 * a version label.
 */
package org.brirolor.samplebroker.interfaces;

import org.brirolor.common.Timeslot;

public interface WholesaleBiddingStrategy {
    void submitOrder (double predict, Timeslot timeslot);
    void setStartingTimeslot(int startingTimeslot);
    void action(int prediction, int population, int action);
    String version();
}
