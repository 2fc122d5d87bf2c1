/*
 * Stores a day of wholesale clearing prices in a table. Each row is an hour of day, counted from
 * startingTimeSlot modulo 24, and each column is how many timeslots ahead of the current one the
 * auction ran. setMarketClearingPrice fills cells and getMarketClearingPrice reads them back with
 * the same indexing. getMarketLimitPriceFromHistory reduces a row to minimum, maximum and mean,
 * getPredictedClearingPrice reduces it to an average price step, and getAverageClearingPrice
 * merges another table into this one. A zero cell counts as no recorded price.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import org.apache.log4j.Logger;

public class MarketClearingPrice
{
  private static Logger log =
    Logger.getLogger("debugLogger");
  final int DayHours = 24;
  final int NumberofAuctions = 24;
  /**
   * The table has one more row and two more columns than the 24 hours and 24 auctions that the
   * loops walk. setMarketClearingPrice can write row 24 and columns 24 and 25, but the summaries
   * never read them.
   */
  final int DayHoursArray = 25;
  final int NumberofAuctionsArray = 26;
  public double[][] marketClearingPricePerHour = new double[DayHoursArray][NumberofAuctionsArray];

  int startingTimeSlot;

  public MarketClearingPrice()
  {
    startingTimeSlot = 0;
  }

  public MarketClearingPrice (int timeslot)
  {
    startingTimeSlot = timeslot;
  }

  public double [] getMarketClearingPricePerHour(int DayHour)
  {
    return marketClearingPricePerHour[DayHour];
  }

  public double getMarketClearingPrice(int currentindex,int timeslotindex)
  {
    // The column is the hours-ahead distance and the row is the hour of day, the same rule
    // setMarketClearingPrice uses to write.
    int distancefromcurrenthour = timeslotindex - currentindex;
    int hour = (timeslotindex - startingTimeSlot) % DayHours;
    return marketClearingPricePerHour[hour][distancefromcurrenthour];
  }

  public MarketLimitPrice getMarketLimitPriceFromHistory(int hour)
  {
    MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
    double meanprice = 0;
    double maxprice = 0;
    double minprice = 0;
    int pricecount = 0;

    minprice = marketClearingPricePerHour[hour][0];
    maxprice = marketClearingPricePerHour[hour][0];
    // Reads columns 0 to 23. Zero cells add nothing and are not counted, so the mean covers
    // recorded prices only. Once minprice is nonzero, only a smaller positive cell replaces it.
    // For the cells 0, 30, 20, 0, 40 the count is 3, the mean is 90 / 3 = 30, the max is 40 and
    // the min is 20.
    for (int i = 0; i < NumberofAuctionsArray - 2; i++) {
      if (marketClearingPricePerHour[hour][i] != 0)
        pricecount++;
      meanprice += marketClearingPricePerHour[hour][i];
      if (marketClearingPricePerHour[hour][i] > maxprice)
        maxprice = marketClearingPricePerHour[hour][i];
      if (minprice == 0) {
        minprice = marketClearingPricePerHour[hour][i];
      }
      else if (marketClearingPricePerHour[hour][i] < minprice &&
              marketClearingPricePerHour[hour][i] > 0) {
        minprice = marketClearingPricePerHour[hour][i];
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

  /**
   * Despite the name, this returns nothing and changes this table in place. Where the other entry
   * is positive and this one is nonzero the two are averaged, so 30 and 20 give 25. Where this
   * entry is zero, the other is taken. Where the other is zero, this entry is kept.
   */
  public void getAverageClearingPrice(MarketClearingPrice mcp)
  {
    for(int i=0;i<DayHours;i++)
    {
      for(int j=0;j<NumberofAuctions;j++)
      {
        // own keeps the value from before the sum, so the halving test checks whether this table
        // had a price, not the merged total.
        double own = marketClearingPricePerHour[i][j];
        marketClearingPricePerHour[i][j]= marketClearingPricePerHour[i][j]+mcp.marketClearingPricePerHour[i][j];
        if(mcp.marketClearingPricePerHour[i][j]>0 && own != 0) marketClearingPricePerHour[i][j]=marketClearingPricePerHour[i][j]/2;
      }
    }
  }

  public double getPredictedClearingPrice(int timeslotindex)
  {
    double sum = 0;
    int pricediffnotzerocount = 0;
    double meanpricediff = 0;
    double lastprice = 0;
    double limitprice = 0;
    double[] pricediff = new double[23];
    int pricezerocount = 0;
    int hour = (timeslotindex - startingTimeSlot) % DayHours;
    // Walks cells 2 to 23 and gives each one a step. An empty cell gives zero. While lastprice is
    // zero, a cell gives its own value. Otherwise a cell gives the drop from the last price,
    // spread over the empty cells in between. With cell 1 = 50, cells 2 and 3 empty and cell 4 =
    // 40, cell 4 gives (50 - 40) / 3 ≈ 3.33. The result is the mean of the nonzero steps.
    for(int i = 1; i < DayHours - 1; i++)
    {
      if(marketClearingPricePerHour[hour][i+1] == 0) {
        pricediff[i] = 0;
        if(pricezerocount == 0)
          lastprice = marketClearingPricePerHour[hour][i];
        pricezerocount++;
      }
      else {
        if (lastprice == 0)
          pricediff[i] = marketClearingPricePerHour[hour][i+1];
        else {
          limitprice = lastprice - marketClearingPricePerHour[hour][i+1];
          limitprice = limitprice/(pricezerocount+1);
          pricediff[i] = limitprice;
          lastprice = marketClearingPricePerHour[hour][i+1];
        }
        pricezerocount = 0;
      }
      sum = sum + pricediff[i];
      if (pricediff[i] != 0)
        pricediffnotzerocount++;
    }
    if(pricediffnotzerocount != 0)
      meanpricediff = sum/pricediffnotzerocount;
    else
      meanpricediff = 0;
    return meanpricediff;
  }

  public void printMarketClearingPrices(int timeslotindex)
  {
    int hour = (timeslotindex - startingTimeSlot) % DayHours;
    for(int i=0;i<DayHours;i++) {
      log.info("marketClearingPrice[" + hour + "][" + i + "] =" +
                                            marketClearingPricePerHour[hour][i]);
    }
  }

  public void printMarketClearingPrices()
  {
    String str = "";
    log.info("Inside printMarketClearingPrices");
    for(int j=0;j<DayHours;j++) {
      for(int i=0;i<NumberofAuctions;i++)
      {
        // Prices are cut to int and empty cells are left out, so each logged hour lists only
        // recorded prices, followed by the history mean.
        int price = (int)marketClearingPricePerHour[j][i];
        if(price != 0) {
          if (str == "")
            str = price + ",";
          else
            str += price + ",";
        }
      }
      log.info("marketClearingPrice[" + j + "] =" + str + " meanprice is " + 
              getMarketLimitPriceFromHistory(j).meanprice );
      str = "";
    }
    log.info("getting out from printMarketClearingPrices");
  }

  public void setMarketClearingPrice(int currenttimeslot, int orderbooktimeslotindex, double price)
  {
    // With startingTimeSlot 360, current slot 400 and order book slot 405, the price lands in row
    // 45 % 24 = 21, column 5.
    int orderbookHour = (orderbooktimeslotindex - startingTimeSlot) % DayHours;
    int hourAhead = orderbooktimeslotindex - currenttimeslot;
    marketClearingPricePerHour[orderbookHour][hourAhead] = price;
    System.out.println("marketClearingPrice[" + orderbookHour + "][" + hourAhead + "] = " + 
            marketClearingPricePerHour[orderbookHour][hourAhead]);
  }
}
