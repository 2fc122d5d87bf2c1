/*
 * Declares market queries for the mean market price, a weather report by index, and a forecast
 * starting from a given index.
 */
package org.brirolor.samplebroker.interfaces;

import org.brirolor.common.WeatherForecastPrediction;
import org.brirolor.common.WeatherReport;

public interface MarketManager {

	double getMeanMarketPrice();
	
	
	WeatherReport getWeatherReport(int index);
	WeatherForecastPrediction getForecast(int from);

	

}
