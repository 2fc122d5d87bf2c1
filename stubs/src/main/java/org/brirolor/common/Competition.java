/*
 * Stand-in for the host library's Competition: the parameters of a game, sent to the brokers at
 * its start. The broker's core keeps the current one.
 */
package org.brirolor.common;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Instant;

public class Competition
{
  private static Competition current;

  private String name;
  private int bootstrapTimeslotCount = 336;
  private int bootstrapDiscardedTimeslots = 24;
  /**
   * Left at 0 unless withExpectedTimeslotCount sets it, so getExpectedTimeslotCount gives 0 in
   * this stub, unlike the host library, whose Competition starts it at a nonzero default.
   */
  private int expectedTimeslotCount;
  private int timeslotsOpen = 24;
  private int deactivateTimeslotsAhead = 1;
  private int timeslotLength = 60;
  private double minimumOrderQuantity = 0.001;
  private Instant simulationBaseTime = new Instant(0);
  private List<String> brokers = new ArrayList<>();
  private List<CustomerInfo> customers = new ArrayList<>();

  public Competition (String name)
  {
    this.name = name;
  }

  public static Competition currentCompetition ()
  {
    return current;
  }

  public static void setCurrent (Competition competition)
  {
    current = competition;
  }

  public Competition withBootstrapTimeslotCount (int count)
  {
    bootstrapTimeslotCount = count;
    return this;
  }

  public Competition withBootstrapDiscardedTimeslots (int count)
  {
    bootstrapDiscardedTimeslots = count;
    return this;
  }

  public Competition withExpectedTimeslotCount (int count)
  {
    expectedTimeslotCount = count;
    return this;
  }

  public Competition withTimeslotsOpen (int count)
  {
    timeslotsOpen = count;
    return this;
  }

  public Competition withDeactivateTimeslotsAhead (int count)
  {
    deactivateTimeslotsAhead = count;
    return this;
  }

  public Competition withTimeslotLength (int minutes)
  {
    timeslotLength = minutes;
    return this;
  }

  public Competition withSimulationBaseTime (Instant baseTime)
  {
    simulationBaseTime = baseTime;
    return this;
  }

  public Competition addBroker (String username)
  {
    brokers.add(username);
    return this;
  }

  public Competition addCustomer (CustomerInfo customer)
  {
    customers.add(customer);
    return this;
  }

  public int getBootstrapTimeslotCount ()
  {
    return bootstrapTimeslotCount;
  }

  public int getBootstrapDiscardedTimeslots ()
  {
    return bootstrapDiscardedTimeslots;
  }

  public int getExpectedTimeslotCount ()
  {
    return expectedTimeslotCount;
  }

  public int getTimeslotsOpen ()
  {
    return timeslotsOpen;
  }

  public int getDeactivateTimeslotsAhead ()
  {
    return deactivateTimeslotsAhead;
  }

  /** Length of a timeslot in minutes. */
  public int getTimeslotLength ()
  {
    return timeslotLength;
  }

  /** Smallest order the wholesale market takes, in MWh. */
  public double getMinimumOrderQuantity ()
  {
    return minimumOrderQuantity;
  }

  public Instant getSimulationBaseTime ()
  {
    return simulationBaseTime;
  }

  public List<String> getBrokers ()
  {
    return brokers;
  }

  public List<CustomerInfo> getCustomers ()
  {
    return customers;
  }

  @Override
  public String toString ()
  {
    return "Competition(" + name + ")";
  }
}
