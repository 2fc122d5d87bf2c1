/*
 * Stand-in for the host library's OrderbookOrder: an order left in an orderbook after clearing.
 * Orders sort by limit price, market orders (no limit) first.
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
    return result != 0 ? result : Integer.compare(System.identityHashCode(this),
                                                  System.identityHashCode(other));
  }
}
