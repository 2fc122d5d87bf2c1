/*
 * Stand-in for the host library's Orderbook: after a clearing of one timeslot's market, its
 * clearing price (null if nothing cleared) and the orders left uncleared.
 */
package org.brirolor.common;

import java.util.SortedSet;
import java.util.TreeSet;

public class Orderbook
{
  private Timeslot timeslot;
  private Double clearingPrice;
  private SortedSet<OrderbookOrder> asks = new TreeSet<>();
  private SortedSet<OrderbookOrder> bids = new TreeSet<>();

  public Orderbook (Timeslot timeslot, Double clearingPrice)
  {
    this.timeslot = timeslot;
    this.clearingPrice = clearingPrice;
  }

  public int getTimeslotIndex ()
  {
    return timeslot.getSerialNumber();
  }

  public Double getClearingPrice ()
  {
    return clearingPrice;
  }

  public SortedSet<OrderbookOrder> getAsks ()
  {
    return asks;
  }

  public SortedSet<OrderbookOrder> getBids ()
  {
    return bids;
  }
}
