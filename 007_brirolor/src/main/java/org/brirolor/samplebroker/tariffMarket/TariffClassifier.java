/*
 * Accumulates observations per hour of day (ts % 24) for one tariff: summed usage, summed meter
 * counts and number of samples. Weighted averages divide usage by meters, and plain averages
 * divide it by samples. Equality and hashing use only the tariff id.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.HashMap;

public class TariffClassifier {
    private String tariff_id;
    private HashMap<Integer, Double> power_usage = new HashMap<>();
    private HashMap<Integer, Integer> nb_meters = new HashMap<>();
    private HashMap<Integer, Integer> count = new HashMap<>();

    public TariffClassifier() { }

    public TariffClassifier(String id){
        tariff_id = id;
    }

    public void setValue(int ts, int nb_customers, double val){
        // Java % keeps the sign, so a negative ts gives a negative key.
        int ts24h = ts%24;
        if(power_usage.containsKey(ts24h)){
            power_usage.put(ts24h, power_usage.get(ts24h).doubleValue() + val);
            nb_meters.put(ts24h, nb_meters.get(ts24h) + nb_customers);
            count.put(ts24h, count.get(ts24h) + 1);
        }else{
            power_usage.put(ts24h, val);
            nb_meters.put(ts24h, nb_customers);
            count.put(ts24h, 1);
        }
    }

    public double getWeightedAverage(int ts){
        int ts24h = ts%24;
        // setValue(5, 10, 100) and setValue(29, 30, 60) both land in hour 5, giving 160 over 40
        // meters = 4.0; an hour never set throws NullPointerException.
        return power_usage.get(ts24h).doubleValue() / nb_meters.get(ts24h);
    }

    public double[] getWeightedAverage(int ts_a, int ts_b){
        int tsa24h = ts_a%24;
        int tsb24h = ts_b%24;
        // Length is the hour of ts_a minus the hour of ts_b. Example: ts_a 30 and ts_b 26 give 4
        // values starting at hour 2. A negative length throws NegativeArraySizeException.
        double[] res = new double[tsa24h-tsb24h];
        for(int i = 0; i < res.length; i++){
            res[i] = getWeightedAverage(tsb24h+i);
        }
        return res;
    }

    public double getAverage(int ts){
        int ts24h = ts%24;
        // The same two samples give 160 over 2 = 80.0.
        return power_usage.get(ts24h).doubleValue() / count.get(ts24h);
    }

    public double[] getAverage(int ts_a, int ts_b){
        int tsa24h = ts_a%24;
        int tsb24h = ts_b%24;
        // Same length rule as the weighted range: hour of ts_a minus hour of ts_b.
        double[] res = new double[tsa24h-tsb24h];
        for(int i = 0; i < res.length; i++){
            res[i] = getAverage(tsb24h+i);
        }
        return res;
    }

    public String getTariffId() {
        return tariff_id;
    }

    public void setTariffId(String tariff_id) {
        this.tariff_id = tariff_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TariffClassifier)) return false;

        TariffClassifier that = (TariffClassifier) o;

        // Throws NullPointerException when tariff_id is null, as after the no-argument
        // constructor; hashCode does the same.
        if (!tariff_id.equals(that.tariff_id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return tariff_id.hashCode();
    }

    @Override
    public String toString() {
        return "TariffClassifier{" +
                "tariff_id='" + tariff_id + '\'' +
                ", power_usage=" + power_usage +
                ", nb_meters=" + nb_meters +
                ", count=" + count +
                '}';
    }
}
