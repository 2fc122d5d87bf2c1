/*
 * Part of the game-server stand-in: the weather of the game, a daily temperature cycle with
 * random drifts of temperature, wind and cloud cover.
 */
package org.brirolor.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.brirolor.common.WeatherForecast;
import org.brirolor.common.WeatherForecastPrediction;
import org.brirolor.common.WeatherReport;

class WeatherModel
{
  private Random random;
  private int firstTimeslot;
  private Map<Integer, WeatherReport> reports = new HashMap<>();
  private double drift = 0.0;
  private double windSpeed = 6.0;
  private double windDirection = 240.0;
  private double cloudCover = 0.5;

  WeatherModel (Random random, int firstTimeslot)
  {
    this.random = random;
    this.firstTimeslot = firstTimeslot;
  }

  /** The weather of a timeslot; the weather of the timeslots before it is made first, in order. */
  WeatherReport report (int timeslot)
  {
    for (int next = reports.size() + firstTimeslot; next <= timeslot; next++) {
      drift = clamp(drift + random.nextGaussian() * 0.3, -6, 6);
      windSpeed = clamp(windSpeed + random.nextGaussian(), 0, 20);
      windDirection = (windDirection + random.nextGaussian() * 10 + 360) % 360;
      cloudCover = clamp(cloudCover + random.nextGaussian() * 0.1, 0, 1);
      double temperature = 8 + 5 * Math.sin(2 * Math.PI * (next % 24 - 9) / 24) + drift;
      reports.put(next, new WeatherReport(next, temperature, windSpeed, windDirection, cloudCover));
    }
    return reports.get(timeslot);
  }

  /** The forecast made in a timeslot: the weather of the next 24 timeslots as it will be. */
  WeatherForecast forecast (int timeslot)
  {
    List<WeatherForecastPrediction> predictions = new ArrayList<>();
    for (int hours = 1; hours <= 24; hours++) {
      WeatherReport report = report(timeslot + hours);
      predictions.add(new WeatherForecastPrediction(hours, report.getTemperature(),
          report.getWindSpeed(), report.getWindDirection(), report.getCloudCover()));
    }
    return new WeatherForecast(timeslot, predictions);
  }

  static double clamp (double value, double min, double max)
  {
    return Math.max(min, Math.min(max, value));
  }
}
