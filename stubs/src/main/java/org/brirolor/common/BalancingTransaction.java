/*
 * Stand-in for the host library's BalancingTransaction: the settlement of a broker's imbalance in
 * a timeslot (kWh negative: the broker was short), from the broker's side (negative charge: the
 * broker pays).
 */
package org.brirolor.common;

public class BalancingTransaction
{
  private Broker broker;
  private Timeslot postedTimeslot;
  private double kWh;
  private double charge;

  public BalancingTransaction (Broker broker, Timeslot postedTimeslot, double kWh, double charge)
  {
    this.broker = broker;
    this.postedTimeslot = postedTimeslot;
    this.kWh = kWh;
    this.charge = charge;
  }

  public Timeslot getPostedTimeslot ()
  {
    return postedTimeslot;
  }

  public int getPostedTimeslotIndex ()
  {
    return postedTimeslot.getSerialNumber();
  }

  public double getKWh ()
  {
    return kWh;
  }

  public double getCharge ()
  {
    return charge;
  }

  @Override
  public String toString ()
  {
    return "BalancingTx(" + broker + ", " + postedTimeslot + ", " + kWh + " kWh, " + charge + ")";
  }
}
