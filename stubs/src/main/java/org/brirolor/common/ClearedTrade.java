/*
 * Stand-in for the host library's ClearedTrade: the public result of a wholesale clearing, the
 * total MWh traded for a timeslot and the clearing price.
 */
package org.brirolor.common;

public class ClearedTrade
{
  private Timeslot timeslot;
  private double executionMWh;
  private double executionPrice;

  public ClearedTrade (Timeslot timeslot, double executionMWh, double executionPrice)
  {
    this.timeslot = timeslot;
    this.executionMWh = executionMWh;
    this.executionPrice = executionPrice;
  }

  public Timeslot getTimeslot ()
  {
    return timeslot;
  }

  public double getExecutionMWh ()
  {
    return executionMWh;
  }

  public double getExecutionPrice ()
  {
    return executionPrice;
  }
}
