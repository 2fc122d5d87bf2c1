/*
 * Stand-in for the host library's Broker (the game server's shared domain classes are not
 * available). Only the members that the built code calls.
 */
package org.brirolor.common;

import java.util.HashMap;
import java.util.Map;

public class Broker
{
  private String username;
  private Map<Integer, MarketPosition> marketPositions = new HashMap<>();

  public Broker (String username)
  {
    this.username = username;
  }

  public String getUsername ()
  {
    return username;
  }

  /** Keeps the broker's latest position for the timeslot. */
  public void addMarketPosition (MarketPosition position, int timeslot)
  {
    marketPositions.put(timeslot, position);
  }

  public MarketPosition findMarketPositionByTimeslot (int timeslot)
  {
    return marketPositions.get(timeslot);
  }

  @Override
  public String toString ()
  {
    return username;
  }
}
