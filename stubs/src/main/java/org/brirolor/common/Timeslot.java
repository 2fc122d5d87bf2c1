/*
 * Stand-in for the host library's Timeslot: one simulated hour, numbered from the start of the
 * bootstrap period. Timeslots with the same number are equal, wherever they were made.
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
