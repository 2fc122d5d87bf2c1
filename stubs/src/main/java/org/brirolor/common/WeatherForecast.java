/*
 * Stand-in for the host library's WeatherForecast: the weather expected in the coming timeslots.
 */
package org.brirolor.common;

import java.util.ArrayList;
import java.util.List;

public class WeatherForecast
{
  private int timeslotIndex;
  private List<WeatherForecastPrediction> predictions = new ArrayList<>();

  public WeatherForecast (int timeslotIndex)
  {
    this.timeslotIndex = timeslotIndex;
  }

  public WeatherForecast (int timeslotIndex, List<WeatherForecastPrediction> predictions)
  {
    this.timeslotIndex = timeslotIndex;
    this.predictions = predictions;
  }

  public int getTimeslotIndex ()
  {
    return timeslotIndex;
  }

  /** The expected weather, one prediction per coming hour. */
  public List<WeatherForecastPrediction> getPredictions ()
  {
    return predictions;
  }
}
