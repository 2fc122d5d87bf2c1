package org.brirolor.samplebroker.wholesaleMarket;

import org.apache.log4j.Logger;
import org.brirolor.common.Competition;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.CustomerPrediction;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Like V1, but the steady table has a third index for tries left. Consumption is scaled up for
 * tries up to the cheapest predicted slot and down after it.
 */
public class WholesaleBiddingStrategyV2 extends AbstractWholeSaleBiddingStrategy{
	
	
	/*
	 * This defined the minimum value that will be considered to place an a bid in the wholesale,
	 * if the amount is very small then bid place can be ignored.
		 */
	private double minMWh = 0.001; // minimum execution quantity.

	/**
	 * The amount of energy needed for Wholesale is less than this limit it
	 * will not be partitioned into different purchase.
	 */
	private double minLimitMWH = 2; // min order quantity.

	/**
	 * Serial number treated as the start of the game. Cells are refreshed only while this is
	 * nonzero.
	 */
	private int startTimeSlot = 0;

	/**
	 * Indexed as [weekDay][dayHour][remainingTries]; 24 or more tries falls outside the last index
	 * and throws.
	 */
	private double[][][] steadyConsumptions = new double[7][24][24];
	
	/**
	 * Overwritten inside setSteadyConsumption, so this value holds only until the first call.
	 */
	private double steadySoomthing = 0.8;

	@Autowired
	private BrokerContext broker;

	@Autowired
	private CustomerPrediction customerPrediction;

	private static Logger debugLog = Logger.getLogger("debugLogger");

	@Override
	public String version() {
		return "Wholesale Bidding Strategy v2";
	}
	
	/**
	 * Get the steady state consumption prediction represent by array 
	 * steady Consumptions.
	 * @param weekDay
	 * @param dayHour
	 * @return
	 */
	public double get(int weekDay, int dayHour, int remainingtries) {
		return steadyConsumptions[weekDay][dayHour][remainingtries];
	}
	
	/**
	 * Set the steady consumption for the specific week day an day hour.
	 * @param weekDay
	 * @param dayHour
	 */
	public void setSteadyConsumption(int weekDay, int dayHour) {
		// Looked up by weekDay here, not by the day count from the start that computeLimitPrice
		// uses.
		PredictedClearingPrice predictedClearingPrice = marketClearingPricePrediction.get(weekDay);
		if (predictedClearingPrice == null) {
			return;
		}
		
		/* Scale the consumption up for the tries up to the most favorable
		 * hour, and down for the others.
		 */
		// get the most favorable hour
		int minTimeslot = predictedClearingPrice.getMinmumPredictedClearingPriceIndex(dayHour);
		for(int k=0; k<24; k++){
			// Tries up to minTimeslot that are also below 21 get 1.5 times the prediction, and
			// the rest get 0.8. With minTimeslot 5 and a prediction of 400 kWh, tries 0..5
			// hold 600 and tries 6..23 hold 320.
			if(minTimeslot >= k && k < 21) {
				steadySoomthing = 1.5;
			} else{
				steadySoomthing = 0.8;
			}				
			steadyConsumptions[weekDay][dayHour][k] = steadySoomthing * customerPrediction.get(weekDay, dayHour);
		}
		
	}

	/**
	 * Initialize the steady state consumption with default customer prediction.
	 */
	public void iniSteadyConsumption() {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 24; j++) {
				// Rebuilds every (weekDay, hour) cell whose weekDay has a clearing price prediction.
				setSteadyConsumption(i, j);
			}
		}
	}

	/**
	 * Steady state consumption for the day.
	 */
	@Override
	public void action(int currentTimeslot, int weekDay, int dayHour) {
		
		// The first call fills the table. Later calls refresh the following weekday at the same
		// hour, wrapping 6 to 0.
		if (startTimeSlot == 0) {
			startTimeSlot = currentTimeslot;
		}
		if (startTimeSlot == currentTimeslot) {
			/* Initialize first */
			iniSteadyConsumption();
		} else	if (startTimeSlot != 0) {
			/* After the first day of competition. */
			// Update the next week's prediction to new situation. (steady)
			if (weekDay == 6) {
				weekDay = 0;
			} else {
				weekDay++;
			}
			setSteadyConsumption(weekDay, dayHour);
		}

	}
	
	@Override
	public void submitOrder(double neededKWh, Timeslot t) {
		int timeslot = t.getSerialNumber();
		int current = timeslotRepo.currentSerialNumber();
		// Tries left before trading closes: target 120, current 100 and 1 slot deactivated ahead
		// give 19.
		int remainingTries = timeslot - current
				- Competition.currentCompetition()
						.getDeactivateTimeslotsAhead();

		/*
		 * While more than 3 tries remain, get the power required from the
		 * steady consumption.
		 */
		if (remainingTries > 3) {
			int weekDay = t.dayOfWeek() % 7;
			int dayHour = t.slotInDay();

			// remainingTries doubles as the third index here, so it must be below 24.
			neededKWh = get(weekDay, dayHour, remainingTries);
		}

		/* Check and update the position market based on whether the 
		 * energy is surplus or deficit we place an order in the market
		 */
		double neededMWh = neededKWh / 1000.0;

		// check for market position
		MarketPosition posn = broker.getBroker().findMarketPositionByTimeslot(timeslot);

		// Only the amount not yet held is ordered: needing 2.5 MWh while holding 1.0 leaves 1.5.
		if (posn != null) {
			// Remove our current position in this timeslot from orderMWh
			neededMWh -= posn.getOverallBalance();
			debugLog.info("After updating market position " + posn.getOverallBalance()
					+ "needed energy is " + neededMWh);
		}

		// If its a really small amount don't bother to trade
		if (Math.abs(neededMWh) <= minMWh) {
			// Amounts within 0.001 MWh of zero in either direction are logged and skipped.
			debugLog.info("no power required in timeslot " + timeslot);
			return; // no power required.
		}
		
		// Calculate the limit price for making bid.
		MarketLimitPrice marketlimitprice = computeLimitPrice(timeslot,
				neededMWh);

		// With no price object or no tries left, one order for the whole amount goes out with no
		// limit price.
		if (marketlimitprice != null && (remainingTries >= 1)) {

			/*
			 * If the amount needed is less than minimum order quantity then place a
			 * single order. No need for partitioning. The limit is selected is mean
			 * limit price
			 */
			if (Math.abs(neededMWh / 3) <= minLimitMWH) {
				// Splits only when each third exceeds 2 MWh, that is above 6 MWh in total.
				Double limitPrice;
				// A zero mean price sends no order for this amount in this call.
				if (marketlimitprice.meanprice == 0) { // check zero limit price
					limitPrice = null;
				} else {
					limitPrice = marketlimitprice.meanprice;
					Order order = new Order(broker.getBroker(), timeslot,
							neededMWh, limitPrice);
					broker.sendMessage(order);
				}

			} else {
				/*
				 * If the amount is more then partition order in different limit
				 * price
				 */
				neededMWh = neededMWh / 3;
				// first populate max limit price order
				if (marketlimitprice.maxprice == 0) { // check zero limit price
				} else {
					// Each order carries one third; a zero price skips only its own third.
					Double limitPrice;
					limitPrice = marketlimitprice.maxprice;
					Order order = new Order(broker.getBroker(), timeslot,
							neededMWh, limitPrice);
					broker.sendMessage(order);
				}

				// then populate mean limit price order
				if (marketlimitprice.meanprice == 0) { // check zero limit price
					Double limitPrice = null;
				} else {
					Double limitPrice;
					limitPrice = marketlimitprice.meanprice;
					Order order = new Order(broker.getBroker(), timeslot,
							neededMWh, limitPrice);
					broker.sendMessage(order);
				}

				// then populate min limit price order
				if (marketlimitprice.minprice == 0) { // check zero limit price
					Double limitPrice = null;
					
				} else {
					Double limitPrice;
					limitPrice = marketlimitprice.minprice;
					Order order = new Order(broker.getBroker(), timeslot,
							neededMWh, limitPrice);
					broker.sendMessage(order);
				}
			}
		}
		else{
			Double limitPrice = null;
			Order order = new Order(broker.getBroker(), timeslot,
					neededMWh, limitPrice);
			broker.sendMessage(order);
		}
	}

	/**
	 * Compute the limit price based on the prediction
	 * 
	 * @param timeslot
	 * @param amountNeeded
	 */

	private MarketLimitPrice computeLimitPrice(int timeslot, double amountNeeded) {
		debugLog.debug("In computeLimitPrice : amount needed " + amountNeeded
				+ ", timeslot " + timeslot);

		// Returns max, mean and min limit prices for the slot's hour, from the prediction when
		// present, else from history. All zeros means no data.
		double meanprice = 0;
		double maxprice = 0;
		double minprice = 0;
		double pricediff = 0;
		
		// Simulator timeslot
		int simtimeslot = timeslot - startTimeSlot;

		debugLog.info("Simulation slot " + simtimeslot);
		// Day 15, hour 5 for slot 365 when the start is 0.
		int days = simtimeslot / 24;
		// hour of the day.
		int hour = simtimeslot % 24;

		PredictedClearingPrice pcp = marketClearingPricePrediction.get(days);
		MarketClearingPrice marketClearingPrice = marketClearingPriceHistory.get(days);

		
		if (pcp == null) {
			// We do not have prediction for clearing price 
			if (marketClearingPrice != null ){
				// We have market price history for the day so try to get the limit price history.
				debugLog.info("Calling getMarketLimitPriceFromHistory with hour "+hour);
				
				MarketLimitPrice marketlimitprice = marketClearingPrice.getMarketLimitPriceFromHistory(hour);
				
				double divisor = 1.0 / 4.0;
				meanprice = marketlimitprice.meanprice;
				maxprice = marketlimitprice.maxprice;
				minprice = marketlimitprice.minprice;
				
				// Max 60 and mean 40 give a step of 5.
				pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;

				// A zero mean returns all zeros, whatever max and min hold.
				if (meanprice == 0) /* check zero mean */{
					MarketLimitPrice zprice = new MarketLimitPrice(); // zero limit prices
					return zprice;
				}

				/*
				 * calculate limitprice a mean price from the distributions
				 * divide in 4 parts Means is between the 2 and third part. At
				 * this stage assume the means is the increase price for other
				 * hours of the year.
				 */
				/* set to max for amountNeeded or min */
				if (amountNeeded > 0) {
					// consuming
					// Expensive, Topright
					if (meanprice > 0) {
						// Buying turns positive prices negative: min 30, mean 40, max 60 become
						// -25, -35, -65.
						meanprice = meanprice - pricediff;
						meanprice = (-1) * meanprice;
						
					} else {
						meanprice = meanprice + pricediff;
					}

					if (maxprice > 0) {
						maxprice = maxprice + pricediff;
						maxprice = (-1) * maxprice;
					} else {
						maxprice = maxprice - pricediff;
					}

					if (minprice > 0) {
						minprice = minprice - pricediff;
						minprice = (-1) * minprice;
					} else {
						minprice = minprice + pricediff;
					}
				} else {
					// producing
					// set min and max for production
					if (meanprice < 0) {
						// When selling, min copies mean: mean 40 and max 60 give 45, 45 and 65.
						meanprice = meanprice - pricediff;
						meanprice = (-1) * meanprice;
						minprice = meanprice;
					} else {
						meanprice = meanprice + pricediff;
						minprice = meanprice;
					}

					if (maxprice < 0) {
						maxprice = maxprice - pricediff;
						maxprice = (-1) * maxprice;
					} else {
						maxprice = maxprice + pricediff;
					}
				}
				marketlimitprice.meanprice = meanprice;
				marketlimitprice.maxprice = maxprice;
				marketlimitprice.minprice = minprice;
				debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice
						+ " maxlimprice " + maxprice);

				return marketlimitprice;
				
				
			}else{
				// we do not have any limit price history at all.
				// now so use the default zero limit for now
				// this is the when purchaser has not make any bid for the day
				MarketLimitPrice zprice = new MarketLimitPrice(); // zero limit prices
				return zprice;
			}
		}else{
			
			
			/* Get the predicted clearing price now */
			debugLog.info("Calling getPredictedClearingPrice with hour "+hour);
			MarketLimitPrice marketlimitprice = new MarketLimitPrice();
			// Columns 0, 1 and 2 are read as min, mean and max.
			minprice = pcp.getPredictedClearingPrice(hour, 0);
			meanprice = pcp.getPredictedClearingPrice(hour, 1);
			maxprice = pcp.getPredictedClearingPrice(hour, 2);

			double divisor = 1.0 / 4.0;
			pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;

			if (meanprice == 0) /* check zero mean */{
				MarketLimitPrice zprice = new MarketLimitPrice(); // zero limit prices
				return zprice;
			}

			/*
			 * calculate limitprice a mean price from the distributions divide
			 * in 4 parts Means is between the 2 and third part. At this stage
			 * assume the means is the increase price for other hours of the
			 * year.
			 */
			/* set to max for amountNeeded or min */
			if (amountNeeded > 0) {
				// consuming
				// Expensive, Topright
				if (meanprice > 0) {
					meanprice = meanprice - pricediff;
					meanprice = (-1) * meanprice;
				} else {
					meanprice = meanprice + pricediff;
				}

				if (maxprice > 0) {
					maxprice = maxprice + pricediff;
					maxprice = (-1) * maxprice;
				} else {
					maxprice = maxprice - pricediff;
				}

				if (minprice > 0) {
					minprice = minprice - pricediff;
					minprice = (-1) * minprice;
				} else {
					minprice = minprice + pricediff;
				}
			} else {
				// producing
				// set min and max for production
				if (meanprice < 0) {
					meanprice = meanprice - pricediff;
					meanprice = (-1) * meanprice;
					minprice = meanprice;
				} else {
					meanprice = meanprice + pricediff;
					minprice = meanprice;
				}

				if (maxprice < 0) {
					maxprice = maxprice - pricediff;
					maxprice = (-1) * maxprice;
				} else {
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

	}

	
	

}
