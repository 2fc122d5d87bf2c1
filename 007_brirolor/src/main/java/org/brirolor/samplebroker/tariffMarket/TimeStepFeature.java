/*
 * Holds one time step's mean and standard deviation; equality and hash use only timeStep, so two
 * features for the same step with different statistics count as equal and a hash set keeps just
 * one.
 */
package org.brirolor.samplebroker.tariffMarket;

public class TimeStepFeature {

    int timeStep;
    double mean;
    double sd;

    public TimeStepFeature(int mTimeStep, double mean, double mSd) {
        timeStep = mTimeStep;
        this.mean = mean;
        this.sd = mSd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeStepFeature)) return false;

        TimeStepFeature that = (TimeStepFeature) o;

        if (timeStep != that.timeStep) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = timeStep;
        return result;
    }

    @Override
    public String toString() {
        return "TimeStepFeature{" +
                "timeStep=" + timeStep +
                ", mean=" + mean +
                ", sd=" + sd +
                '}';
    }
}
