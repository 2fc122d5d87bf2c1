/*
 * Picks the trained tariff feature whose per-time-step mean profile correlates best with a
 * customer's usage, and estimates a 24-slot consumption from usage readings weighted by those
 * correlations. Both match and getEstimatedConsumption first reduce the usage vector to
 * per-time-step averages through extractMean, then correlate them with each feature's means.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TariffMatcher {

    /**
     * Filled in HashMap iteration order, which decides ties in match.
     */
    private List<TariffFeature> labels;

    public TariffMatcher(TariffFeatureSet tariffs) {

        this.labels = new ArrayList<TariffFeature>();
        for (Map.Entry<Integer, TariffFeature> tEntry : tariffs.tariffFeatures.entrySet()) {
            labels.add(tEntry.getValue());
        }
    }

    public TariffFeature match(double[] customerUsage) {

        double best_mi = 0;
        TariffFeature result = null;

        for (TariffFeature tf : this.labels) {

            // Recomputed on every match; could be computed once when the files are read
            int[] tf_time_steps = tf.getTimeSteps();
            double[] tf_mean = tf.getMean();

            // Compute Pearson Correlation Coeff between the tariff mean and Customer usage by time step
            double mi = Correlation.getPearsonCorrelation(this.extractMean(customerUsage, tf_time_steps), tf_mean);
            if(Double.isNaN(mi)) {
                mi = 0;
            }

            // Compared by magnitude, so a strong negative correlation can win while best_mi keeps
            // its sign. Because best_mi starts at 0, a feature is chosen only with a non-zero
            // correlation; if every correlation is 0 or NaN the result is null.
            if (Math.abs(mi) > Math.abs(best_mi)) {
                best_mi = mi;
                result = tf;
            }
        }

        return result;
    }

    public double[] getEstimatedConsumption(double[] customerUsage, int day) {

        double[] corr_vec = new double[this.labels.size()];
        int c = 0;

        for (TariffFeature tf : this.labels) {

            int[] tf_time_steps = tf.getTimeSteps();
            double[] tf_mean = tf.getMean();

            double corr = Correlation.getPearsonCorrelation(this.extractMean(customerUsage, tf_time_steps), tf_mean);
            if(Double.isNaN(corr)) {
                corr = 0;
            }

            corr_vec[c] = corr;
            c++;
        }

        double Z = 0;
        for(double corr : corr_vec) {
            Z += corr;
        }

        double[] Econsumption = new double[24];
        Arrays.fill(Econsumption, 0);
        // When Z is non-zero the weights sum to 1, so each slot is 0.5*(u[7*day+ts]+u[14*day+ts]).
        // For example, readings 2 and 4 give 3.
        for(int ts = 0; ts < 24; ts++) {
            for(double corr: corr_vec) {
                // With day 0 both indices are ts, so each slot equals u[ts]; customerUsage must
                // hold at least 14*day+24 readings.
                Econsumption[ts] += (customerUsage[7 * day + ts]*(corr/Z) + customerUsage[14 * day + ts]*(corr/Z)) * 0.5;
            }
        }

        return Econsumption;
    }

    private double[] extractMean(double[] usageVector, int[] time_steps) {

        double[] result = new double[time_steps.length];

        for(int i = 0; i < time_steps.length; i++) {
            int ts = time_steps[i];

            int _count = 0;
            double _avg = 0;
            // Averages every 24th reading from ts; for 48 readings and ts 3 that is readings 3 and
            // 27. A ts at or past the length leaves count 0 and gives NaN.
            for(int j = ts; j < usageVector.length; j+=24) {
                _avg += usageVector[j];
                _count++;
            }
            _avg /= _count;

            result[i] = _avg;
        }

        return result;
    }
}
