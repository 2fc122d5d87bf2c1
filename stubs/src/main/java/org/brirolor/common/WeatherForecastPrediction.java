/*
 * Stand-in for the host library's WeatherForecastPrediction: the weather a forecast expects some
 * hours after the timeslot it was made in.
 */
package org.brirolor.common;

public class WeatherForecastPrediction
{
  private int forecastTime;
  private double windSpeed;
  private double cloudCover;

  public WeatherForecastPrediction (int forecastTime, double windSpeed, double cloudCover)
  {
    this.forecastTime = forecastTime;
    this.windSpeed = windSpeed;
    this.cloudCover = cloudCover;
  }

  /** Hours after the forecast's timeslot, from 1. */
  public int getForecastTime ()
  {
    return forecastTime;
  }

  /** Metres per second. */
  public double getWindSpeed ()
  {
    return windSpeed;
  }

  /** Share of the sky covered, 0 to 1. */
  public double getCloudCover ()
  {
    return cloudCover;
  }
}
