/*
 * Stand-in for the host library's BalancingTransaction: what a broker is charged (negative) or
 * paid for its imbalance in a timeslot.
 */
package org.brirolor.common;

public class BalancingTransaction
{
  private Broker broker;
  private Timeslot timeslot;
  private double kWh;
  private double charge;

  public BalancingTransaction (Broker broker, Timeslot timeslot, double kWh, double charge)
  {
    this.broker = broker;
    this.timeslot = timeslot;
    this.kWh = kWh;
    this.charge = charge;
  }

  public double getCharge ()
  {
    return charge;
  }

  @Override
  public String toString ()
  {
    return "BalancingTx(" + broker + ", " + timeslot + ", " + kWh + " kWh, " + charge + ")";
  }
}
