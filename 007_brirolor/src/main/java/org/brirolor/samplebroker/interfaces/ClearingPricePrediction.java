package org.brirolor.samplebroker.interfaces;

/**
 * Interface for the prediction of the clearing price, given a timeslot.
 */

public interface ClearingPricePrediction {
    /**
     * Prediction covers the week that begins at startTimeslot.
     */
    void predictOneWeek (int startTimeslot);
    String version();
}
