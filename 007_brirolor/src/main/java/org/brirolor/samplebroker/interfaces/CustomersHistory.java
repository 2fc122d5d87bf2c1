/*
 * Declares storage of customer histories keyed by Long ids: registration, usage per tariff and
 * timeslot, signups and withdrawals with customer counts, and start-time offsets. Lookups return
 * CustomerHistory objects, singly or as a collection.
 */
package org.brirolor.samplebroker.interfaces;

import java.util.Collection;
import java.util.Set;

import org.brirolor.samplebroker.tariffMarket.CustomerHistory;

public interface CustomersHistory {
    CustomerHistory get(Long id);

    void registerCustomer (Long customerId);

    int getStartDayHour();

    int getStartWeekDay();

    int getStartTimeStep();

    void store(Long customerId, Long tariff, double usage, int timeslot);

    void signup(Long id, int power, int numberOfCustomers);

    void widraw(Long id, int numberOfCustomers);

    Set<Long> getAllCustomersId();

    Collection<CustomerHistory> getAllCustomersHistory();

    int getNumberSubscribers(int i);
}
