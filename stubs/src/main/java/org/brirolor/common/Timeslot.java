/*
 * Stand-in for the host library's Timeslot: one simulated hour, numbered from the start of the
 * bootstrap period. Timeslots with the same number are equal, wherever they were made. The
 * stand-in game's timeslot 0 starts on a Monday at midnight.
 */
package org.brirolor.common;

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

  /** Hour of the day, 0 to 23. */
  public int slotInDay ()
  {
    return serialNumber % 24;
  }

  /** Day of the week, 1 (Monday) to 7 (Sunday). */
  public int dayOfWeek ()
  {
    return serialNumber / 24 % 7 + 1;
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
