/*
 * Stand-in for the host library's MarketTransaction: a broker's share of a wholesale clearing,
 * from the broker's side (bought MWh positive, the price paid negative).
 */
package org.brirolor.common;

public class MarketTransaction
{
  private Broker broker;
  private int postedTimeslot;
  private Timeslot timeslot;
  private double mWh;
  private double price;

  public MarketTransaction (Broker broker, int postedTimeslot, Timeslot timeslot, double mWh,
                            double price)
  {
    this.broker = broker;
    this.postedTimeslot = postedTimeslot;
    this.timeslot = timeslot;
    this.mWh = mWh;
    this.price = price;
  }

  public Timeslot getTimeslot ()
  {
    return timeslot;
  }

  public int getTimeslotIndex ()
  {
    return timeslot.getSerialNumber();
  }

  public int getPostedTimeslotIndex ()
  {
    return postedTimeslot;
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
