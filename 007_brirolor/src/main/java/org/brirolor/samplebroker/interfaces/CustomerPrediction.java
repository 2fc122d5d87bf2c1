package org.brirolor.samplebroker.interfaces;

/**
 * Interface for the prediction of the customer.
 */

public interface CustomerPrediction {
    /**
     * Covers the first day, the first week, then one further day per call.
     */
    void predictFirstDay();

    void predictFirstWeek();

    void predictNextDay();

    /**
     * Indexed by day and hour, while get(int day) returns the whole day.
     */
    double get(int day, int hour);

    double[] get(int day);

    String version();
}
