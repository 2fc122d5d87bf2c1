/*
 * Stand-in for the host library's TimeslotComplete: the server has sent all of a timeslot's
 * messages.
 */
package org.brirolor.common.msg;

public class TimeslotComplete
{
  private int timeslotIndex;

  public TimeslotComplete (int timeslotIndex)
  {
    this.timeslotIndex = timeslotIndex;
  }

  public int getTimeslotIndex ()
  {
    return timeslotIndex;
  }
}
