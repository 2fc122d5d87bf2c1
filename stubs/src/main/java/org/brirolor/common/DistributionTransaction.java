/*
 * Stand-in for the host library's DistributionTransaction: the distribution fee for the energy
 * delivered to a broker's customers in a timeslot.
 */
package org.brirolor.common;

public class DistributionTransaction
{
  private Broker broker;
  private Timeslot postedTimeslot;
  private double kWh;
  private double charge;

  public DistributionTransaction (Broker broker, Timeslot postedTimeslot, double kWh,
                                  double charge)
  {
    this.broker = broker;
    this.postedTimeslot = postedTimeslot;
    this.kWh = kWh;
    this.charge = charge;
  }

  @Override
  public String toString ()
  {
    return "DistributionTx(" + broker + ", " + postedTimeslot + ", " + kWh + " kWh, " + charge + ")";
  }
}
