/*
 * Stand-in for the host library's TimeService: the simulation clock, one per JVM. The broker's
 * core sets it at the start of each timeslot (the competition's base time plus the timeslots
 * passed).
 */
package org.brirolor.common;

import org.joda.time.Instant;

public class TimeService
{
  private static final TimeService instance = new TimeService();

  private Instant currentTime;

  public static TimeService getInstance ()
  {
    return instance;
  }

  public Instant getCurrentTime ()
  {
    return currentTime;
  }

  public void setCurrentTime (Instant time)
  {
    currentTime = time;
  }
}
