/*
 * Stand-in for the host library's WeatherForecast: the weather expected in the coming timeslots.
 */
package org.brirolor.common;

public class WeatherForecast
{
  private int timeslotIndex;

  public WeatherForecast (int timeslotIndex)
  {
    this.timeslotIndex = timeslotIndex;
  }

  public int getTimeslotIndex ()
  {
    return timeslotIndex;
  }
}
