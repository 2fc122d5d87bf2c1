/*
 * Stand-in for the host library's TimeslotUpdate: sent at the start of each timeslot, it names
 * the timeslots that are open for trading.
 */
package org.brirolor.common.msg;

public class TimeslotUpdate
{
  private int firstEnabled;
  private int lastEnabled;

  public TimeslotUpdate (int firstEnabled, int lastEnabled)
  {
    this.firstEnabled = firstEnabled;
    this.lastEnabled = lastEnabled;
  }

  public int getFirstEnabled ()
  {
    return firstEnabled;
  }

  public int getLastEnabled ()
  {
    return lastEnabled;
  }
}
