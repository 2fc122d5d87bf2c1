/*
 * Stand-in for the host library's Order: a bid (positive MWh, buying) or ask (negative MWh,
 * selling) in the wholesale market for one timeslot. A limit price of null is a market order.
 */
package org.brirolor.common;

import java.util.concurrent.atomic.AtomicLong;

public class Order
{
  private static final AtomicLong ids = new AtomicLong();

  private final long id = ids.incrementAndGet();
  private Broker broker;
  private Timeslot timeslot;
  private double mWh;
  private Double limitPrice;

  public Order (Broker broker, int timeslot, double mWh, Double limitPrice)
  {
    this.broker = broker;
    this.timeslot = new Timeslot(timeslot);
    this.mWh = mWh;
    this.limitPrice = limitPrice;
  }

  public long getId ()
  {
    return id;
  }

  public Timeslot getTimeslot ()
  {
    return timeslot;
  }

  public double getMWh ()
  {
    return mWh;
  }

  public Double getLimitPrice ()
  {
    return limitPrice;
  }

  @Override
  public String toString ()
  {
    return "Order(" + broker + ", " + timeslot + ", " + mWh + " MWh, " + limitPrice + ")";
  }
}
