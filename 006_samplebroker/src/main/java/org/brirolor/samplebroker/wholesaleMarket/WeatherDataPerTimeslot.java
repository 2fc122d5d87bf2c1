/*
 * Holds the weather observed for one timeslot and a forecast indexed by hours ahead.
 * setCurrentWeather overwrites the observed values, and setWeatherForecastData stores one forecast
 * hour in all four forecast arrays.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import org.apache.log4j.Logger;

public class WeatherDataPerTimeslot
{
   private static Logger log =
    Logger.getLogger("debugLogger");
  public int timeslot;
  public double temperature;
  public double windspeed;
  public double winddirection;
  public double cloundcoverage;
  
  final int DayHours = 24;
  
  /**
   * Each forecast array has 25 slots, so advancetimeslot must be from 0 to 24.
   */
  double [] temperatureforecast = new double[DayHours+1];
  double [] windspeedforecast = new double[DayHours+1];
  double [] winddirectionforecast = new double[DayHours+1];
  double [] cloudcoverforecast = new double[DayHours+1];

  public WeatherDataPerTimeslot()
  {
    temperature = 0;
    windspeed = 0;
    winddirection = 0;
    cloundcoverage = 0;
    timeslot=0;
  }

  /**
   * The observed values stay zero until setCurrentWeather is called.
   */
  public WeatherDataPerTimeslot(int timeSlot)
  {
    temperature = 0;
    windspeed = 0;
    winddirection = 0;
    cloundcoverage = 0;
    timeslot=timeSlot;
  }
  
  public void setCurrentWeather(double temp,double windS,double windD,double cloudC)
  {
    this.temperature=temp;
    this.windspeed=windS;
    this.winddirection=windD;
    this.cloundcoverage=cloudC;
  }

  public void setWeatherForecastData(int advancetimeslot,double t,double ws,double wd,double cc)
  {
    // Writes the same index in all four arrays, so they stay aligned by hours ahead.
    temperatureforecast[advancetimeslot]= t;
    windspeedforecast[advancetimeslot]=ws;
    winddirectionforecast[advancetimeslot]=wd;
    cloudcoverforecast[advancetimeslot]=cc;
  }
  
  public void printWeatherForecastData()
  {
    for(int i=0;i<DayHours+1;i++){
    }
  }
}
