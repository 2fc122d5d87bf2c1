/*
 * Stand-in for the host library's MarketTransaction: a broker's share of a wholesale clearing,
 * from the broker's side (bought MWh positive, the price paid negative).
 */
package org.brirolor.common;

import java.util.concurrent.atomic.AtomicLong;

public class MarketTransaction
{
  private static final AtomicLong ids = new AtomicLong();

  private final long id = ids.incrementAndGet();
  private Broker broker;
  private Timeslot timeslot;
  private double mWh;
  private double price;
  private int postedTimeslot;

  /** A transaction posted in the given timeslot. */
  public MarketTransaction (Broker broker, int postedTimeslot, Timeslot timeslot, double mWh,
                            double price)
  {
    this.broker = broker;
    this.postedTimeslot = postedTimeslot;
    this.timeslot = timeslot;
    this.mWh = mWh;
    this.price = price;
  }

  public long getId ()
  {
    return id;
  }

  public Broker getBroker ()
  {
    return broker;
  }

  public int getPostedTimeslotIndex ()
  {
    return postedTimeslot;
  }

  public int getTimeslotIndex ()
  {
    return timeslot.getSerialNumber();
  }

  public Timeslot getTimeslot ()
  {
    return timeslot;
  }

  public double getMWh ()
  {
    return mWh;
  }

  public double getPrice ()
  {
    return price;
  }

  @Override
  public String toString ()
  {
    return "MarketTx(" + broker + ", " + timeslot + ", " + mWh + " MWh @ " + price + ")";
  }
}
