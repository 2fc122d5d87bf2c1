/*
 * Keeps one CustomerHistory per customer id and stamps every stored usage, signup and withdrawal
 * with the current timeslot serial number. The first registration fixes a start point shared by
 * each CustomerHistory created afterwards. Customers must be registered before their events are
 * recorded.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.CustomersHistory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomersHistoryService implements CustomersHistory {

    private HashMap<Long, CustomerHistory> mCustomers;
    @Autowired
    private TimeslotRepo timeslotRepo;

    private int startDayHour = -1;
    private int startWeekDay = -1;
    private int startTimeStep = -1;

    public CustomersHistoryService() {
        mCustomers = new HashMap<Long, CustomerHistory>();
    }

    @Override
    public CustomerHistory get(Long cId) {
        return mCustomers.get(cId);
    }

    @Override
    public void registerCustomer(Long cId) {
        if (startDayHour == -1) {
            // first registered customer: storing start time info
            startDayHour = (timeslotRepo.currentTimeslot().slotInDay() + 1) % 24;
        }

        if (startWeekDay == -1) {
            // When that next hour wraps to 0 the weekday advances, so 6 becomes 0; otherwise
            // dayOfWeek is kept as returned.
            startWeekDay = startDayHour == 0 ? (timeslotRepo.currentTimeslot().dayOfWeek() + 1) % 7 : timeslotRepo.currentTimeslot().dayOfWeek();
        }

        if (startTimeStep == -1) {
            // first registered customer: storing start time info
            startTimeStep = (timeslotRepo.currentTimeslot().getSerialNumber() + 1);
        }

        // Registering an existing id replaces its history with an empty one.
        mCustomers.put(cId, new CustomerHistory(cId, startDayHour, startWeekDay, startTimeStep));
    }

    @Override
    public void store(Long cId, Long tariffId, double normalizedUsage, int nbPopulation) {
        // get returns null for an unregistered id, so the call then throws NullPointerException;
        // signup and widraw behave the same.
        int time = timeslotRepo.currentSerialNumber();
        get(cId).store(time, normalizedUsage, tariffId, nbPopulation);
    }

    @Override
    public void signup(Long cId, int nbPopulation, int max_population) {
        int time = timeslotRepo.currentSerialNumber();
        get(cId).signup(time, nbPopulation, max_population);
    }

    @Override
    public void widraw(Long cId, int nbPopulation) {
        int time = timeslotRepo.currentSerialNumber();
        get(cId).widraw(time, nbPopulation);
    }

    @Override
    public int getStartDayHour() { return startDayHour; }

    @Override
    public int getStartWeekDay() { return startWeekDay; }

    @Override
    public int getStartTimeStep() { return startTimeStep; }

    /**
     * Returns the map's live key view, so it also shows customers registered later.
     */
    @Override
    public Set<Long> getAllCustomersId() { return mCustomers.keySet(); }

    @Override
    public Collection<CustomerHistory> getAllCustomersHistory() { return mCustomers.values(); }

    @Override
    public int getNumberSubscribers(int time) {
        int currentCustomers = 0;
        // Sums getNbSubscribers_v2 over every customer; with none registered the result is 0.
        for(CustomerHistory ch : mCustomers.values()){
            currentCustomers += ch.getNbSubscribers_v2(time);
        }

        return currentCustomers;
    }

}
