package org.brirolor.samplebroker.wholesaleMarket;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.Broker;
import org.brirolor.common.Competition;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.CustomerPrediction;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Buys the shortfall for a timeslot at the predicted clearing price plus Gaussian noise. A surplus
 * is never offered.
 */
public class WholesaleBiddingStrategyZI extends AbstractWholeSaleBiddingStrategy {

    private double serverMinMWh = 0.01; //initial wholesale trading minimum lower bound
	private double minLimitMWH = 2.0; //initial wholesale trading maximum lower bound
    private int startTimeSlot = 360;
    private int wholesaleCurrentTimeslot = 360;
    /**
     * Weights are indexed by weekday, hour of day and remaining tries (0..23). Set entries hold 1
     * or 0.5, and unset ones stay 0.
     */
    private double[][][] steadyConsumptions = new double[8][24][24];
    private double steadySoomthing = 0.8;

	@Autowired
	private BrokerContext broker;

    @Autowired
    private CustomerPrediction customerPrediction;

	private static Logger debugLog = LogManager.getLogger("debugLogger");

	@Override
	public String version()
	{
		return "Wholesale Bidding Strategy ZI";
	}

    /**
     * Negative indices, or tries outside 0..23, return 0. A weekday above 7 or an hour above 23
     * still throws ArrayIndexOutOfBoundsException.
     */
    public double get(int weekDay, int dayHour,int remainingtries) {
        if (weekDay < 0 || dayHour < 0||remainingtries<0||remainingtries>23) {
            System.out.println("Array Index out of bound error handled in wholesale bidding, weekdays"+weekDay+" hours "+dayHour+" remaining tries "+remainingtries);
            return 0;
        }
        return steadyConsumptions[weekDay][dayHour][remainingtries];
    }

    /**
     * Returns the auction indices whose predicted price lies in the lowest fifth of the band from
     * the minimum to the average positive price. Without a prediction, the fixed list 23, 22, 21,
     * 4, 2 is added once per loop pass, so it holds duplicates. Callers only test membership.
     */
    public ArrayList<Integer> getMinTimeslots(PredictedClearingPrice pcp,int DayHour){
        ArrayList<Integer> timeslots = new ArrayList();
        int NumberofAuction= 24;
        int minTimeslots = -1;
        // Starts at Integer.MAX_VALUE so the first price always replaces it.
        double minPrice=2147483647;
        double avgPrice=0;
        double avgCount=0;
        for(int i=0;i<NumberofAuction;i++){
            if(pcp!=null) {
                if (minPrice> pcp.predictedClearingPricePerAuction[DayHour][i]){
                    minPrice= pcp.predictedClearingPricePerAuction[DayHour][i];
                }
                // Zero and negative prices count for the minimum but not for the average.
                if(pcp.predictedClearingPricePerAuction[DayHour][i]>0){
                    avgCount++;
                    avgPrice= avgPrice + pcp.predictedClearingPricePerAuction[DayHour][i];
                }
            }else{
                minPrice=10;
                avgPrice=50;
            }
        }
        // With no positive price the average stays 0 instead of dividing by zero.
        if(avgCount==0){
            avgCount=1;
        }
        avgPrice=avgPrice/avgCount;
        // Example: a minimum of 10 and an average of 50 give a limit of 18, so auctions priced 10
        // to 18 qualify.
        double limitprice = (avgPrice-minPrice)/5 + minPrice;  //20% of min price to avg price
        for(int i=0;i<NumberofAuction;i++){
            if(pcp!=null) {
                // The average is never below the minimum, so the cheapest auction always qualifies
                // and the list is never empty.
                if (minPrice<=pcp.predictedClearingPricePerAuction[DayHour][i] && limitprice>=pcp.predictedClearingPricePerAuction[DayHour][i]){
                    timeslots.add(i);} //Arraylist that stores the minimal Timeslot
            }else{
                timeslots.add(23); //ArrayList that stores the Mintimeslot initial values
                timeslots.add(22);
                timeslots.add(21);
                timeslots.add(4);
                timeslots.add(2);
            }
        }
        return timeslots;
    }
    /**
     * Fills the 24 weights for one weekday and hour: 1 for cheap auctions, 0.5 otherwise. The
     * prediction comes from the day of the current timeslot, not from the weekday being filled.
     */
    public void setSteadyConsumption(int weekDay,int dayHour){
        // May do do consumptions forecasting here if needed
        int currenttimeslotindex = wholesaleCurrentTimeslot;
        int day = (currenttimeslotindex-startTimeSlot)/24; //days since the start of the simulation
        PredictedClearingPrice predictedClearingPrice = marketClearingPricePrediction.get(day);
        ArrayList<Integer> minTimeslot = getMinTimeslots(predictedClearingPrice,dayHour);
        for (int k = 0; k < 24; k++) {
            // The break keeps 1 on a match. The shared field carries its value from one pass to
            // the next.
            for (int minSlot :minTimeslot) {
                if (minSlot == k) {
                    steadySoomthing = 1;
                    break;
                } else {
                    steadySoomthing = 0.5;
                }
            }
            // The nearest auction always gets full weight, whatever its price.
            if (k==0){
                steadySoomthing = 1;
            }
            steadyConsumptions[weekDay][dayHour][k] = steadySoomthing;
        }
    }
    /**
     * Fills weekdays 0..6 only, so index 7 keeps weight 0.
     */
    public void iniSteadyConsumption(){
        for (int i = 0;i<7;i++){
            for (int j = 0;j<24;j++){
                setSteadyConsumption(i,j);
            }
        }
    }


	@Override
    public void action(int currentTimeslot, int weekDay, int dayHour) {
        // This must be set first, because setSteadyConsumption reads it to pick the day's
        // prediction.
        wholesaleCurrentTimeslot = currentTimeslot;
		if (startTimeSlot == currentTimeslot){
            iniSteadyConsumption(); // initialise the steady state consumptions when the game starts
        }
        else if (startTimeSlot != 0){
            // startTimeSlot is never reassigned here, so every later timeslot refreshes only the
            // current weekday and hour.
            setSteadyConsumption(weekDay,dayHour); //pass in the current weekday and dayhours
        }

	}

	@Override
	public void submitOrder(double neededKWh, Timeslot t, int currentTimeslotIndex, List<Timeslot> enabledTimeslots) {

        int timeslot = t.getSerialNumber();
        int current = timeslotRepo.currentSerialNumber();
        // Auctions left before the timeslot closes. Example: target 400, current 380 and
        // deactivation 1 give 19. The clamped value indexes the weight table, while hourAhead
        // keeps the raw value for the price predictor.
        int remainingTries = timeslot - current - Competition.currentCompetition().getDeactivateTimeslotsAhead();
        int hourAhead = remainingTries;
        if (remainingTries < 0) {
            remainingTries = 0;
            System.out.println("Setting remainingTries to 0");
        }
        if (remainingTries > 23) {
            remainingTries = 23;
            System.out.println("Setting remainingTries to 23");
        }

        double tempLimitPrice = 0.0;
        // Offsets are counted from the start slot, so current 385 gives day 1, hour 1. The hour
        // comes from the current slot, while weekDay comes from the target slot.
        int days = (current - startTimeSlot) / 24;
        int hour = (current - startTimeSlot) % 24;

        double neededMWh = neededKWh /1000.0;
        int weekDay = t.dayOfWeek();

        //We should also need to compute the market position of same timeslots placed by balancing market

        MarketPosition posn = broker.getBroker().findMarketPositionByTimeslot(timeslot);

        if (posn != null) {
            // Example: 5 MWh needed with 3 MWh already held leaves 2 MWh to buy.
            neededMWh -= posn.getOverallBalance(); //Update overall size available in the market position taking into custoemr usage and device behaviour
            neededMWh*=get(weekDay,hour,remainingTries);
            debugLog.info("After updating market position " + posn.getOverallBalance() + "needed energy is " + neededMWh);
        }

        //the condition for minimal bid
        if (Math.abs(neededMWh) <= serverMinMWh) {
            // Needs of 0.01 MWh or less in either direction are skipped.
            debugLog.info("no power required in timeslot " + timeslot);
            return;
        }
        // The predicted price is made non-negative, but the noise (standard deviation 5) can push
        // it below zero.
        Double limitPrice = Math.abs(pricepredictor.getPrice(current, hourAhead));
        //need to add some noise and limit
        Random r = new Random();
        limitPrice = limitPrice + r.nextGaussian() * 5;


        // A positive quantity is a buy and carries a negative limit price, the amount paid.
        limitPrice = neededMWh < 0 ? (limitPrice) : (-limitPrice);

        // Only buys are sent. A negative need returns without an order.
        if (neededMWh > 0.0) {
           //place bid with the limit price
            Broker b = broker.getBroker();
            Order order = new Order(b, timeslot, neededMWh, limitPrice);
            broker.sendMessage(order);
            System.out.println("ZI Submitting: [" + limitPrice + " $, " + neededMWh + " MWh]");
        }
	}

	/*************** private functions not used ************************/
	// Computes initial limit price when we submit orders that are divided across three different prices
	private MarketLimitPrice computeLimitPrice(int timeslot, double amountNeeded, int remainingtries) {
		// The actual target price
		debugLog.debug("In computeLimitPrice : amount needed " + amountNeeded + ", timeslot " + timeslot);
		// Builds min, mean and max limit prices from history while no prediction exists, and from
		// the per-auction prediction otherwise.
		double meanprice = 0.0;
		double maxprice = 0.0;
		double minprice = 0.0;
		double pricediff = 0.0;
        int simtimeslot = (timeslot - startTimeSlot); // timeslots since the start of the simulation
        debugLog.info("Simulation slot " + simtimeslot);
		int days = (simtimeslot) / 24;
		int hour = (simtimeslot) % 24;
		PredictedClearingPrice pcp = marketClearingPricePrediction.get(days);
		MarketClearingPrice marketClearingPrice = marketClearingPriceHistory.get(days);

		if (pcp == null) { // ie. if we are during training i.e. days of bootstrap collection of data
			if (marketClearingPrice == null) {
				MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
				return marketLimitPrice;
			} else {
				// read the clearing prices from history
				debugLog.info("Calling getMarketLimitPriceFromHistory with hour " + hour);
				MarketLimitPrice marketlimitprice = marketClearingPrice.getMarketLimitPriceFromHistory(hour);
				meanprice = marketlimitprice.meanprice;
				maxprice = marketlimitprice.maxprice;
				minprice = marketlimitprice.minprice;
				// pricediff is a quarter of the gap between |max| and |mean|. Example: max 40 and
				// mean 30 give 2.5.
				double divisor = 0.25; //should make dependent on stddevBalancingMWh
				// fixed percentage of the gap between max and mean price
				pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;

				// A zero mean returns a default MarketLimitPrice.
				if (meanprice == 0.0) {
					MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
					return marketLimitPrice;
				} else {
					if (amountNeeded > 0) {
						// we place buy orders
						if (meanprice > 0) {
							// Buy example: mean 30 with diff 2.5 becomes -27.5. A negative mean
							// instead rises by the diff.
							meanprice = meanprice - pricediff; //reduce the price
							meanprice = meanprice * -1.0; //if price is positive it reduces with diff, and then its neg
						}
						else {
							//increase the price
							meanprice = meanprice + pricediff; // ie an increase in what we can accept
						}
						if (maxprice > 0) {
							maxprice = maxprice + pricediff;
							maxprice = maxprice * -1.0;
						} else {
							maxprice = maxprice - pricediff;
						}
						if (minprice > 0) {
							minprice = minprice - pricediff;
							minprice = minprice * -1.0;
						} else {
							minprice = minprice + pricediff;
						}
					} else {
						if (meanprice < 0) { // placing sell bids
							meanprice = meanprice - pricediff; // check will it be -tive
							meanprice = meanprice * -1.0;
							minprice = meanprice;
						} else {
							meanprice = meanprice + pricediff;
							minprice = meanprice;
						}
						if (maxprice < 0) {
							maxprice = maxprice - pricediff;
							maxprice = maxprice * -1.0;
						} else {
							maxprice = maxprice + pricediff;
						}
					}
				}
				marketlimitprice.meanprice = meanprice;
				marketlimitprice.maxprice = maxprice;
				marketlimitprice.minprice = minprice;
				debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice + " maxlimprice " + maxprice);
				return marketlimitprice;
			}
		} else { // this means we have predicted prices

			//TODO: should be able to extract in a better way the predicted clearing-price for a given
            // hour and a given number of hours ahead. Likely that we need the prediction for a particular hour, that is the prediction that
            // was computed one hour before.
			double predictedClearingPriceDbl = pcp.predictedClearingPricePerAuction[hour][remainingtries];
			// we assume mean here
			debugLog.info("Calling getPredictedClearingPrice with hour " + hour);
			MarketLimitPrice marketlimitprice = new MarketLimitPrice();
			// Arguments 0, 1 and 2 are read as min, mean and max.
			minprice = pcp.getPredictedClearingPrice(hour, 0);
			meanprice = pcp.getPredictedClearingPrice(hour, 1);
			maxprice = pcp.getPredictedClearingPrice(hour, 2);
			double divisor = 0.25; //should make dependent on stddevBalancingMWh
			// fixed percentage of the gap between max and mean price
			pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;

			if (meanprice == 0.0) {
				MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
				return marketLimitPrice;
			} else {
				// Here the single per-auction prediction replaces all three prices. The pcp min,
				// mean and max only feed pricediff and the zero check.
				if (amountNeeded > 0) {
					// we place buy orders
					if (predictedClearingPriceDbl > 0) {
						// since we have high and low (t-x hours)
						meanprice = predictedClearingPriceDbl - pricediff;
						meanprice = meanprice * -1.0;
					}
					else {
						//increase the price
						meanprice = predictedClearingPriceDbl + pricediff; // ie an increase in what we can accept
					}
					if (predictedClearingPriceDbl > 0) {
						maxprice = predictedClearingPriceDbl + pricediff;
						maxprice = maxprice * -1.0;
					} else {
						maxprice = predictedClearingPriceDbl - pricediff;
					}
					if (predictedClearingPriceDbl > 0) {
						minprice = predictedClearingPriceDbl - pricediff;
						minprice = minprice * -1.0;
					} else {
						minprice = predictedClearingPriceDbl + pricediff;
					}
				} else {
					if (predictedClearingPriceDbl < 0) { // placing sell bids
						meanprice = predictedClearingPriceDbl - pricediff; // check will it be -tive
						meanprice = meanprice * -1.0;
						minprice = meanprice;
					} else {
						meanprice = predictedClearingPriceDbl + pricediff;
						minprice = meanprice;
					}
					if (predictedClearingPriceDbl < 0) {
						maxprice = predictedClearingPriceDbl - pricediff;
						maxprice = maxprice * -1.0;
					} else {
						maxprice = predictedClearingPriceDbl + pricediff;
					}
				}
			}
			marketlimitprice.meanprice = meanprice;
			marketlimitprice.maxprice = maxprice;
			marketlimitprice.minprice = minprice;
			debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice + " maxlimprice " + maxprice);
			return marketlimitprice;
		}
	}
}
