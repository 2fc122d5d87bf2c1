/*
 * Declares the wholesale-market queries a broker uses: stored clearing and balancing prices,
 * weather data by index, price predictions, error averages, tuned price figures, the starting
 * timeslot and the broker count. Its value types come from the wholesaleMarket package.
 */
package org.brirolor.samplebroker.interfaces;

import java.util.HashMap;

import org.brirolor.samplebroker.wholesaleMarket.BalancingPrice;
import org.brirolor.samplebroker.wholesaleMarket.MarketClearingPrice;
import org.brirolor.samplebroker.wholesaleMarket.PredictedClearingPrice;
import org.brirolor.samplebroker.wholesaleMarket.WeatherDataPerTimeslot;

public interface MarketManager {

    /**
     * The no-argument form returns the whole Integer-keyed map, while the int overload below
     * returns one entry.
     */
    HashMap<Integer, MarketClearingPrice> getMarketClearingPrice();

    MarketClearingPrice getMarketClearingPrice(int rank);

    BalancingPrice getBalancingPrice(int rank);

    WeatherDataPerTimeslot getWeatherData(int index);

    double getMeanMarketPrice();

    double getMvnAvgErr();

    double getMvnAvgBALErr();

    /**
     * Unlike the int overload, which returns a BalancingPrice object, this overload takes and
     * returns a plain double.
     */
    double getBalancingPrice(double price);

    double getCAPPrice();

    double getBALPrice();

    double getTunedBALPrice(double price);

    int getStartTimeslot();

    HashMap<Integer, PredictedClearingPrice> getPricePrediction();

    double getDistributionRatio();

    int getNumberOfBrokers();

    void setArffString(String arffString, int index);
}
