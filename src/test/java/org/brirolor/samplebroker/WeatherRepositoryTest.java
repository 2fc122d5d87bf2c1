/*
 * Checks what WeatherRepository keeps after the fixture's game. It must hold a report under its
 * own index for every timeslot from 24 through the game's last. It keeps only the latest forecast:
 * 24 predictions keyed 0 to 23, whose forecast times run 1 to 24.
 */
package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.brirolor.common.WeatherForecastPrediction;
import org.brirolor.common.WeatherReport;
import org.junit.jupiter.api.Test;

class WeatherRepositoryTest
{
  @Test
  void keepsTheReportsOfEachTimeslotAndTheLastForecast ()
  {
    WeatherRepository weather = GameFixture.bean(WeatherRepository.class);
    Map<Integer, WeatherReport> reports = weather.getWeatherReportByTimeslot();
    // the bootstrap period's from timeslot 24 on, then the game's
    for (int timeslot = 24; timeslot < GameFixture.FIRST_TIMESLOT + GameFixture.TIMESLOTS; timeslot++)
      assertEquals(timeslot, reports.get(timeslot).getTimeslotIndex());
    Map<Integer, WeatherForecastPrediction> forecast = weather.getWeatherForecastPredictionByTimeslot();
    assertEquals(24, forecast.size());
    for (int hour = 0; hour < 24; hour++)
      assertEquals(hour + 1, forecast.get(hour).getForecastTime());
  }
}
