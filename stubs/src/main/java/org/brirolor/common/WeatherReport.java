/*
 * Stand-in for the host library's WeatherReport: the weather observed in a timeslot.
 */
package org.brirolor.common;

public class WeatherReport
{
  private int timeslotIndex;
  private double temperature;
  private double windSpeed;
  private double windDirection;
  private double cloudCover;

  public WeatherReport (int timeslotIndex, double temperature, double windSpeed,
                        double windDirection, double cloudCover)
  {
    this.timeslotIndex = timeslotIndex;
    this.temperature = temperature;
    this.windSpeed = windSpeed;
    this.windDirection = windDirection;
    this.cloudCover = cloudCover;
  }

  public int getTimeslotIndex ()
  {
    return timeslotIndex;
  }

  /** Degrees Celsius. */
  public double getTemperature ()
  {
    return temperature;
  }

  /** Metres per second. */
  public double getWindSpeed ()
  {
    return windSpeed;
  }

  /** Degrees from north. */
  public double getWindDirection ()
  {
    return windDirection;
  }

  /** Share of the sky covered, 0 to 1. */
  public double getCloudCover ()
  {
    return cloudCover;
  }
}
