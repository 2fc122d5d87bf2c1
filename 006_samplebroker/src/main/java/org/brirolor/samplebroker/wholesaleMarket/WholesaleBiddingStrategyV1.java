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
 * Bids in the wholesale market from a 7 by 24 steady consumption table. Large amounts are split
 * into three orders at different limit prices.
 */
public class WholesaleBiddingStrategyV1 extends AbstractWholeSaleBiddingStrategy {

	/*
	 * This defined the minimum value that will be considered to place an a bid
	 * in the wholesale, if the amount is very small then bid place can be
	 * ignored.
	 */
	private double minMWh = 0.001; // minimum execution quantity.

	/**
	 * The amount of energy needed for Wholesale is less than this limit it will
	 * not be partitioned into different purchase.
	 */
	private double minLimitMWH = 2; // min order quantity

	/**
	 * Serial number treated as the start of the game. action() initializes when the current slot
	 * equals it, and it only refreshes cells while this is nonzero.
	 */
	private int startTimeSlot = 0;

	/**
	 * Indexed as [weekDay 0..6][dayHour 0..23]; any other index throws.
	 */
	private double[][] steadyConsumptions = new double[7][24];

	/**
	 * Factor applied to the customer prediction; 1 copies the prediction unchanged.
	 */
	private double steadySoomthing = 1;

	@Autowired
	private BrokerContext broker;

	@Autowired
	private CustomerPrediction customerPrediction;

	private static Logger debugLog = Logger.getLogger("debugLogger");

	@Override
	public String version() {
		return "Wholesale Bidding Strategy v1";
	}

	/**
	 * Get the steady state consumption prediction represent by array steady
	 * Consumptions.
	 * 
	 * @param weekDay
	 * @param dayHour
	 * @return
	 */
	public double get(int weekDay, int dayHour) {
		return steadyConsumptions[weekDay][dayHour];
	}

	/**
	 * Set the steady consumption for the specific week day an day hour.
	 * 
	 * @param weekDay
	 * @param dayHour
	 */
	public void setSteadyConsumption(int weekDay, int dayHour) {
		steadyConsumptions[weekDay][dayHour] = steadySoomthing
				* customerPrediction.get(weekDay, dayHour);
	}

	/**
	 * Initialize the steady state consumption with default customer prediction.
	 */
	public void iniSteadyConsumption() {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 24; j++) {
				steadyConsumptions[i][j] = steadySoomthing
						* customerPrediction.get(i, j);
			}
		}
	}

	@Override
	public void action(int currentTimeslot, int weekDay, int dayHour) {
		// The first call fills the whole table. Later calls refresh only the cell for the
		// following weekday at the same hour, wrapping 6 to 0, so weekDay 6 at hour 13 refreshes
		// [0][13].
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
			// The modulo keeps the row inside the seven table rows.
			int weekDay = t.dayOfWeek() % 7;
			int dayHour = t.slotInDay();

			// Far from delivery, the table value replaces the caller's amount.
			neededKWh = get(weekDay, dayHour);
		}
		
		// Example: 2500 kWh becomes 2.5 MWh.
		double neededMWh = neededKWh / 1000.0;

		// check for market position
		MarketPosition posn = broker.getBroker()
				.findMarketPositionByTimeslot(timeslot);

		// Only the amount not yet held is ordered: needing 2.5 MWh while holding 1.0 leaves 1.5.
		if (posn != null) {
			// Remove our current position in this timeslot from orderMWh
			neededMWh -= posn.getOverallBalance();
		}

		// If its a really small amount don't bother to trade
		if (Math.abs(neededMWh) <= minMWh) {
			return; // no power required.
		}

		// Calculate the limit price for making bid.
		MarketLimitPrice marketlimitprice = computeLimitPrice(timeslot,
				neededMWh);

		// With no price object or no tries left, one order for the whole amount goes out with no
		// limit price.
		if (marketlimitprice != null && (remainingTries >= 1)) {

			/*
			 * If the amount needed is less than minimum order quantity then
			 * place a single order. No need for partitioning. The limit is
			 * selected is mean limit price
			 */
			if (Math.abs(neededMWh / 3) <= minLimitMWH) {
				Double limitPrice;
				// A zero mean price marks missing price data, and then no order is sent for this
				// amount in this call.
				if (marketlimitprice.meanprice == 0) { // check zero limit price
					limitPrice = null;
				} else {
					limitPrice = marketlimitprice.meanprice;
					Order order = new Order(broker.getBroker(), timeslot,
							neededMWh, limitPrice);
					broker.sendMessage(order);
				}

			}
			else {
				/*
				 * If the amount is more then partition order in different
				 * limit price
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
		// Returns max, mean and min limit prices for the slot's hour, preferring the prediction
		// over history. An all-zero result means no price data.
		double meanprice = 0;
		double maxprice = 0;
		double minprice = 0;
		double pricediff = 0;
		// Simulator timeslot
		int simtimeslot = timeslot - startTimeSlot ;

		// Day index and hour are counted from startTimeSlot: slot 365 with start 0 gives day 15,
		// hour 5.
		int days = simtimeslot/24;
		// hour of the day.
		int hour = simtimeslot% 24;

		PredictedClearingPrice pcp = marketClearingPricePrediction.get(days);
		MarketClearingPrice marketClearingPrice = marketClearingPriceHistory.get(days);

		
		if (pcp == null) {
			// We do not have prediction for clearing price 
			if (marketClearingPrice != null ){
				// We have market price history for the day so try to get the limit price history.
				
				MarketLimitPrice marketlimitprice = marketClearingPrice.getMarketLimitPriceFromHistory(hour);
				
				double divisor = 1.0 / 4.0;
				meanprice = marketlimitprice.meanprice;

				maxprice = marketlimitprice.maxprice;
				minprice = marketlimitprice.minprice;
				// A quarter of the gap between the max and mean magnitudes: max 60 and mean 40
				// give 5.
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
						// Buying turns positive prices negative, widening max and narrowing min:
						// min 30, mean 40, max 60 become -25, -35, -65.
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
						// When selling, min is set equal to mean, so those two orders share a
						// price: mean 40 and max 60 give 45 for both and 65 for max.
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

				return marketlimitprice;
				
				
			}else {
				// we do not have any limit price history at all.
				// now so use the default zero limit for now
				// this is the when purchaser has not make any bid for the day
				MarketLimitPrice zprice = new MarketLimitPrice(); // zero limit prices
				return zprice;
			}
		}else{
			/* Get the predicted clearing price now */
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
