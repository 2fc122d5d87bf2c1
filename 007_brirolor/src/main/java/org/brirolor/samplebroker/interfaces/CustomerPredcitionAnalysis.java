/*
 * Declares a contract for comparing stored usage predictions with actual usage, reporting errors
 * overall, per item or per day and hour.
 */
package org.brirolor.samplebroker.interfaces;

public interface CustomerPredcitionAnalysis {
    void recordPrediction(double[] predictions);

    void recordUsage(double usage);

    double getAggregateError(int minHistory);

    double[] getErrors(int minHistory);

    double getPrevDayError(int day, int hour);

    double getPredicted(int index);

    double getActual(int index);
}
