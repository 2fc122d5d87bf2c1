package org.brirolor.samplebroker.interfaces;

import java.util.HashMap;

import org.brirolor.samplebroker.wholesaleMarket.MarketClearingPrice;
import org.brirolor.samplebroker.wholesaleMarket.PredictedClearingPrice;
import org.brirolor.samplebroker.wholesaleMarket.WeatherDataPerTimeslot;

/**
 * Read access to wholesale-market state for other broker components.
 */
public interface MarketManager
{
    /**
     * Returns the future Mean market price. To be implemented by the mean Market Strategy.
     * @return the future Mean market price
     */
    HashMap<Integer, MarketClearingPrice> getMarketClearingPrice();
        
    /**
     * Returns the mean market price for the selected future timeslot. To be implemented by the mean Market Strategy.
     * @param pSelectedFutureTimeslot the selected future timeslot
     * @return the mean market price for the selected future timeslot
     */
    MarketClearingPrice getMarketClearingPrice(int pSelectedFutureTimeslot);
    
    /**
     * Weather data for the given future timeslot.
     */
    WeatherDataPerTimeslot getWeatherData (int pSelectedFutureTimeslot);
    
    /**
     * Returns the mean Market Price. To be implemented by the mean Market Strategy.
     * @return the mean Market Price
     */
    double getMeanMarketPrice();
    /**
     * Returns the start timeslot. To be implemented by the mean Market Strategy.
     * @return the start timeslot
     */
    int getStartTimeslot();
        
    /**
     * Returns the average market Price for all the data buckets. To be implemented by the mean Market Strategy.
     * @param pSelectedFutureTimeslot the selected future timeslot.
     * @return the average market price
     */
    double getAvgMarketPrice(int pSelectedFutureTimeslot);
    
    /**
     * Returns the future MCP prediction. To be implemented by the mean Market Strategy.
     * @return the future MCP prediction
     */
    HashMap<Integer, PredictedClearingPrice> getPricePrediction();
    
    /**
     * Ratio as computed by the implementing strategy.
     */
    double getDistributionRatio();
  
	  /**
     * Returns the number of brokers
     * @return the number of brokers
     */
    int getNumberOfBrokers();
    
    /**
     * Takes the mean clearing price as a string, with the timeslot it belongs to.
     */
    void setArffString(String meanMCP, int selectedTimeslot);
}
