/*
 * Stand-in for the host library's WeatherForecastPrediction: the weather a forecast expects in
 * one of the coming timeslots.
 */
package org.brirolor.common;

public class WeatherForecastPrediction
{
  private double temperature;
  private double windSpeed;
  private double windDirection;
  private double cloudCover;

  public WeatherForecastPrediction (double temperature, double windSpeed,
                                    double windDirection, double cloudCover)
  {
    this.temperature = temperature;
    this.windSpeed = windSpeed;
    this.windDirection = windDirection;
    this.cloudCover = cloudCover;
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
