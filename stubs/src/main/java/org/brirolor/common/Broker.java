/*
 * Stand-in for the host library's Broker (the game server's shared domain classes are not
 * available). Only the members that the built code calls.
 */
package org.brirolor.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Broker
{
  private static AtomicLong idCounter = new AtomicLong(1);

  private long id = idCounter.getAndIncrement();
  private String username;
  private Map<Integer, MarketPosition> marketPositions = new HashMap<>();

  public Broker (String username)
  {
    this.username = username;
  }

  public long getId ()
  {
    return id;
  }

  public String getUsername ()
  {
    return username;
  }

  /** Keeps the latest position in the given timeslot. */
  public synchronized void addMarketPosition (MarketPosition position, int timeslot)
  {
    marketPositions.put(timeslot, position);
  }

  /** The position in the given timeslot, or null if there is none. */
  public synchronized MarketPosition findMarketPositionByTimeslot (int timeslot)
  {
    return marketPositions.get(timeslot);
  }

  @Override
  public String toString ()
  {
    return username;
  }
}
