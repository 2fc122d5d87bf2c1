/*
 * Fills the same weekday-by-hour prediction table for the version named v3. First-day and
 * first-week cells come from bootstrap data divided by mNbBrokers, and predictNextDay refills the
 * next 24 hourly cells. Each predicted slot looks back 24 slots instead of a week, and current
 * subscriber counts come from getNbSubscribers_v2. Customers subscribed at both the look-back slot
 * and the last recorded slot reuse their normalized consumption from the look-back slot, scaled by
 * the current count. Customers subscribed only now use the bootstrap average for that weekday and
 * hour.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class CustomerPredictionV3 extends AbstractCustomersPrediction {

    static private Logger debugLog = LogManager.getLogger("debugLogger");

    @Override
    public String version() { return "v3"; }

    @Override
    public void predictFirstDay(){
        int startDay = timeslotRepo.currentTimeslot().dayOfWeek() % 7;
        int startHour = timeslotRepo.currentTimeslot().slotInDay() % 24;
        for (int h=0;h<24; h++) {
            // With startHour 20, h 5 gives hour 1 of the following weekday, wrapping day 6 to 0.
            int day = (startHour+h) >= 24 ? (startDay+1)%7 : startDay;
            int hour = (startHour+h)%24;
            mDayAheadConsumptions[day][hour] = 0.0;
            for (CustomerHistory c : customersHistory.getAllCustomersHistory()) {
                mDayAheadConsumptions[day][hour] += c.getAvgBootstrapNotmalizedConsumption(day, hour);
            }
            mDayAheadConsumptions[day][hour] /= (double)mNbBrokers;
        }
    }

    @Override
    public void predictFirstWeek() {
        for (int d=0;d<7;d++) {
            for (int h=0;h<24;h++) {
                for (CustomerHistory c : customersHistory.getAllCustomersHistory()) {
                    double[] bootData = c.getBootstrapAggregatedConsumption();
                    // Each array needs at least 336 entries; d 6 and h 23 read indices 167 and
                    // 335.
                    mDayAheadConsumptions[d][h] += 0.5 * (bootData[d * 24 + h] + bootData[168 + d * 24 + h]);
                }
                mDayAheadConsumptions[d][h] /= (double)mNbBrokers;
            }
        }
    }

    @Override
    public void predictNextDay() {
        int currTime = timeslotRepo.currentTimeslot().getSerialNumber();
        int currWeekday = timeslotRepo.currentTimeslot().dayOfWeek() % 7;
        int currHour = timeslotRepo.currentTimeslot().slotInDay() % 24;
        // we can't use the current timeslot value (haven't received) so use last one recorded
        int lastRecordedTime = currTime -1;
        Set<Long> currCustomers = getSubscribers(lastRecordedTime);

        for(int tOffset = 1; tOffset < 25; tOffset++) {
            int nextTime = currTime + tOffset;
            int nextTimeDay = (currHour+tOffset) < 24 ? currWeekday : (currWeekday+1)%7;
            // With currHour 22 and offset 3 the cell is hour 1 of the next weekday.
            int nextTimeHour = (currHour + tOffset)%24;

            // A = customers subscribed at the predicted timeslot - 24h
            // B = customers subscribed at the last recorded timeslot
            // aggregateConsumption =
            //      sum (customer consumption for the timeslot 24h ago * nb_subscriptions in last recorded timeslot) for customers in A^B
            //      + sum (average bootstrap normalized consumption * nb_subscriptions in last recorded timeslot) for customers in B-A
            double aggrConsumption = 0;

            int prevDay = nextTime - 24;
            // Holds subscribers at prevDay; currTime 500 with offset 2 predicts slot 502 and looks
            // back to 478, while any look-back below 360 gives an empty set.
            Set<Long> prevWeekCustomers = getSubscribers(prevDay);

            //A^B
            Set<Long> intersection = new HashSet<>(prevWeekCustomers);
            intersection.retainAll(currCustomers);

            // An exception here ends the loop and is only logged, so the sum keeps what was added
            // before the failing customer and the difference loop still runs.
            try {
                for (Long cId : intersection) {
                    int nbSubscrNow = customersHistory.get(cId).getNbSubscribers_v2(lastRecordedTime);
                    double consKWh = customersHistory.get(cId).getNotmalizedConsumption(prevDay);
                    aggrConsumption += (nbSubscrNow * consKWh);
                }
            } catch(Exception ex) {
                debugLog.info("Got error :"+ex.toString());
            }

            //B-A
            Set<Long> difference = new HashSet<>(currCustomers);
            difference.removeAll(prevWeekCustomers);
            // This loop is not guarded: an exception leaves predictNextDay, keeping cells already
            // written for earlier offsets and leaving later ones unchanged.
            for (Long cId : difference) {
                int nbSubscrNow = customersHistory.get(cId).getNbSubscribers_v2(lastRecordedTime);
                double consKWh = customersHistory.get(cId).getAvgBootstrapNotmalizedConsumption(nextTimeDay,nextTimeHour);
                aggrConsumption += nbSubscrNow * consKWh;
            }

            // Overwrites the cell, so values from the first-day or first-week pass are lost.
            mDayAheadConsumptions[nextTimeDay][nextTimeHour] = aggrConsumption;
        }

    }

    private Set<Long> getSubscribers(int time){
        Set<Long> subscribers = new HashSet<Long>();

        // Any time below 360 yields an empty set without consulting the customer histories.
        if(time < 360){
            return subscribers;
        }

        for(Long cId : customersHistory.getAllCustomersId()){
            CustomerHistory cHist = customersHistory.get(cId);
            if(cHist.isSubscribed(time)){
                subscribers.add(cId);

            }
        }

        return subscribers;
    }
}
