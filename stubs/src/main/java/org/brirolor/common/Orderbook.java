/*
 * Stand-in for the host library's Orderbook: the result of one clearing of a timeslot's market,
 * with the asks and bids that were not (fully) cleared.
 */
package org.brirolor.common;

import java.util.SortedSet;

public class Orderbook
{
  private Timeslot timeslot;
  private Double clearingPrice;
  private SortedSet<OrderbookOrder> asks;
  private SortedSet<OrderbookOrder> bids;

  public Orderbook (Timeslot timeslot, Double clearingPrice, SortedSet<OrderbookOrder> asks,
                    SortedSet<OrderbookOrder> bids)
  {
    this.timeslot = timeslot;
    this.clearingPrice = clearingPrice;
    this.asks = asks;
    this.bids = bids;
  }

  public int getTimeslotIndex ()
  {
    return timeslot.getSerialNumber();
  }

  /** Uncleared asks, lowest price first. */
  public SortedSet<OrderbookOrder> getAsks ()
  {
    return asks;
  }
}
