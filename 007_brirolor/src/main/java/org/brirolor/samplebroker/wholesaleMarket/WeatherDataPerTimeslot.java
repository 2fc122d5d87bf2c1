/*
 * Keeps one timeslot's observed temperature, wind and cloud cover, plus four forecast arrays
 * indexed by how many slots ahead each forecast is.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WeatherDataPerTimeslot {
	private static Logger log = LogManager.getLogger("debugLogger");
	
	public int timeslot;	
	public double temperature;
	public double windspeed;
	public double winddirection;
	public double cloundcoverage;
	
	final int DayHours = 24;
	
	
	/**
	 * Each array has 25 cells, one per advance step from 0 to 24.
	 */
	double[] temperatureforecast = new double[DayHours+1];
	double[] windspeedforecast =   new double[DayHours+1];
	double[] winddirectionforecast = new double[DayHours+1];
	double[] cloudcoverforecast = new double[DayHours+1];
	 
	public WeatherDataPerTimeslot () {
		temperature = 0;
		windspeed = 0;
		winddirection = 0 ;
		cloundcoverage = 0;
		timeslot = 0;
	}
	
	/**
	 * Starts with all observed values zero and the given timeslot.
	 */
	public WeatherDataPerTimeslot(int timeSlot) {
		this.temperature = 0;
	    this.windspeed = 0;
	    this.winddirection = 0 ;
	    this.cloundcoverage = 0;
		this.timeslot = timeSlot;		
	}
	
	public void setCurrentWeather(double temp, double windS, double windD, double cloudC) {
		temperature = temp;
		windspeed = windS;
		winddirection = windD ;
		cloundcoverage = cloudC;			
	}
	
	/**
	 * Writes the same advance index in all four arrays; an index outside 0 to 24 throws
	 * ArrayIndexOutOfBoundsException on the first write, before any array changes.
	 */
	public void setWeatherForecastData(int advancetimeslot, double t, double ws, double wd, double cc) {
		temperatureforecast[advancetimeslot] =  t;
		windspeedforecast[advancetimeslot] = ws;
		winddirectionforecast[advancetimeslot] = wd;
		cloudcoverforecast[advancetimeslot] = cc;
	}
	
	public void printWeatherForecastData () {
		for (int i = 0; i < DayHours+1; ++i) {
		}
	}

}
