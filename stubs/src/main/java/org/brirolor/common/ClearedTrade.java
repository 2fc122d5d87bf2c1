/*
 * Stand-in for the host library's ClearedTrade: the public result of a wholesale clearing, the
 * total MWh traded for a timeslot and the clearing price.
 */
package org.brirolor.common;

import java.util.concurrent.atomic.AtomicLong;

public class ClearedTrade
{
  private static final AtomicLong ids = new AtomicLong();

  private final long id = ids.incrementAndGet();
  private Timeslot timeslot;
  private double executionMWh;
  private double executionPrice;

  public ClearedTrade (Timeslot timeslot, double executionMWh, double executionPrice)
  {
    this.timeslot = timeslot;
    this.executionMWh = executionMWh;
    this.executionPrice = executionPrice;
  }

  public long getId ()
  {
    return id;
  }

  public int getTimeslotIndex ()
  {
    return timeslot.getSerialNumber();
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
