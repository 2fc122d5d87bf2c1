package org.brirolor.samplebroker.wholesaleMarket;

import java.util.ArrayList;
import java.util.List;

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
 * Bids like the noise-based strategy, but raises the price by an offset after a failed previous
 * auction and adds a 1% margin. A surplus is never offered.
 */
public class WholesaleBiddingStrategyZIP extends AbstractWholeSaleBiddingStrategy {

	/**
	 * Price offset per remaining-tries count. It is shared by every target timeslot with that many
	 * tries left.
	 */
	public double [] offSet = new double[24];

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
		return "Wholesale Bidding Strategy ZIP";
	}

    /**
     * Negative indices, or tries outside 0..23, return 0. A weekday above 7 or an hour above 23
     * still throws.
     */
    public double get(int weekDay, int dayHour,int remainingtries) {
        if (weekDay < 0 || dayHour < 0||remainingtries<0||remainingtries>23) {
            System.out.println("Array Index out of bound error handled in wholesale bidding, weekdays"+weekDay+" hours "+dayHour+" remaining tries "+remainingtries);
            return 0;
        }
        return steadyConsumptions[weekDay][dayHour][remainingtries];
    }

    /**
     * Returns the auction indices priced within the lowest fifth of the band from the minimum to
     * the average positive price. Without a prediction, a fixed list is added on every pass, so it
     * holds duplicates.
     */
    public ArrayList<Integer> getMinTimeslots(PredictedClearingPrice pcp,int DayHour){
        ArrayList<Integer> timeslots = new ArrayList();
        int NumberofAuction= 24;
        int minTimeslots = -1;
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
        // Example: a minimum of 10 and an average of 50 give a limit of 18.
        double limitprice = (avgPrice-minPrice)/5 + minPrice;  //20% of min price to avg price
        for(int i=0;i<NumberofAuction;i++){
            if(pcp!=null) {
                // The average is never below the minimum, so the cheapest auction always
                // qualifies.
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

	@Override
	public void updateSuccessfulTrans(int timeslotIndex, boolean successful) {
		// Stores the outcome at the given index. submitOrder reads index remainingTries + 1 as the
		// auction before.
		prevBidPassed[timeslotIndex] = successful;
	}
    /**
     * Sets weight 1 for cheap auctions and for index 0, and 0.5 otherwise. The day comes from the
     * current timeslot.
     */
    public void setSteadyConsumption(int weekDay,int dayHour){
        // May do do consumptions forecasting here if needed
        int currenttimeslotindex = wholesaleCurrentTimeslot;
        int day = (currenttimeslotindex-startTimeSlot)/24; //days since the start of the simulation
        PredictedClearingPrice predictedClearingPrice = marketClearingPricePrediction.get(day);
        ArrayList<Integer> minTimeslot = getMinTimeslots(predictedClearingPrice,dayHour);
        for (int k = 0; k < 24; k++) {
            for (int minSlot :minTimeslot) {
                if (minSlot == k) {
                    steadySoomthing = 1;
                    break;
                } else {
                    steadySoomthing = 0.5;
                }
            }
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
            setSteadyConsumption(weekDay,dayHour); //pass in the current weekday and dayhours
        }
	}

	@Override
	public void submitOrder(double neededKWh, Timeslot t, int currentTimeslotIndex, List<Timeslot> enabledTimeslots) {

        int timeslot = t.getSerialNumber();
        int current = timeslotRepo.currentSerialNumber();
        // Example: target 400, current 380 and deactivation 1 give 19. The clamped value indexes
        // the tables, while hourAhead keeps the raw value for the predictor.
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
        // The hour comes from the current slot, while weekDay comes from the target slot.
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
        Double limitPrice = Math.abs(pricepredictor.getPrice(current, hourAhead));

        //Adding the algorithm of ZIP
        //the offset starts at 0 when 23 tries remain
        //a failed previous bid raises it by 10% of the predicted price, a passed one keeps it


        if(remainingTries==23){
            // Twenty-three tries left marks the first auction for the slot. The offset restarts at
            // 0, the flag is cleared, and no offset is added.
            offSet[remainingTries] = 0.0;
            prevBidPassed[remainingTries] = false;
        }else {
            // remainingTries is below 23 here, so index remainingTries + 1 stays in range.
            if (prevBidPassed[remainingTries + 1] == false) { // increase the offset as previous trade failed
                // Example: a predicted price of 40 after a failed auction adds 4 to the inherited
                // offset. Two failures in a row at that price give 8.
                offSet[remainingTries] = offSet[remainingTries + 1] + limitPrice*0.1;
                System.out.println("Offset increases because previous bid failed" + remainingTries);
            } else {
                offSet[remainingTries] = offSet[remainingTries + 1];
                System.out.println("Offset same because previous bid passed"+ remainingTries);
            }
            // The offset is added before the sign flip, so a larger offset makes a buy price more
            // negative, meaning a higher payment.
            limitPrice +=  offSet[remainingTries];
        }


        // A positive quantity is a buy and carries a negative limit price.
        limitPrice = neededMWh < 0 ? (limitPrice) : (-limitPrice);

        //Broker profit margin calculation
        double profitmargin = limitPrice*0.01;

        if (neededMWh > 0.0) {
           //place bid with the limit price
            Broker b = broker.getBroker();
            // The margin is 1% of the signed price, so -44 becomes -44.44. Only buys reach this
            // point.
            Order order = new Order(b, timeslot, neededMWh, (limitPrice + profitmargin));
            broker.sendMessage(order);
            System.out.println("ZIP Submitting: [" + limitPrice + " $ + " + profitmargin + " $, " + neededMWh + " MWh]");
        }

	}

	/*************** private functions not used ************************/
	// Computes initial limit price when we submit orders that are divided across three different prices
	private MarketLimitPrice computeLimitPrice(int timeslot, double amountNeeded, int remainingtries) {
		// The actual target price
		debugLog.debug("In computeLimitPrice : amount needed " + amountNeeded + ", timeslot " + timeslot);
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
				double divisor = 0.25; //should make dependent on stddevBalancingMWh
				// fixed percentage of the gap between max and mean price
				pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;

				if (meanprice == 0.0) {
					MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
					return marketLimitPrice;
				} else {
					if (amountNeeded > 0) {
						// we place buy orders
						if (meanprice > 0) {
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
