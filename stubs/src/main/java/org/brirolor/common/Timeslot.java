/*
 * Stand-in for the host library's Timeslot: one simulated hour, numbered from the start of the
 * bootstrap period. Timeslots with the same number are equal, wherever they were made.
 */
package org.brirolor.common;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Timeslot
{
  private int serialNumber;

  public Timeslot (int serialNumber)
  {
    this.serialNumber = serialNumber;
  }

  public int getSerialNumber ()
  {
    return serialNumber;
  }

  /** The time this timeslot starts: the game's base time plus the earlier timeslots. */
  private DateTime startTime ()
  {
    Competition competition = Competition.currentCompetition();
    long millis = competition.getSimulationBaseTime().getMillis()
        + (long) serialNumber * competition.getTimeslotLength() * 60000L;
    return new DateTime(millis, DateTimeZone.UTC);
  }

  /** Day of the week this timeslot starts on, 1 (Monday) to 7 (Sunday). */
  public int dayOfWeek ()
  {
    return startTime().getDayOfWeek();
  }

  /** Index of this timeslot within its day, from 0. */
  public int slotInDay ()
  {
    return startTime().getMinuteOfDay() / Competition.currentCompetition().getTimeslotLength();
  }

  @Override
  public boolean equals (Object other)
  {
    return other instanceof Timeslot && ((Timeslot) other).serialNumber == serialNumber;
  }

  @Override
  public int hashCode ()
  {
    return serialNumber;
  }

  @Override
  public String toString ()
  {
    return "ts" + serialNumber;
  }
}
