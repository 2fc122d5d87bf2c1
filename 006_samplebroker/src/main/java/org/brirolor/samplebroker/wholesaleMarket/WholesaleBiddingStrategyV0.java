/*
 * Turns a wholesale energy need into market orders. submitOrder converts kWh to MWh, subtracts the
 * position already held and asks computeLimitPrice for prices. computeLimitPrice maps the timeslot
 * to a day and hour using the inherited startTimeSlot, and it prefers that day's
 * PredictedClearingPrice over its MarketClearingPrice history. Depending on quantity, prices and
 * auctions left, the injected BrokerContext sends up to three limit orders or one order with no
 * limit price.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import org.apache.log4j.Logger;
import org.brirolor.common.Competition;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This is the wholesale bidding strategy version 0
 *
 * The wholesale bidding agent should follow the following steps
 *1) collect the market clearing price information from the market.
 *2) compute the limit price by computeLimitPrice method.
 *3) submit the order to the market
 */

@Service
public class WholesaleBiddingStrategyV0 extends AbstractWholeSaleBiddingStrategy
{
  private double minMWh = 1e-3; // don't worry about 1 KWh or less
  /**
   * Orders are split three ways only when a third of the need exceeds this many MWh, that is,
   * above 6 MWh in total.
   */
  private double minLimitMWH = 2.0d;
  @Autowired
  private BrokerContext broker;

  private static Logger debugLog =
    Logger.getLogger("debugLogger");

  @Override
  public String version()
  {
    return "Wholesale Bidding Strategy v0";
  }

  /**
   * Submits order to the Wholesale market
   */
  @Override
  public void submitOrder (double neededKWh, Timeslot t)
  {
    double neededMWh = neededKWh/1000.0;
    int timeslot = t.getSerialNumber();
    MarketPosition posn = broker.getBroker()
            .findMarketPositionByTimeslot(timeslot);
    // Only the shortfall is ordered: with 5 MWh needed and a balance of 3, 2 MWh remain.
    if (posn != null) {
      // in case we already have a market position
      neededMWh -= posn.getOverallBalance();
      debugLog.info("After updating market position "
          + posn.getOverallBalance() + "needed energy is " + neededMWh);
    }
    if (Math.abs(neededMWh) <= minMWh) {
      // nothing to do...
      debugLog.info("no power required in timeslot " + timeslot);
      return;
    }

    // For larger amounts we bid 1/3 of needed energy at each of the max,
    // mean and minimum limit prices.

    MarketLimitPrice marketlimitprice = computeLimitPrice(timeslot, neededMWh);
    Double limitPrice;
    int current = timeslotRepo.currentSerialNumber();
    // Counts the auctions still open before the timeslot is deactivated. With timeslot 405,
    // current 400 and deactivation 1 ahead, 4 remain. When none remain or no prices exist, the
    // else branch sends one order with a null limit price.
    int remainingTries = timeslot - current
          - Competition.currentCompetition().getDeactivateTimeslotsAhead();

    if (marketlimitprice != null && remainingTries >= 1) {
      // Up to 6 MWh goes out as a single order for the whole amount at the mean price. If the mean
      // is zero, no order is sent.
      if (Math.abs(neededMWh/3)<=minLimitMWH) {
        if (marketlimitprice.meanprice == 0)
          limitPrice = 0.d;
        else {
          limitPrice = marketlimitprice.meanprice;
          Order order  = new Order(broker.getBroker(), timeslot, neededMWh, limitPrice);
          broker.sendMessage(order);
        }
      }
      else {
        // With 9 MWh needed, each order below is for 3 MWh, and an order is sent only if its price
        // is nonzero.
        neededMWh = neededMWh/3;
        if (marketlimitprice.maxprice != 0) {
          limitPrice = marketlimitprice.maxprice;
          Order order  = new Order(broker.getBroker(), timeslot, neededMWh, limitPrice);
          broker.sendMessage(order);
        }
        if (marketlimitprice.meanprice == 0)
          limitPrice = 0.d;
        else {
          limitPrice = marketlimitprice.meanprice;
          Order order  = new Order(broker.getBroker(), timeslot, neededMWh, limitPrice);
          broker.sendMessage(order);
        }
        if (marketlimitprice.minprice == 0)
          limitPrice = 0.d;
        else {
          limitPrice = marketlimitprice.minprice;
          Order order  = new Order(broker.getBroker(), timeslot, neededMWh, limitPrice);
          broker.sendMessage(order);
        }
      }
    }
    else {
      // if there are no market prices, or no tries remain before deactivation, submit the order with no limit price.
      limitPrice = null;
      Order order = new Order(broker.getBroker(), timeslot, neededMWh, limitPrice);
      broker.sendMessage(order);
    }
  }

  /**
   * compute the limit prices from the predicted clearing prices, or from the
   * clearing price history when no prediction exists. Each price is shifted
   * by a quarter of the gap between the maximum and the mean price.
   */
  private MarketLimitPrice computeLimitPrice(int timeslot, double amountNeeded)
  {
    debugLog.debug("In computeLimitPrice : amount needed " + amountNeeded + ", timeslot " + timeslot);
    double meanprice = 0;
    double maxprice = 0;
    double minprice = 0;
    double pricediff = 0;

    // Timeslots are counted from startTimeSlot. With 50 slots elapsed, days is 2 and hour is 2,
    // which selects the records stored under day 2 and row 2 of each.
    final int simtimeslot = timeslot - startTimeSlot;
    debugLog.info("Simulation slot " + simtimeslot);
    final int days = simtimeslot / 24;
    final int hour = simtimeslot % 24;

    PredictedClearingPrice pcp = marketClearingPricePrediction.get(days);
    MarketClearingPrice marketClearingPrice = marketClearingPriceHistory.get(days);
    if (pcp == null) {
      if (marketClearingPrice == null) {
        return null;
      }
      else {
    debugLog.info("Calling getMarketLimitPriceFromHistory with hour " + hour);
        final MarketLimitPrice marketlimitprice = marketClearingPrice.getMarketLimitPriceFromHistory(hour);
        meanprice = marketlimitprice.meanprice;
        maxprice = marketlimitprice.maxprice;
        minprice = marketlimitprice.minprice;
        final double divisor = 0.25;
        // The shift uses absolute values. With max 60 and mean 40 it is 5, and it becomes negative
        // when |mean| exceeds |max|.
        pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;
        // With no mean price, no limit price is returned instead of shifted prices.
        if (meanprice == 0) {
          return null;
        }
        // For a positive amount, positive prices come out negated. Mean and min move toward zero
        // by the shift and max moves away, so mean 40, max 60 and min 20 with shift 5 give -35,
        // -65 and -15. Negative prices reach the same results directly, so -40 becomes -35.
        if (amountNeeded > 0) {
          if (meanprice > 0) {
            meanprice = meanprice - pricediff;
            meanprice = -1 * meanprice;
          }
          else
            meanprice = meanprice + pricediff;
          if (maxprice > 0) {
            maxprice = maxprice + pricediff;
            maxprice = -1 * maxprice;
          }
          else
            maxprice = maxprice - pricediff;
          if (minprice > 0) {
            minprice = minprice - pricediff;
            minprice = -1 * minprice;
          }
          else
            minprice = minprice + pricediff;
        }
        else {
          // For a zero or negative amount, mean and max come out positive and raised by the shift,
          // and min is set to the new mean. Mean 40 and max 60 with shift 5 give 45, 65 and 45.
          if (meanprice < 0) {
            meanprice = meanprice - pricediff;
            meanprice = -1 * meanprice;
            minprice = meanprice;
          }
          else {
            meanprice = meanprice + pricediff;
            minprice = meanprice;
          }
          if (maxprice < 0) {
            maxprice = maxprice - pricediff;
            maxprice = -1 * maxprice;
          }
          else
            maxprice = maxprice + pricediff;
        }
        // The history object is changed in place and returned, so it keeps the availablepricecount
        // taken from the history row.
        marketlimitprice.meanprice = meanprice;
        marketlimitprice.maxprice = maxprice;
        marketlimitprice.minprice = minprice;
        debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice + " maxlimprice " + maxprice);
        return marketlimitprice;
      }
    }
    else {
    debugLog.info("Calling getPredictedClearingPrice with hour " + hour);
    // Builds a fresh MarketLimitPrice from the hour's min, mean and max triple, then applies the
    // same shift and sign rules as the history path.
    MarketLimitPrice marketlimitprice = new MarketLimitPrice();
    minprice = pcp.getPredictedClearingPrice(hour,0);
    meanprice = pcp.getPredictedClearingPrice(hour,1);
    maxprice = pcp.getPredictedClearingPrice(hour,2);
    final double divisor = 0.25;
    pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;
    if (meanprice == 0) {
      return null;
      }
    if (amountNeeded > 0) {
      if (meanprice > 0) {
        meanprice = meanprice - pricediff;
        meanprice = -1 * meanprice;
      }
      else
        meanprice = meanprice + pricediff;
      if (maxprice > 0) {
        maxprice = maxprice + pricediff;
        maxprice = -1 * maxprice;
      }
      else
        maxprice = maxprice - pricediff;
      if (minprice > 0) {
        minprice = minprice - pricediff;
        minprice = -1 * minprice;
      }
      else
        minprice = minprice + pricediff;
    }
    else {
      if (meanprice < 0) {
        meanprice = meanprice - pricediff;
        meanprice = -1 * meanprice;
        minprice = meanprice;
      }
      else {
        meanprice = meanprice + pricediff;
        minprice = meanprice;
      }
      if (maxprice < 0) {
        maxprice = maxprice - pricediff;
        maxprice = -1 * maxprice;
      }
      else
        maxprice = maxprice + pricediff;
    }
    marketlimitprice.meanprice = meanprice;
    marketlimitprice.maxprice = maxprice;
    marketlimitprice.minprice = minprice;
    debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice + " maxlimprice " + maxprice);
    return marketlimitprice;
    }
  }
}
