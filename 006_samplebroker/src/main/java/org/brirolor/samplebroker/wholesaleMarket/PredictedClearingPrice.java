/*
 * Forecasts wholesale clearing prices for each of the 24 hours of a day. Each hour keeps a min,
 * mean and max triple plus a row of 24 per-auction prices. setPredictedMarketClearingPrice fills
 * both. It blends today's observed MarketClearingPrice with yesterday's forecast and then with a
 * further forecast, or copies today's prices when there is no yesterday forecast.
 * getMarketLimitPriceFromPrediction and getMinmumPredictedClearingPriceIndex read the per-auction
 * rows, and the getters expose the triples.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import org.apache.log4j.Logger;

public class PredictedClearingPrice {
  private static Logger debugLogger =
    Logger.getLogger("debugLogger");

  public final int DayHours = 24;
  public final int NumberofAuction = 24;
  public final int pricetype = 3;

  public double[][]predictedClearingPricePerHour = new double[DayHours][pricetype]; //0-minprice,1-meanprice,2-maxprice
  public double[][]predictedClearingPricePerAuction = new double[DayHours][NumberofAuction];

  int startingTimeSlot;

  public PredictedClearingPrice()
  {
    startingTimeSlot = 0;
  }

  /**
   * Copies every cell, so the new object shares no arrays with its source.
   */
  public PredictedClearingPrice(PredictedClearingPrice predictedClearingPrice) 
  {
    for(int i=0; i<DayHours; i++) {
      predictedClearingPricePerHour[i][0] = predictedClearingPrice.predictedClearingPricePerHour[i][0];
      predictedClearingPricePerHour[i][1] = predictedClearingPrice.predictedClearingPricePerHour[i][1];
      predictedClearingPricePerHour[i][2] = predictedClearingPrice.predictedClearingPricePerHour[i][2];
    }
    for(int i=0; i<DayHours; i++) {
      for(int j=0; j<NumberofAuction; j++) 
        predictedClearingPricePerAuction[i][j] = predictedClearingPrice.predictedClearingPricePerAuction[i][j];
    }
    startingTimeSlot = predictedClearingPrice.startingTimeSlot;
  }

  public PredictedClearingPrice (int timeslot)
  {
    predictedClearingPricePerHour = new double[DayHours][pricetype];
    predictedClearingPricePerAuction = new double[DayHours][NumberofAuction];
    startingTimeSlot = timeslot;
  }

  /**
   * The argument is used directly as the row index, so it must be from 0 to 23.
   */
  public double [] getPredictedClearingPrice(int timeslotindex)
  {
    return predictedClearingPricePerHour[timeslotindex];
  }

  public double getPredictedClearingPrice(int timeslotindex,int type)
  {
    return predictedClearingPricePerHour[timeslotindex][type];
  }

  public double [] getPredictedClearingPricePerAuction(int timeslotindex)
  {
    return predictedClearingPricePerAuction[timeslotindex];
  }

  /**
   * Finds the lowest price in the row, then returns the last column that holds it, so 5, 3, 3
   * gives 2. It returns -1 only if no cell equals the minimum found.
   */
  public int getMinmumPredictedClearingPriceIndex(int DayHour)
  {
    int minTimeslots=-1;
    double minPrice=Integer.MAX_VALUE;
    for(int i=0;i<NumberofAuction;i++){
      if(this.predictedClearingPricePerAuction[DayHour][i] < minPrice) 
        minPrice = this.predictedClearingPricePerAuction[DayHour][i];
    }
    for(int i=0; i<NumberofAuction; i++) {
      if (minPrice == this.predictedClearingPricePerAuction[DayHour][i])
        minTimeslots = i;
    }
    return minTimeslots;
  }

  public void printMarketClearingPrices()
  {
    debugLogger.info("\n\nPrinting MarketClearingPrice\n\n");
    for(int i=0;i<DayHours;i++) {
      debugLogger.info("marketClearingPrice["+i+"] = min "+(int)predictedClearingPricePerHour[i][0] + " mean " + 
	     (int)predictedClearingPricePerHour[i][1] + " max " + (int)predictedClearingPricePerHour[i][2]);
    }
  }

  public void setPredictedMarketClearingPrice(MarketClearingPrice todaymarketclearingprice, PredictedClearingPrice yesterdayprediction,PredictedClearingPrice futureonedayshortprediction)
  {
    double[] tempPrice=new double[3];
    double[] predictedPrice=new double[3];
    double tempPriceDiff = 0;
    double tempPricePredict = 0;

    // First each value is mixed as 0.7 of today's observation plus 0.3 of yesterday's forecast.
    // Then the result is 0.7 of futureonedayshortprediction plus 0.3 of that mix, giving overall
    // weights of 0.7, 0.21 and 0.09. With today's min 30, yesterday's 20 and the further forecast
    // 40, the mix is 27 and the result is 36.1. todaymarketclearingprice and
    // futureonedayshortprediction are dereferenced without checks on this path, so both must be
    // non-null.
    if(yesterdayprediction != null) {
      for(int i=0;i<DayHours;i++) {
        double [] ypp = yesterdayprediction.getPredictedClearingPrice(i);
        MarketLimitPrice tmcp = todaymarketclearingprice.getMarketLimitPriceFromHistory(i);
        tempPrice[0] = 0.7*tmcp.minprice+0.3*ypp[0];   
        tempPrice[1] = 0.7*tmcp.meanprice+0.3*ypp[1];
        tempPrice[2] = 0.7*tmcp.maxprice+0.3*ypp[2];
        double [] fpp = futureonedayshortprediction.getPredictedClearingPrice(i);
        predictedPrice[0] = 0.7*fpp[0]+0.3*tempPrice[0];
        predictedPrice[1] = 0.7*fpp[1]+0.3*tempPrice[1];
        predictedPrice[2] = 0.7*fpp[2]+0.3*tempPrice[2];
        predictedClearingPricePerHour[i][0] = predictedPrice[0];
        predictedClearingPricePerHour[i][1] = predictedPrice[1];
        predictedClearingPricePerHour[i][2] = predictedPrice[2];

        double [] ypcpa = yesterdayprediction.getPredictedClearingPricePerAuction(i);
        // Only the first 24 of the 26 columns of today's row are read.
        double [] tmcpa = todaymarketclearingprice.getMarketClearingPricePerHour(i);
        double [] fpcpa = futureonedayshortprediction.getPredictedClearingPricePerAuction(i);
        for(int j=0;j<NumberofAuction;j++) {
          tempPricePredict = 0.7*tmcpa[j] + 0.3*ypcpa[j];
          tempPricePredict = 0.7*fpcpa[j] + 0.3*tempPricePredict;
          predictedClearingPricePerAuction[i][j] = tempPricePredict; 
        }
      }
    }
    else if(todaymarketclearingprice != null) {
      for(int i=0;i<DayHours;i++) {
        MarketLimitPrice tmcp = todaymarketclearingprice.getMarketLimitPriceFromHistory(i);
        predictedClearingPricePerHour[i][0] = tmcp.minprice;
        predictedClearingPricePerHour[i][1] = tmcp.meanprice;
        predictedClearingPricePerHour[i][2] = tmcp.maxprice;

        double [] tmcpa = todaymarketclearingprice.getMarketClearingPricePerHour(i);
        for(int j=0;j<NumberofAuction;j++) 
          predictedClearingPricePerAuction[i][j] = tmcpa[j]; 
      }
    }
    else
      System.out.println("Do Nothing! No yesterday price!");
  }

  /**
   * Reduces the forecast per-auction row the same way MarketClearingPrice reduces its history.
   * Zero cells are left out of the count and the mean, and once minprice is nonzero only a smaller
   * positive value replaces it.
   */
  public MarketLimitPrice getMarketLimitPriceFromPrediction(int hour)
  {
    MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
    double meanprice = 0;
    double maxprice = 0;
    double minprice = 0;
    int pricecount = 0;

    minprice = predictedClearingPricePerAuction[hour][0];
    maxprice = predictedClearingPricePerAuction[hour][0];
    for (int i = 0; i < NumberofAuction; i++) {
      if (predictedClearingPricePerAuction[hour][i] != 0)
        pricecount++;
      meanprice += predictedClearingPricePerAuction[hour][i];
      if (predictedClearingPricePerAuction[hour][i] > maxprice)
        maxprice = predictedClearingPricePerAuction[hour][i];
      if (minprice == 0) {
        minprice = predictedClearingPricePerAuction[hour][i];
      }
      else if (predictedClearingPricePerAuction[hour][i] < minprice &&
              predictedClearingPricePerAuction[hour][i] > 0) {
        minprice = predictedClearingPricePerAuction[hour][i];
      }
    }
    if (pricecount != 0)
      meanprice = meanprice/pricecount;
    else
      meanprice = 0;
    marketLimitPrice.maxprice = maxprice;
    marketLimitPrice.minprice = minprice;
    marketLimitPrice.meanprice = meanprice;
    marketLimitPrice.availablepricecount = pricecount;
    return marketLimitPrice;
  }
}
