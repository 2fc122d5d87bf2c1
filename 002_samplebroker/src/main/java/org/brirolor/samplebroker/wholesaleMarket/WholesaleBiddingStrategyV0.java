package org.brirolor.samplebroker.wholesaleMarket;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.Competition;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Buys or sells the gap to the current position. When each third is larger than minLimitMWH, it
 * sends three equal orders at the max, mean and min limit prices.
 */
public class WholesaleBiddingStrategyV0 extends AbstractWholeSaleBiddingStrategy{

	private double minMWh = 0.001;
	/**
	 * The split needs more than 2 MWh per third: 9 MWh gives three orders of 3 MWh, while 6 MWh
	 * gives one order at the mean price.
	 */
	private double minLimitMWH = 2.0;
	@Autowired
	private BrokerContext broker;
	private static Logger debugLog = LogManager.getLogger("debugLogger");


	@Override
	public String version() {
		return "Wholesale Bidding Strategy v0";
	}


	@Override
	public void submitOrder(double neededKWh, Timeslot t, int currentTimeslotIndex, List<Timeslot> enabledTimeslots) {
		double neededMWh = neededKWh / 1000.0;
		int timeslot = t.getSerialNumber();
		MarketPosition posn = broker.getBroker().findMarketPositionByTimeslot(timeslot);
		if (posn != null) {
			neededMWh -= posn.getOverallBalance();
			debugLog.info("After updating market position " + posn.getOverallBalance()
					+ "needed energy is " + neededMWh);

		}
		if (Math.abs(neededMWh) <= minMWh) {
			// don't bother with less than 1 KWh
			debugLog.info("no power required in timeslot " + timeslot);
			return;
		}

		MarketLimitPrice marketlimitprice = computeLimitPrice(timeslot, neededMWh);
		double limprice;
		
		int current = timeslotRepo.currentSerialNumber();
		// Example: target 370, current 360 and 1 deactivated slot ahead leave 9 tries. With fewer
		// than 1 try left an order without a limit price is sent.
		int remainingTries = (timeslot - current - Competition.currentCompetition().getDeactivateTimeslotsAhead());
		
		// produce three Mw orders - but no order for minute quantity
		if (marketlimitprice != null && remainingTries >=1) {
			//if needed MWh is minimum no need to buy on three price just buy on average price
			if(Math.abs(neededMWh / 3) <= minLimitMWH){
				// A zero price counts as missing, and no order is sent for that level.
				if (marketlimitprice.meanprice == 0.0) {
					 limprice = 0.0;
				} else {
					limprice = marketlimitprice.meanprice;
					Order order = new Order(broker.getBroker(), timeslot, neededMWh, limprice);
					broker.sendMessage(order);
				}
			} else {
				neededMWh = neededMWh / 3;
				//Order 1 this order buys on maximum price
				if (marketlimitprice.maxprice != 0.0) {
					limprice = marketlimitprice.maxprice;
					Order order = new Order(broker.getBroker(), timeslot, neededMWh, limprice);
					broker.sendMessage(order);
				}
				//Order 2 this order buys on mean price
				if (marketlimitprice.meanprice == 0.0) {
					limprice = 0.0;
				} else {
					limprice = marketlimitprice.meanprice;
					Order order = new Order(broker.getBroker(), timeslot, neededMWh, limprice);
					broker.sendMessage(order);
				}
				// Order 3 this order buys on minimum price
				if (marketlimitprice.minprice == 0.0) {
					limprice = 0.0;
				} else {
					limprice = marketlimitprice.minprice;
					Order order = new Order(broker.getBroker(), timeslot, neededMWh, limprice);
					broker.sendMessage(order);
				}
			}
		} else {
			//no limit price or no tries left: send a market order without splitting
			Double limitPrice = null;
			Order order = new Order(broker.getBroker(), timeslot, neededMWh, limitPrice);
			broker.sendMessage(order);
		}
	}

	private MarketLimitPrice computeLimitPrice(int timeslot, double amountNeeded) {
		//amountNeeded is negative for production and positive for consumption
		//timeslot value is absolute
		debugLog.debug("In computeLimitPrice : amount needed " + amountNeeded + ", timeslot " + timeslot );
		double meanprice = 0.0;
		double maxprice = 0.0;
		double minprice = 0.0;
		//percentage limit price
		double pricediff = 0.0;
		//simtimeslot is the timeslot relative to the start of the simulation
		int simtimeslot = (timeslot - startTimeSlot);
		debugLog.info("Simulation slot " + simtimeslot);
		//days 
		int days = simtimeslot / 24;
		//hour
		int hour = simtimeslot % 24;
		//get price prediction of wholesale for the given day
		PredictedClearingPrice pcp = marketClearingPricePrediction.get(days);
		//get clearing price history of wholesale for the given day
		MarketClearingPrice marketClearingPrice = marketClearingPriceHistory.get(days);
		//no prediction yet: fall back on the history
		if(pcp == null) {
			if(marketClearingPrice == null) {
				//if there is no prediction and history then no limit price
				return null;
			}
			debugLog.info("Calling getMarketLimitPriceFromHistory with hour " + hour);
			MarketLimitPrice marketlimitprice = marketClearingPrice.getMarketLimitPriceFromHistory(hour);
			meanprice = marketlimitprice.meanprice;
			maxprice = marketlimitprice.maxprice;
			minprice = marketlimitprice.minprice;
			//percentage of price difference
			double p = 0.25;
			//0.25 means (1/4) 25% price difference
			pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * p;
			// pricediff is a quarter of |max| minus |mean|: max 40 and mean 30 give 2.5.
			if(meanprice == 0.0 ) {
				//if the meanprice is zero then no price needs to calculate
				return null;
			}
			//this part for consumption case
			// compute mean, min, and max limit prices for this amount
			if(amountNeeded > 0.0) {
				//if meanprive is positive value
				if(meanprice > 0.0) {
					// For buying, limits end up negative whatever the sign of the input. Mean 30
					// or -30 gives -27.5, max 40 or -40 gives -42.5, and min 20 or -20 gives
					// -17.5. So the max order offers to pay the most.
					meanprice = meanprice - pricediff;
					meanprice = meanprice * -1;
				}
				//if meanprice is negative value
				else {
					meanprice = meanprice + pricediff;
				}
				//if maxprice is positive value
				if(maxprice > 0.0) {
					maxprice = maxprice + pricediff;
					maxprice = maxprice * -1;
				}
				//if maxprice is negative value
				else {
					maxprice = maxprice - pricediff;
				}
				//if minprice is positive value
				if (minprice > 0.0) {
					minprice = minprice - pricediff;
					minprice = minprice * -1;
				} 
				//if minprice is negative value
				else {
					minprice= minprice + pricediff;
				}
			} 
			//this part for production case
			else {
				//if meanprice is negative value
				if (meanprice < 0.0) {
					// For selling, limits end up positive: mean 30 or -30 gives 32.5, and max 40
					// or -40 gives 42.5. min is overwritten with the adjusted mean.
					meanprice = meanprice - pricediff;
					meanprice = meanprice * -1;
					//minprice should be similar to meanprice(in this case)
					minprice = meanprice;
				} 
				//if meanprice is positive value
				else {
					meanprice = meanprice + pricediff;
					minprice = meanprice;
				}
				//if maxprice is negative value
				if(maxprice < 0.0) {
					maxprice = maxprice - pricediff;
					maxprice = maxprice * -1;
				}
				//if maxprice is positive value
				else {
					maxprice = maxprice + pricediff;
				}
			}
			//eventually the limit prices will be set here
			marketlimitprice.meanprice = meanprice;
			marketlimitprice.maxprice = maxprice;
			marketlimitprice.minprice = minprice;
			debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice + " maxlimprice " + maxprice);
			return marketlimitprice;
		}
		//this part for price prediction available only 
		debugLog.info("Calling getPredictedClearingPrice with hour " + hour);
		MarketLimitPrice marketlimitprice = new MarketLimitPrice();
		// Index 0, 1 and 2 of the prediction for this hour are read as min, mean and max.
		minprice = pcp.getPredictedClearingPrice(hour, 0);
		meanprice = pcp.getPredictedClearingPrice(hour, 1);
		maxprice = pcp.getPredictedClearingPrice(hour, 2);
		//percentage of price difference
		double p = 0.25;
		//0.25 means (1/4) 25% price difference
		pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * p;
		//nothing to calculate if the meanprive is zero
		if(meanprice == 0.0) {
			return null;
		}
		// compute mean, min, and max limit prices for this amount
		//this part for consumption case
		if(amountNeeded > 0.0) {
			//if meanprive is positive value
			if(meanprice > 0.0) {
				// Same sign handling as the history branch above, applied to the predicted prices.
				meanprice = meanprice - pricediff;
				meanprice = meanprice * -1;
			}
			//if meanprice is negative value
			else {
				meanprice = meanprice + pricediff;
			}
			//if maxprice is positive value
			if(maxprice > 0.0) {
				maxprice = maxprice + pricediff;
				maxprice = maxprice * -1;
			}
			//if maxprice is negative value
			else {
				maxprice = maxprice - pricediff;
			}
			//if minprice is positive value
			if (minprice > 0.0) {
				minprice = minprice - pricediff;
				minprice = minprice * -1;
			} 
			//if minprice is negative value
			else {
				minprice= minprice + pricediff;
			}
		} 
		//this part for production case
		else {
			//if meanprice is negative value
			if (meanprice < 0.0) {
				meanprice = meanprice - pricediff;
				meanprice = meanprice * -1;
				//minprice should be similar to meanprice
				minprice = meanprice;
			} 
			//if meanprice is positive value
			else {
				meanprice = meanprice + pricediff;
				minprice = meanprice;
			}
			//if maxprice is negative value
			if(maxprice < 0.0) {
				maxprice = maxprice - pricediff;
				maxprice = maxprice * -1;
			}
			//if maxprice is positive value
			else {
				maxprice = maxprice + pricediff;
			}
		}
		//eventually the limit prices will be set here
		marketlimitprice.meanprice = meanprice;
		marketlimitprice.maxprice = maxprice;
		marketlimitprice.minprice = minprice;
		debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice + " maxlimprice " + maxprice);
		return marketlimitprice;
	}
}
