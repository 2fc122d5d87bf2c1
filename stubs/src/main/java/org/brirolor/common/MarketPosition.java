/*
 * Stand-in for the host library's MarketPosition: the broker's net energy (MWh, positive: bought)
 * in the wholesale market for one timeslot.
 */
package org.brirolor.common;

public class MarketPosition
{
  private Broker broker;
  private Timeslot timeslot;
  private double overallBalance;

  public MarketPosition (Broker broker, Timeslot timeslot, double overallBalance)
  {
    this.broker = broker;
    this.timeslot = timeslot;
    this.overallBalance = overallBalance;
  }

  public int getTimeslotIndex ()
  {
    return timeslot.getSerialNumber();
  }

  public double getOverallBalance ()
  {
    return overallBalance;
  }

  @Override
  public String toString ()
  {
    return "MarketPosition(" + broker + ", " + timeslot + ", " + overallBalance + ")";
  }
}
