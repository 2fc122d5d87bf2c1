/*
 * Stores weather reports by their timeslot index and forecast predictions by forecast time minus
 * one. The wind production service reads both maps directly through the getters. initialize must
 * run before any message arrives, since it creates both maps.
 */
package org.brirolor.samplebroker;

import java.util.HashMap;
import java.util.Map;

import org.brirolor.common.WeatherForecast;
import org.brirolor.common.WeatherForecastPrediction;
import org.brirolor.common.WeatherReport;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.stereotype.Service;

/**
 * Stores received weather reports and weather forecast predictions
 * by timeslot.
 */
@Service
public class WeatherRepository
        implements Initializable, Activatable
{
    /**
     * A later report for the same timeslot replaces the earlier one.
     */
    private Map<Integer, WeatherReport> weatherReportByTimeslot;
    /**
     * Keyed by forecast time minus one, not by absolute timeslot. Each new forecast overwrites the
     * entries for the same offsets.
     */
    private Map<Integer, WeatherForecastPrediction> weatherForecastPredictionByTimeslot;

    /**
     * Default constructor
     */
    public WeatherRepository ()
    {
        super();
    }

    @Override
    public void activate (int timeslot)
    {

    }

    @Override
    public void initialize (BrokerContext broker)
    {
        this.weatherReportByTimeslot = new HashMap<>();
        this.weatherForecastPredictionByTimeslot = new HashMap<>();
    }

    public synchronized void handleMessage (WeatherReport weatherReport)
    {
            this.weatherReportByTimeslot.put(weatherReport.getTimeslotIndex(), weatherReport);
    }

    public synchronized void handleMessage (WeatherForecast weatherForecast)
    {
        for (WeatherForecastPrediction weatherForecastPrediction : weatherForecast.getPredictions()) {
            // Forecast time 1 is stored under key 0, which lines up with the lookup of target
            // minus current minus one in the wind production service.
            this.weatherForecastPredictionByTimeslot.put(weatherForecastPrediction.getForecastTime() - 1, weatherForecastPrediction);
        }
    }

    /**
     * Returns the live map itself, so callers see later updates.
     */
    public Map<Integer, WeatherForecastPrediction> getWeatherForecastPredictionByTimeslot()
    {
        return this.weatherForecastPredictionByTimeslot;
    }

    public Map<Integer, WeatherReport> getWeatherReportByTimeslot()
    {
        return this.weatherReportByTimeslot;
    }
}
