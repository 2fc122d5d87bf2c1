/*
 * Declares usage collection by index and setting a portfolio start time.
 */
package org.brirolor.samplebroker.interfaces;

public interface PortfolioManager {

    double collectUsage(int index);

    void setStartTime(int time);
}
