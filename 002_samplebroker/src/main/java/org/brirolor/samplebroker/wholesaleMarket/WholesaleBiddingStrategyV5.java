/*
 * Decides how much energy to buy or sell in the wholesale auctions for a future timeslot, and
 * sends that amount as a ladder of limit orders. action() fills a weight table indexed by weekday,
 * hour of day and remaining auctions; it marks auctions whose predicted clearing price is near the
 * day's cheapest with 1.0 and the rest with 0.1. submitOrder() subtracts the position already
 * held, scales the remainder by that weight, and picks a start price, price span and step. The
 * start price comes from the predicted clearing price, a fixed ±50, or the balancing-price
 * history. Table entries that action() has not yet filled are 0, so the need for a slot with a
 * held position becomes zero and no order is sent.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.Competition;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.CustomerPrediction;
import org.springframework.beans.factory.annotation.Autowired;

public class WholesaleBiddingStrategyV5 extends AbstractWholeSaleBiddingStrategy {

  /**
   * Net need in MWh at or below this magnitude ends submitOrder without any order.
   */
  private double minMWh = 0.00100;

  private double minLimitMWH = 2.0;

  /**
   * Serial number of the first timeslot counted; day indexes for the prediction and history
   * lookups are (serial - 360) / 24.
   */
  private int startTimeSlot = 360;

  /**
   * Weights per [weekday][hour of day][remaining auctions], written by setSteadyConsumption and
   * read through get().
   */
  private double[][][] steadyConsumptions = new double[8][24][24];

  /**
   * Scratch value reused across loop iterations and calls; it only carries the weight being
   * written for the current auction index.
   */
  private double steadySoomthing = 0.8;

  @Autowired
  private BrokerContext broker;

  @Autowired
  private CustomerPrediction customerPrediction;

  private static Logger debugLog = LogManager.getLogger("debugLogger");

  @Override
  public String version() {
    return "Wholesale Bidding Strategy v3";
  }

  /**
   * Negative indexes print a message and return 0.0, which zeroes the scaled need in submitOrder;
   * indexes at or past the array sizes (8, 24, 24) throw ArrayIndexOutOfBoundsException.
   */
  public double get(int weekDay, int dayHour, int remaininTries) {
    if (weekDay >= 0 && dayHour >= 0 && remaininTries >= 0) {
      return steadyConsumptions[weekDay][dayHour][remaininTries];
    } else {
      System.out.println("Array Index out of bound error handled in wholesale bidding");
      return 0.0;
    }
  }

  /**
   * Returns the auction indexes (0-23) for the given hour whose predicted clearing price lies
   * between the lowest prediction and one fifth of the way from it to the mean of the positive
   * predictions. For example, a minimum of 10 and a mean of 60 give a limit of 20, so every
   * auction predicted between 10 and 20 is returned.
   */
  public ArrayList<Integer> getMinTimeslots(PredictedClearingPrice pcp, int DayHour) {
    ArrayList<Integer> timeslots = new ArrayList<Integer>();
    int NumberofAuction = 24;
    int minTimeslots = -1;
    // Starts high so that the first prediction always replaces it.
    double minPrice = Integer.MAX_VALUE;
    double avgPrice = 0;
    double avgCount = 0;
    for (int i = 0; i < NumberofAuction; i++) {
      if (pcp != null) {
        if (minPrice > pcp.predictedClearingPricePerAuction[DayHour][i]) {
          minPrice = pcp.predictedClearingPricePerAuction[DayHour][i];
        }
        if (pcp.predictedClearingPricePerAuction[DayHour][i] > 0) {
          avgCount++;
          avgPrice += pcp.predictedClearingPricePerAuction[DayHour][i];
        }
      } else {
        minPrice = 10.0;
        avgPrice = 50.0;
      }
    }

    // With no positive prediction the sum stays 0; a count of 1 keeps the division below from
    // being 0/0.
    if (avgCount == 0) {
      avgCount = 1;
    }

    avgPrice = avgPrice / avgCount;

    double limitprice = ((avgPrice - minPrice) / 5) + minPrice;

    for (int i = 0; i < NumberofAuction; i++) {

      if (pcp != null) {
        if (minPrice <= pcp.predictedClearingPricePerAuction[DayHour][i]
                && limitprice >= pcp.predictedClearingPricePerAuction[DayHour][i]) {
          timeslots.add(i);
        }

      } else {
        timeslots.add(23);
        timeslots.add(22);
        timeslots.add(21);
        timeslots.add(4);
        timeslots.add(2);
      }
    }

    return timeslots;
  }

  /**
   * Rewrites the 24 weights for one weekday and hour from the prediction for the current day. The
   * weight is 1.0 when the auction index is in getMinTimeslots' list, otherwise 0.1. Index 0 is
   * always forced to 1.0.
   */
  public void setSteadyConsumption(int weekDay, int dayHour) {
    // The day is taken from the current timeslot, not from weekDay, so every cell written during
    // one call of iniSteadyConsumption uses the same prediction.
    int currenttimeslotindex = timeslotRepo.currentTimeslot().getSerialNumber();
    int day = (currenttimeslotindex - startTimeSlot) / 24;
    PredictedClearingPrice predictedClearingPrice = marketClearingPricePrediction
            .get(day);
    ArrayList<Integer> minTimeslot = getMinTimeslots(predictedClearingPrice, dayHour);

    for (int k = 0; k < 24; k++) {
     
      for (Integer integer : minTimeslot) {
        int minSlot = integer;
        // The break stops at the first match so a later non-matching entry cannot overwrite the
        // 1.0 with 0.1.
        if(minSlot == k)
        {
        	steadySoomthing = 1;
        	break;
        }
        else
        {
        	steadySoomthing = 0.1;
        }
      } // others are set to 0.1
      
      
      if(k==0)
      {
      	steadySoomthing = 1;
      }
      steadyConsumptions[weekDay][dayHour][k] = steadySoomthing;
    }

  }

  /**
   * Fills weekdays 0 to 6 for all 24 hours; index 7 of the first dimension is not written here.
   */
  public void iniSteadyConsumption() {
    for (int i = 0; i < 7; i++) {
      for (int j = 0; j < 24; j++) {
        setSteadyConsumption(i, j);
      }
    }
  }

  @Override
  public void action(int currentTimeslot, int weekDay, int dayHour) {
    // The whole table is built once, when the clock reaches startTimeSlot; later calls refresh
    // only the current weekday and hour.
    if (startTimeSlot == currentTimeslot) {
      iniSteadyConsumption();
    } else if (startTimeSlot == 0) {
      // if this run and steadyConsumption have already been calculated
    } else {
      // update the corresponding steadyConsumption
      setSteadyConsumption(weekDay, dayHour);
    }

  }

  @Override
  public void submitOrder(double neededKWh, Timeslot t) {
    // Remaining auctions for the target slot: e.g. target 400, current 380 and 1 deactivated slot
    // give 19. This value indexes both the weight table and the predicted price row.
    int timeslot = t.getSerialNumber();
    int current = timeslotRepo.currentTimeslot().getSerialNumber();
    int remainingTries = timeslot - current - Competition.currentCompetition().getDeactivateTimeslotsAhead();
    // days and hour come from the current timeslot, not the target one.
    int days = (current - startTimeSlot) / 24;
    int hour = (current - startTimeSlot) % 24;
    double limitPriceDbl = 0;
    // The need arrives in kWh; every threshold and order below works in MWh.
    double neededMWh = neededKWh / 1000;
    int weekDay = t.dayOfWeek();
    MarketPosition posn = broker.getBroker().findMarketPositionByTimeslot(
            timeslot);

    if (posn != null) {
      // Net need is the requirement minus what is already held; positive means buy, negative means
      // sell.
      neededMWh -= posn.getOverallBalance();
      // this has to be updated with the positioning from customer predictions
      // and managing bids according to that
      neededMWh = neededMWh * this.get(weekDay, hour, remainingTries);
      debugLog.info("After updating market position " + posn.getOverallBalance()
              + "needed energy is " + neededMWh);
    }

    // Applies to both signs, so a small surplus is not sold either.
    if (Math.abs(neededMWh) <= minMWh) {
      // end if we need no power
      debugLog.info("no power required in timeslot " + timeslot);
      return;
    }

    
    PredictedClearingPrice marketlimitprice = marketClearingPricePrediction.get(days);
    Double balancingPrice;
    // Balancing price defaults to 90 when no history or mean exists, and a history mean above 90
    // is capped at 90. Values below 90 are kept, including large negative ones, whose absolute
    // value can then widen the span.
    BalancingPrice balancingPriceObj = balancingPriceHistory.get(days);
    if(balancingPriceObj == null)
    {
    	balancingPrice = 90.0;
    }
    else
    {
    	 MarketLimitPrice avgBlcPrice = balancingPriceObj.getBalancingPriceFromHistory();
    	 if(avgBlcPrice == null)
    	 {
    		balancingPrice = 90.0;
    	 }
    	 else
    	 {
    		 balancingPrice = avgBlcPrice.meanprice;
    	 }
    	    	 
          if(balancingPrice > 90)
          {
        	  balancingPrice = 90.0;
          }
    }
    
    double limitPrice1;
    double limitPrice2;
    double stepLength;
    
    // No prediction for the day: start at -50 for a buy and step down by 1, or at +50 for a sell
    // and step up by 1. The span is the gap between 50 and the absolute balancing price. Buy
    // orders carry positive MWh with negative limit prices.
    if (marketlimitprice == null) {
    	if(neededMWh > 0)
    	{
    		limitPrice1 = -50.0;
    		limitPrice2 = Math.abs(balancingPrice)  - Math.abs(limitPrice1);
    		stepLength = -1.0;
    	}
    	else
    	{
    		limitPrice1 = 50.0;
    		limitPrice2 = Math.abs(balancingPrice) - Math.abs(limitPrice1);
    		stepLength = 1.0;
    	}
    	
    	// The span doubles as the order count. With need 10 MWh and balancing price 90, the span
    	// is 40 and the share is 0.25, so 40 orders of 0.25 MWh go out at -50, -51 … -89.
    	double numberOfBids = limitPrice2;

        double equalEnergyShare =  neededMWh / Math.abs(numberOfBids);
    			
        // keep fewer than 100 bids by raising the energy per bid in 0.11 MWh steps
        double minEnergyShare = 0.11;
        // While 100 or more orders would be needed, the per-order amount rises by 0.11 and the
        // count is recomputed as need / share. For example, span 450 with need 10 gives a share of
        // 0.22 and a count of about 45. The share set here is positive whatever the sign of the
        // need; the sign is restored by the copySign below.
        while(numberOfBids >= 100)
        {
            minEnergyShare += 0.11;
            equalEnergyShare = minEnergyShare;
            numberOfBids = neededMWh/equalEnergyShare;
        }
        // Shares no larger than the current minimum are raised one more 0.11 step and get the
        // need's sign. For example, need 2 over span 40 gives 0.05, which is raised to 0.22, so
        // the count becomes 9.09.
        if(Math.abs(equalEnergyShare) <= minEnergyShare)
        {
            minEnergyShare += 0.11;
            equalEnergyShare = Math.copySign(minEnergyShare, neededMWh);
            numberOfBids = neededMWh/equalEnergyShare;
        }
        
        neededMWh = equalEnergyShare;
        
        // A negative limit span makes the count negative, and abs lets the loop run.
        numberOfBids = Math.abs(numberOfBids);
        System.out.println("Number of bids submitting : " + numberOfBids);
        // The loop runs for the whole part of the count, so 9.09 sends 9 orders. A zero span gives
        // a count of zero and sends nothing.
        for(int index = 1; index <= numberOfBids; index++)
        {
            Order order = new Order(broker.getBroker(),timeslot,neededMWh,limitPrice1);
            broker.sendMessage(order);
            limitPrice1 = limitPrice1 + stepLength;
            System.out.println(index + " Fixed mprice == null || rTries < 1 Bidding Limit Buy price: " + limitPrice1 + " Energy amount: " + neededMWh);
        }
        return;
      }
    

    // A predicted price of exactly 0 for this hour and remaining-auction count is treated like a
    // missing prediction and uses the same ±50 ladder.
    if (marketlimitprice.predictedClearingPricePerAuction[hour][remainingTries] == 0) {
    
    	if(neededMWh > 0)
    	{
    		limitPrice1 = -50.0;
    		limitPrice2 = Math.abs(balancingPrice)  - Math.abs(limitPrice1);
    		stepLength = -1.0;
    	}
    	else
    	{
    		limitPrice1 = 50.0;
    		limitPrice2 = Math.abs(balancingPrice) - Math.abs(limitPrice1);
    		stepLength = 1.0;
    	}
    	
    	double numberOfBids = limitPrice2;

        double equalEnergyShare =  neededMWh / Math.abs(numberOfBids);
        double minEnergyShare = 0.11;
        while(numberOfBids >= 100)
        {
            minEnergyShare += 0.11;
            equalEnergyShare = minEnergyShare;
            numberOfBids = neededMWh/equalEnergyShare;
        }
        if(Math.abs(equalEnergyShare) <= minEnergyShare)
        {
            minEnergyShare += 0.11;
            equalEnergyShare = Math.copySign(minEnergyShare, neededMWh);
            numberOfBids = neededMWh/equalEnergyShare;
        }
        
        neededMWh = equalEnergyShare;
        
        numberOfBids = Math.abs(numberOfBids);
        System.out.println("Number of bids submitting : " + numberOfBids);
        for(int index = 1; index <= numberOfBids; index++)
        {
            Order order = new Order(broker.getBroker(),timeslot,neededMWh,limitPrice1);
            broker.sendMessage(order);
            limitPrice1 = limitPrice1 + stepLength;
            System.out.println(index + " Fixed All 0 Bidding Limit Buy price: " + limitPrice1 + " Energy amount: " + neededMWh);
        }
        return;
    }

    // From here the ladder starts at the predicted clearing price for this hour and
    // remaining-auction count.
    limitPriceDbl = marketlimitprice.predictedClearingPricePerAuction[hour][remainingTries];

    // When the balancing price is further from zero than the prediction, the ladder runs from the
    // prediction toward the balancing price. The prediction's sign is set negative for a buy and
    // positive for a sell. For example, a buy with a prediction of 30 and balancing price 90
    // starts at -30 and steps down through 60 orders to -89.
    if (Math.abs(balancingPrice) > Math.abs(limitPriceDbl)) {

    	if(neededMWh > 0)
    	{
    		if(limitPriceDbl > 0)
    		{
    			limitPriceDbl = limitPriceDbl * -1;
    		}
    		limitPrice1 = limitPriceDbl;
    		limitPrice2 = Math.abs(balancingPrice)  - Math.abs(limitPriceDbl);
    		stepLength = -1.0;
    	}
    	else
    	{
    		if(limitPriceDbl < 0)
    		{
    			limitPriceDbl = limitPriceDbl * -1;
    		}
    		limitPrice1 = limitPriceDbl;
    		limitPrice2 = Math.abs(balancingPrice) - Math.abs(limitPriceDbl);
    		stepLength = 1.0;
    	}
    } else {
    	// Otherwise only one order is placed (span 1). A buy is priced at minus the prediction's
    	// magnitude; a sell keeps the prediction as it is.
    	limitPrice1 = (neededMWh > 0) ? -Math.abs(limitPriceDbl) : limitPriceDbl;
    	limitPrice2 = 1.0;
    	stepLength = 1.0;
    }
    	
    double numberOfBids = limitPrice2;

    double equalEnergyShare =  neededMWh / Math.abs(numberOfBids);
    double minEnergyShare = 0.11;
    // Same sizing rules as the ladders above: fewer than 100 orders, and each order's amount
    // larger than 0.11 in 0.11 steps.
    while(numberOfBids >= 100)
    {
        minEnergyShare += 0.11;
        equalEnergyShare = minEnergyShare;
        numberOfBids = neededMWh/equalEnergyShare;
    }
    if(Math.abs(equalEnergyShare) <= minEnergyShare)
    {
        minEnergyShare += 0.11;
        equalEnergyShare = Math.copySign(minEnergyShare, neededMWh);
        numberOfBids = neededMWh/equalEnergyShare;
    }
        
    neededMWh = equalEnergyShare;
        
    numberOfBids = Math.abs(numberOfBids);
    System.out.println("Number of bids submitting : " + numberOfBids);
    for(int index = 1; index <= numberOfBids; index++)
    {
        Order order = new Order(broker.getBroker(),timeslot,neededMWh,limitPrice1);
        System.out.println(index + " Normal Bidding Limit Buy price: " + limitPrice1 + " Energy amount: " + neededMWh);
        broker.sendMessage(order);
        limitPrice1 = limitPrice1 + stepLength;
    }

  }

  

  /**
   * Builds min, mean and max limit prices for a timeslot's hour. It uses the clearing-price
   * history when the day has no prediction, otherwise the predicted price for the given
   * remaining-auction count. Each is moved by a quarter of the gap between the absolute max and
   * absolute mean, and buys get negative prices. It returns an empty MarketLimitPrice when neither
   * prediction nor history exists, or when the mean is 0.
   */
  private MarketLimitPrice computeLimitPrice(int timeslot, double amountNeeded, int remainingtries) {
    debugLog.debug("In computeLimitPrice : amount needed " + amountNeeded + ", timeslot " + timeslot);
    double predictedClearingPriceDbl = 0;
    
    double meanprice = 0;
    double maxprice = 0;
    double minprice = 0;
    double pricediff = 0;
    int simtimeslot = timeslot - startTimeSlot;
    debugLog.info("Simulation slot " + simtimeslot);
    
    int days = simtimeslot / 24;
    int hour = simtimeslot % 24;

    PredictedClearingPrice pcp = marketClearingPricePrediction.get(days);
    MarketClearingPrice mcpriceObj = marketClearingPriceHistory.get(days);
    if (pcp == null) {
      if (mcpriceObj == null) {
        MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
        return marketLimitPrice;
      }
      
      debugLog.info("Calling getMarketLimitPriceFromHistory with hour " + hour);
      // History path: the moved values are written back into the object returned by the history
      // and returned.
      MarketLimitPrice marketlimitprice = mcpriceObj.getMarketLimitPriceFromHistory(hour);
      meanprice = marketlimitprice.meanprice;
      maxprice = marketlimitprice.maxprice;
      minprice = marketlimitprice.minprice;

      double divisor = 0.25;
      pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;         
      
      if (meanprice == 0) {
        MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
        return marketLimitPrice;
      }
      
      // For a buy, a positive price is shifted toward zero (max away from zero) and then negated;
      // a non-positive price is shifted the other way without negation.
      if (amountNeeded > 0) {
        if(meanprice > 0 )
        {
          meanprice = meanprice - pricediff;
          meanprice = meanprice * -1;
        }
        else
        {
          meanprice = meanprice + pricediff;
        }
        
        if(maxprice > 0)
        {
          maxprice = maxprice + pricediff;
          maxprice = maxprice * -1;
        }
        else
        {
          maxprice = maxprice - pricediff;
        }
        
        if(minprice > 0)
        {
          
          minprice = minprice - pricediff;
          minprice = minprice * -1;
        }
        else
        {
          minprice = minprice + pricediff;
        }
    } else {
        // For a sell, min is set equal to the adjusted mean, and negative prices end up positive
        // after the shift and negation.
        if(meanprice < 0 )
        {
          meanprice = meanprice - pricediff;
          meanprice = meanprice * -1;
          minprice = meanprice;
        }
        else
        {
          meanprice = meanprice + pricediff;
          minprice = meanprice;
        }

        if(maxprice < 0)
        {
          maxprice = maxprice - pricediff;
          maxprice = maxprice * -1;
        }
        else
        {
          maxprice = maxprice + pricediff;
        }
      }

      marketlimitprice.meanprice = meanprice;
      marketlimitprice.maxprice = maxprice;
      marketlimitprice.minprice = minprice;
      debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice
              + " maxlimprice " + maxprice);
      return marketlimitprice;
    }

    predictedClearingPriceDbl = pcp.predictedClearingPricePerAuction[hour][remainingtries];
    debugLog.info("Calling getPredictedClearingPrice with hour " + hour);
    MarketLimitPrice marketlimitprice = new MarketLimitPrice();

    // Indexes 0, 1 and 2 are read as min, mean and max; only their spread feeds pricediff, while
    // the adjusted prices below all start from the single predicted price.
    minprice = pcp.getPredictedClearingPrice(hour, 0);
    meanprice = pcp.getPredictedClearingPrice(hour, 1);
    maxprice = pcp.getPredictedClearingPrice(hour, 2);

    double divisor = 0.25;
    pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;
    
    if (meanprice == 0) {
      MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
      return marketLimitPrice;
    }
    
    // Example: a prediction of 40 with max 60 and mean 40 gives pricediff 5. A buy then yields
    // mean -35, max -45 and min -35; a sell yields 45 for all three.
    if (amountNeeded > 0) {
      if(predictedClearingPriceDbl > 0 )
      {
        meanprice = predictedClearingPriceDbl - pricediff;
        meanprice = meanprice * -1;
      }
      else
      {
        meanprice = predictedClearingPriceDbl + pricediff;
      }
      
      if(predictedClearingPriceDbl > 0)
      {
        maxprice = predictedClearingPriceDbl + pricediff;
        maxprice = maxprice * -1;
      }
      else
      {
        maxprice = predictedClearingPriceDbl - pricediff;
      }
      
      if(predictedClearingPriceDbl > 0)
      {
        
        minprice = predictedClearingPriceDbl - pricediff;
        minprice = minprice * -1;
      }
      else
      {
        minprice = predictedClearingPriceDbl + pricediff;
      }
  } else {
      if(predictedClearingPriceDbl < 0 )
      {
        meanprice = predictedClearingPriceDbl - pricediff;
        meanprice = meanprice * -1;
        minprice = meanprice;
      }
      else
      {
        meanprice = predictedClearingPriceDbl + pricediff;
        minprice = meanprice;
      }

      if(predictedClearingPriceDbl < 0)
      {
        maxprice = predictedClearingPriceDbl - pricediff;
        maxprice = maxprice * -1;
      }
      else
      {
        maxprice = predictedClearingPriceDbl + pricediff;
      }
    }

    marketlimitprice.meanprice = meanprice;
    marketlimitprice.maxprice = maxprice;
    marketlimitprice.minprice = minprice;
    debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice
            + " maxlimprice " + maxprice);
    return marketlimitprice;

  }
}
