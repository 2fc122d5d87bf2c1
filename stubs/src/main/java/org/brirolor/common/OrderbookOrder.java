/*
 * Stand-in for the host library's OrderbookOrder: one uncleared order left in an orderbook, without
 * its broker. Orders sort by limit price, lowest first; market orders (no limit price) come first.
 */
package org.brirolor.common;

public class OrderbookOrder implements Comparable<OrderbookOrder>
{
  private double mWh;
  private Double limitPrice;

  public OrderbookOrder (double mWh, Double limitPrice)
  {
    this.mWh = mWh;
    this.limitPrice = limitPrice;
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
  public int compareTo (OrderbookOrder other)
  {
    double mine = limitPrice == null ? Double.NEGATIVE_INFINITY : limitPrice;
    double theirs = other.limitPrice == null ? Double.NEGATIVE_INFINITY : other.limitPrice;
    int result = Double.compare(mine, theirs);
    // orders at the same price are all kept in a sorted set
    return result != 0 ? result : Integer.compare(System.identityHashCode(this),
                                                  System.identityHashCode(other));
  }

  @Override
  public String toString ()
  {
    return mWh + "@" + limitPrice;
  }
}
