package org.brirolor.samplebroker.tariffMarket;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

/**
 * Correlation of two series of equal length.
 */
public class Correlation {

    /**
     * Pearson's correlation coefficient of x and y; NaN when either series is constant.
     */
    public static double getPearsonCorrelation(double[] x, double[] y) {
        return new PearsonsCorrelation().correlation(x, y);
    }
}
