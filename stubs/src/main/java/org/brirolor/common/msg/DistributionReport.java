/*
 * Stand-in for the host library's DistributionReport: the total energy that the distribution
 * utility carried in a timeslot, over all brokers' customers.
 */
package org.brirolor.common.msg;

public class DistributionReport
{
  private int timeslot;
  private double totalConsumption;
  private double totalProduction;

  public DistributionReport (int timeslot, double totalConsumption, double totalProduction)
  {
    this.timeslot = timeslot;
    this.totalConsumption = totalConsumption;
    this.totalProduction = totalProduction;
  }

  public double getTotalConsumption ()
  {
    return totalConsumption;
  }

  public double getTotalProduction ()
  {
    return totalProduction;
  }
}
