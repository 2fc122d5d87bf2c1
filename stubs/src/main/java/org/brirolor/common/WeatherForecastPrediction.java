/*
 * Stand-in for the host library's WeatherForecastPrediction: the weather a forecast expects in
 * one of the coming timeslots, some hours after the timeslot the forecast was made in.
 */
package org.brirolor.common;

public class WeatherForecastPrediction
{
  private int forecastTime;
  private double temperature;
  private double windSpeed;
  private double windDirection;
  private double cloudCover;

  public WeatherForecastPrediction (int forecastTime, double temperature, double windSpeed,
                                    double windDirection, double cloudCover)
  {
    this.forecastTime = forecastTime;
    this.temperature = temperature;
    this.windSpeed = windSpeed;
    this.windDirection = windDirection;
    this.cloudCover = cloudCover;
  }

  /** Hours after the forecast's timeslot, from 1. */
  public int getForecastTime ()
  {
    return forecastTime;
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
