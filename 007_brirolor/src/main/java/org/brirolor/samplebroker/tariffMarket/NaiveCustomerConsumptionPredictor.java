/*
 * Predicts 24 hourly consumption values in one array that each predict call clears and refills.
 * predictFirstDay averages two bootstrap weeks per customer and divides by mNbBrokers.
 * predictNextDay averages each subscribed customer's recorded usage at the same hour on earlier
 * same-weekday days, then negates the hourly total.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NaiveCustomerConsumptionPredictor {

    private double[] mDayAheadConsumptions = new double[24];
    private int mNbBrokers;

    public NaiveCustomerConsumptionPredictor(){
      Arrays.fill(mDayAheadConsumptions, 0);
      // Divisor used by predictFirstDay until setNbBrokers changes it.
      mNbBrokers = 2;
    }

    public void setNbBrokers(int pNbBrokers) {
        mNbBrokers = pNbBrokers;
    }

    public void predictFirstDay(HashMap<Long, CustomerConsumptionHistory> customerConsumptionHystory){
        Arrays.fill(mDayAheadConsumptions, 0);
        for (int t=0;t<24;t++) {
            for (Map.Entry<Long, CustomerConsumptionHistory> kv : customerConsumptionHystory.entrySet()) {
                double[] bootData = kv.getValue().getBootstrapAggregatedConsumption();
                // Reads hour t of the first two 168-slot weeks; t 3 uses indices 3 and 171.
                mDayAheadConsumptions[t] += 0.5*(bootData[t]+bootData[168+t]);
            }
            mDayAheadConsumptions[t] /= (double)mNbBrokers;

        }
    }

    public void predictNextDay(HashMap<Long, CustomerConsumptionHistory> customerConsumptionHystory, int currentTime){
        Arrays.fill(mDayAheadConsumptions, 0);
        int currentDay = currentTime/24;
        // currentTime 200 gives day 8 and weekday index 1, so the loop below visits days 1, 8 and
        // so on.
        int currentDayOfWeek = currentDay%7;

        for (int t=0;t<24;t++) {
            for (Map.Entry<Long, CustomerConsumptionHistory> kv : customerConsumptionHystory.entrySet()) {
                CustomerConsumptionHistory customer = kv.getValue();
                // A customer not subscribed at currentTime adds nothing for any hour.
                if (!customer.isSubscribed(currentTime)) {
                    continue;
                }

                double[] data = kv.getValue().getAggregatedConsumption();
                int div = 0;
                double avgHistory = 0;
                // Compares hour t with the hour of day of the current time to decide whether the
                // current day is included.
                int stopDay = t<=currentTime%24 ? currentDay : currentDay-1;
                // average this hour over the past weeks while the customer was subscribed
                for (int day=currentDayOfWeek; day<=stopDay;day+=7) {
                    // With currentTime 200, hour 5 visits days 1 and 8 (slots 29 and 197), while
                    // hour 10 stops at day 7 and reads only slot 34.
                    if (customer.isSubscribed(day*24+t)) {
                        avgHistory += data[day*24+t];
                        div += 1;
                    }
                }

                // If no earlier matching day was subscribed, div is 0 and nothing is added.
                if (div > 0) {
                    avgHistory /= (double)div;
                }
                mDayAheadConsumptions[t] += avgHistory;
            }
            // Runs after all customers are summed, so the sign flips once per hour.
            mDayAheadConsumptions[t] *= -1;
        }
    }

    public double [] get(){
        // Returns the internal array itself, which the next predict call overwrites.
        return mDayAheadConsumptions;
    }

    @Override
    public String toString(){
        return "NaiveCustomerConsumptionPredictor: " + Arrays.toString(mDayAheadConsumptions);
    }
}
