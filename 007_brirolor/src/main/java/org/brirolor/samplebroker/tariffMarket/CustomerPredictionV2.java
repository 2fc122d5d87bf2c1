/*
 * Builds a 7-by-24 table of predicted aggregate consumption, indexed by weekday and hour, reading
 * subscriptions and usage through customersHistory and the clock through timeslotRepo.
 * predictFirstDay and predictFirstWeek fill cells from each customer's bootstrap data and divide
 * by mNbBrokers. predictNextDay overwrites the next 24 hourly cells from recorded history.
 * Customers subscribed both one week before a predicted slot and at the last recorded slot reuse
 * their normalized consumption from that week. Customers subscribed only now fall back to their
 * bootstrap average for that weekday and hour.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.HashSet;
import java.util.Set;

public class CustomerPredictionV2 extends AbstractCustomersPrediction {
    @Override
    public String version() { return "v2"; }

    @Override
    public void predictFirstDay() {
        int startDay = timeslotRepo.currentTimeslot().dayOfWeek() % 7;
        int startHour = timeslotRepo.currentTimeslot().slotInDay() % 24;
        for (int h = 0; h < 24; h++) {
            // The 24 cells start at the current hour and roll into the next weekday; with
            // startHour 22, h 3 gives hour 1 of startDay+1.
            int day =  (startHour + h) >= 24 ? (startDay + 1) % 7 : startDay;
            int hour = (startHour + h) % 24;
            mDayAheadConsumptions[day][hour] = 0.0;
            for (CustomerHistory c : customersHistory.getAllCustomersHistory()) {
                mDayAheadConsumptions[day][hour] += c.getAvgBootstrapNotmalizedConsumption(day, hour);
            }
            mDayAheadConsumptions[day][hour] /= mNbBrokers;
        }
    }

    @Override
    public void predictFirstWeek() {
        for (int d = 0; d < 7; d++) {
            for (int h = 0; h < 24; h++) {
                for (CustomerHistory c : customersHistory.getAllCustomersHistory()) {
                    double[] bootData = c.getBootstrapAggregatedConsumption();
                    // Averages the same weekday and hour across two consecutive 168-slot blocks of
                    // bootstrap data, so each array needs at least 336 entries; d 1 and h 5 read
                    // indices 29 and 197.
                    mDayAheadConsumptions[d][h] += 0.5 * (bootData[d * 24 + h] + bootData[168 + d * 24 + h]);
                }
                mDayAheadConsumptions[d][h] /= mNbBrokers;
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

        // Offsets run from 1 to 24, so the current slot itself is not predicted; with currHour 23,
        // offset 1 writes hour 0 of the next weekday.
        for (int tOffset = 1; tOffset < 25; tOffset++) {
            int nextTime = currTime + tOffset;
            int nextTimeDay = (currHour + tOffset) < 24 ? currWeekday : (currWeekday + 1) % 7;
            int nextTimeHour = (currHour + tOffset) % 24;

            // A = customers subscribed at the predicted timeslot - 168h
            // B = customers subscribed at the last recorded timeslot
            // aggregateConsumption = sum (customer consumption for the timeslot 168h ago * nb_subscriptions in last recorded timeslot) for customers in A^B
            //                        + sum (average bootstrap normalized consumption * nb_subscriptions in last recorded timeslot) for customers in B-A
            double aggrConsumption = 0.0;

            int prevWeek = nextTime - 168;
            // Before slot 360 getSubscribers returns an empty set, so early in the run every
            // current subscriber takes the bootstrap branch; currTime 400 with offset 1 looks back
            // to slot 233.
            Set<Long> prevWeekCustomers = getSubscribers(prevWeek);

            //A^B
            Set<Long> intersection = new HashSet<>(prevWeekCustomers);
            intersection.retainAll(currCustomers);

            for (Long cId : intersection) {
                int nbSubscrNow = customersHistory.get(cId).getNbSubscribers(lastRecordedTime);
                double consKWh = customersHistory.get(cId).getNotmalizedConsumption(prevWeek);
                // Per-subscriber usage is scaled by the count at the last recorded slot; customers
                // subscribed a week ago but not now add nothing.
                aggrConsumption += (nbSubscrNow * consKWh);
            }

            //B-A
            Set<Long> difference = new HashSet<>(currCustomers);
            difference.removeAll(prevWeekCustomers);
            for (Long cId : difference) {
                int nbSubscrNow = customersHistory.get(cId).getNbSubscribers(lastRecordedTime);
                double consKWh = customersHistory.get(cId).getAvgBootstrapNotmalizedConsumption(nextTimeDay, nextTimeHour);
                aggrConsumption += nbSubscrNow * consKWh;
            }

            System.out.println("writing prediction for Day: " + nextTimeDay + " hour " + nextTimeHour + " = " + aggrConsumption);
            // The cell is replaced rather than added to.
            mDayAheadConsumptions[nextTimeDay][nextTimeHour] = aggrConsumption;
        }

    }

    private Set<Long> getSubscribers(int time) {
        Set<Long> subscribers = new HashSet<Long>();

        // Any time below 360 yields an empty set without consulting the customer histories.
        if (time < 360) {
            return subscribers;
        }

        for (Long cId : customersHistory.getAllCustomersId()) {
            CustomerHistory cHist = customersHistory.get(cId);
            if (cHist.isSubscribed(time)) {
                subscribers.add(cId);

            }
        }

        return subscribers;
    }
}
