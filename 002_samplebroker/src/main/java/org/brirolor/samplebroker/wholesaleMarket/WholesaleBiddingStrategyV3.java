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

/**
 * Wholesale strategy that bids for each open timeslot. Order prices come from predicted or
 * historical clearing prices, and large needs are split into three orders.
 */
public class WholesaleBiddingStrategyV3 extends AbstractWholeSaleBiddingStrategy {

	//Minimum wholesale order (quantity) (MWh)
	private double minMWh = 0.001;

	/**
	 * Compared against a third of the net need, so needs up to 6 MWh in either direction go out as
	 * one order and larger ones as three.
	 */
	private double minLimitMWH = 2.0;

	private int startTimeSlot = 0;

	private boolean steadyInitialized = false;

	/**
	 * Indexed by weekday (0-6), hour of day (0-23) and remaining tries (0-23), in the order get()
	 * reads them.
	 */
	private double[][][] steadyConsumptions = new double[7][24][24];
	private double steadySoomthing =0.8 ;

	@Autowired
	private BrokerContext broker; 

	@Autowired
	private CustomerPrediction customerPrediction;

	private static Logger debugLog = LogManager.getLogger("debugLogger");

	@Override
	public String version()
	{
		return "Wholesale Bidding Strategy v3";
	}

	/**
	 * All three indices must be within the table sizes; nothing here clamps them.
	 */
	public double get(int weekDay,int dayHour,int remainingtries)
	{
		return steadyConsumptions[weekDay][dayHour][remainingtries];
	}

	/**
	 * Returns the auction indices whose predicted price for this hour lies between the lowest
	 * price and a limit one fifth of the way from the lowest to the average. Example: lowest 10
	 * and average 35 give a limit of 15, so auctions priced 10 to 15 are returned.
	 */
	public ArrayList<Integer> getMinTimeslots(PredictedClearingPrice pcp,int DayHour)
	{
		ArrayList<Integer> timeslots = new ArrayList<Integer>();

		int NumberofAuction = 24;
		int minTimeslots =-1;
		double minPrice = Integer.MAX_VALUE;
		double avgPrice = 0;
		double avgCount =0;
		for (int i = 0; i<NumberofAuction;i++)
		{
			// The minimum is taken over all 24 prices, including zero and negative ones.
			if (minPrice > pcp.predictedClearingPricePerAuction[DayHour][i])
			 {
				minPrice = pcp.predictedClearingPricePerAuction[DayHour][i];	
			 }
			// Only positive prices count toward the average.
			if (pcp.predictedClearingPricePerAuction[DayHour][i] > 0) 
			 {
				avgCount++;
				avgPrice += pcp.predictedClearingPricePerAuction[DayHour][i];
			 }
		}
		avgPrice  = avgPrice/avgCount;

		double limitprice = ((avgPrice - minPrice)/5) +minPrice;
		for (int i = 0; i<NumberofAuction;i++)
		{
			if ((minPrice<=pcp.predictedClearingPricePerAuction[DayHour][i]) && ((limitprice>=pcp.predictedClearingPricePerAuction[DayHour][i])))
			 {
				timeslots.add(new Integer(i));	
			 }
		}
		return timeslots;		
	}

	/**
	 * Fills the dayHour row for all seven weekdays from the prediction stored under weekDay, one
	 * value per remaining-tries index.
	 */
	public void setSteadyConsumption(int weekDay,int dayHour)
	{
		PredictedClearingPrice predictedClearingPrice = marketClearingPricePrediction.get((weekDay));
		if (predictedClearingPrice == null)
		{
			return;
		}
		for (int i = 0; i < 7; i++)
		{
			ArrayList<Integer> minTimeslot = getMinTimeslots(predictedClearingPrice,dayHour);
			for (int k =0; k < 24; k++)
			{
				steadySoomthing = 0.1;
				for(int minSlot: minTimeslot)
				{
					if(minSlot==k)
					{
						steadySoomthing = 1.0;
						break;
					}
				}	
				steadyConsumptions[i][dayHour][k] = steadySoomthing;

			}	
		}
	}

	/**
	 * Runs 24 calls, one per hour, and each call covers all seven weekdays.
	 */
	public void iniSteadyConsumption ()
	{
		for (int i = 0;i<7;i++)
		{
			for (int j= 0;j < 24; j++)
			{
				setSteadyConsumption(i,j);//for initialization  for all dh and rt
			}
		}
	}

	@Override
	public void action (int currentTimeslot, int weekDay, int dayHour) {

		// On the first call the whole table is built; later calls rebuild only one hour row,
		// for the day count since the start.
		if (!steadyInitialized) //for initialization 
		{ 
			iniSteadyConsumption();
			steadyInitialized = true;
		}
		else
		{
			// Days elapsed since the start, e.g. 50 slots after the start gives day 2.
			weekDay = (currentTimeslot - startTimeSlot)/24;
			setSteadyConsumption(weekDay, dayHour);
		}	
	}

	@Override
	public void submitOrder (double neededKWh, Timeslot t){

		//Simulation Time slot
		int timeslot = t.getSerialNumber();
		// Remaining tries below is the target minus the current slot minus the deactivation lead:
		// target 400, current 376 and lead 1 give 23.
		int current = timeslotRepo.currentSerialNumber();
		//No of tries remaining
		int remainingTries = timeslot - current - Competition.currentCompetition().getDeactivateTimeslotsAhead();

		//Converting the energy from kWh to MWh required to be bought
		double neededMWh = neededKWh/1000.0;

		//Find out the market position from the portfolio 
		MarketPosition posn = broker.getBroker().findMarketPositionByTimeslot(timeslot);

		//Subtract what is already held for the timeslot
		if (posn != null)
		{	
			
			// The overall balance is what is already held, so this leaves the net amount still to
			// trade, e.g. a need of 5 MWh with 3 held leaves 2.
			neededMWh -= posn.getOverallBalance();
			// The modulo keeps the weekday index within the seven rows of the table.
			int weekDay =  t.dayOfWeek() % 7;
			int dayHour = t.slotInDay();		
			neededMWh = neededMWh*get(weekDay,dayHour,remainingTries);

			debugLog.info("After updating market position "+ posn.getOverallBalance() + "needed energy is " + neededMWh);
		}


		//If net needed amount of MWh is negligible, no bid is made
		//for the given time slot
		if (Math.abs(neededMWh) <= minMWh){
			debugLog.info("no power required in timeslot " + timeslot);
			return;
		}

		//Compute carefully an appropriate limit price for the timeslot 
		//that is to be bid for.
		MarketLimitPrice marketlimitprice = computeLimitPrice (timeslot, neededMWh);

		//If limit price is specified, create an order and send it to the 
		//wholesale market

		if (marketlimitprice == null || remainingTries < 1 ){
			// A fixed price of 50 is used when no price is available or no tries remain, with the
			// sign set by direction.
			Double limitPrice;
			//Place a buy or sell limit order based on the sign of neededMWh
			//Buy orders carry a negative limit price, sell orders a positive one
			if (neededMWh > 0){
				//Create a buy limit order
				limitPrice = -50.00;
			}
			else {
				//Create a sell limit order
				limitPrice = +50.00; 
			}
			Order order = new Order (broker.getBroker(), timeslot, neededMWh, limitPrice);
			broker.sendMessage(order);

		}
		else if(Math.abs(neededMWh/3) <= minLimitMWH)
		{
			// A zero mean means no usable price was derived, so the fixed price is used instead.
			if (marketlimitprice.meanprice == 0) 
			{
				Double limitPrice;
				//Place a buy or sell limit order based on the sign of neededMWh
				//Buy orders carry a negative limit price, sell orders a positive one
				if (neededMWh > 0){
					//Create a buy limit order
					limitPrice = -50.00;
				}
				else {
					//Create a sell limit order
					limitPrice = +50.00; 
				}
				Order order = new Order (broker.getBroker(), timeslot, neededMWh, limitPrice);
				broker.sendMessage(order);

			} 
			else {
				Double limitPrice = marketlimitprice.meanprice;

				Order order = new Order (broker.getBroker(), timeslot, neededMWh, limitPrice);
				broker.sendMessage(order);
			}				
		}
		else{
			//Larger amounts are split into three orders at the max, mean and min limit prices
			neededMWh = neededMWh/3;
			// Each of the three orders carries a third of the net need, e.g. 9 MWh becomes three
			// orders of 3 MWh.
			Double limitPrice;

			// Each third falls back to its own fixed price when its derived price is zero: 50, 40
			// and 30 for buys at max, mean and min, and 50 for every sell.
			if (marketlimitprice.maxprice == 0) 
			{
				Double limitPrice1;

				if (neededMWh > 0){
					//Create a buy limit order
					limitPrice1 = -50.00;
				}
				else {
					//Create a sell limit order
					limitPrice1 = +50.00; 
				}
				Order order = new Order (broker.getBroker(), timeslot, neededMWh, limitPrice1);
				broker.sendMessage(order);

			} 
			else {
				limitPrice = marketlimitprice.maxprice;
				Order order = new Order (broker.getBroker(), timeslot, neededMWh, limitPrice);
				broker.sendMessage(order);
			}		

			if (marketlimitprice.meanprice == 0) 
			{

				if (neededMWh > 0){
					//Create a buy limit order
					limitPrice = -40.00;
				}
				else {
					//Create a sell limit order
					limitPrice = +50.00; 
				}
				Order order = new Order (broker.getBroker(), timeslot, neededMWh, limitPrice);
				broker.sendMessage(order);

			} 
			else {
				limitPrice = marketlimitprice.meanprice;
				Order order = new Order (broker.getBroker(), timeslot, neededMWh, limitPrice);
				broker.sendMessage(order);
			}

			if (marketlimitprice.minprice == 0) 
			{
				if (neededMWh > 0){
					//Create a buy limit order
					limitPrice = -30.00;
				}
				else {
					//Create a sell limit order
					limitPrice = +50.00; 
				}
				Order order = new Order (broker.getBroker(), timeslot, neededMWh, limitPrice);
				broker.sendMessage(order);

			} 
			else {
				limitPrice = marketlimitprice.minprice;

				Order order = new Order (broker.getBroker(), timeslot, neededMWh, limitPrice);
				broker.sendMessage(order);
			}
		}	
	}	


	//Compute the appropriate limit price based on the needed amount
	//and the market predication
	private MarketLimitPrice computeLimitPrice (int timeslot, double amountNeeded)
	{

		debugLog.debug("In computeLimitPrice : amount needed " + amountNeeded + ", timeslot " + timeslot);
		//Get the predicted market price for this timeslot
		double meanprice = 0, maxprice = 0,minprice = 0, pricediff = 0;

		// startTimeSlot is never reassigned in this class, so this equals the timeslot serial
		// number.
		int simtimeslot = timeslot - startTimeSlot; 

		debugLog.info("Simulation slot " + simtimeslot);

		// Day and hour of the target slot, e.g. slot 50 gives day 2, hour 2.
		int days = (int) simtimeslot/24;//Get day for the given timeslot
		int hour = simtimeslot%24;//Get hour for the given timeslot			

		//The prediction may be null; then past clearing prices are analysed to 
		//determine the limit price
		PredictedClearingPrice pcp = marketClearingPricePrediction.get(days);
		MarketClearingPrice marketClearingPrice = marketClearingPriceHistory.get(days);

		// The prediction takes priority, and history is used only when no prediction exists for
		// that day.
		if (pcp == null) {

			if (marketClearingPrice == null)
			{
				// With neither source, an empty MarketLimitPrice is returned rather than null.
				MarketLimitPrice marketLimitPrice = new MarketLimitPrice();

				return marketLimitPrice;
			}
			debugLog.info("Calling getMarketLimitPriceFromHistory with hour " + hour);
			MarketLimitPrice marketlimitprice = marketClearingPrice.getMarketLimitPriceFromHistory(hour);

			meanprice = marketlimitprice.meanprice;
			maxprice = marketlimitprice.maxprice;
			minprice = marketlimitprice.minprice;

			double divisor = 0.25;//Scaling factor for the price variations
			// The offset is a quarter of the gap between the max and mean magnitudes, e.g. max 40
			// and mean 30 give 2.5.
			pricediff = (Math.abs(maxprice) - Math.abs(meanprice))* divisor; 

			// An empty result here makes the caller fall back to fixed prices.
			if (meanprice == 0) 
			{
				MarketLimitPrice marketLimitPrice = new MarketLimitPrice();

				return marketLimitPrice;
			}

			// Buy prices end up negative: mean 30, max 40 and min 20 with an offset of 2.5 give
			// -27.5, -42.5 and -17.5, so the max order is the most willing to pay.
			if (amountNeeded > 0)
			{
				if (meanprice > 0)
				{
					meanprice = meanprice - pricediff;
					meanprice *= -1;
				}
				else
				{
					meanprice = meanprice + pricediff;
				}
				if (maxprice > 0)
				{
					maxprice = maxprice + pricediff;
					maxprice *= -1;
				}
				else
				{
					maxprice = maxprice - pricediff;
				}
				if (minprice > 0)
				{
					minprice = minprice -pricediff;
					minprice *= -1;
				}
				else
				{
					minprice = minprice + pricediff;
				}
			}
			else
			{
				// For sells the results are positive and min is set equal to mean: mean 30 gives
				// 32.5 for both, and max 40 gives 42.5.
				if (meanprice < 0)
				{
					meanprice = meanprice - pricediff;
					meanprice *= -1;
					minprice = meanprice;
				}
				else
				{
					meanprice = meanprice + pricediff;
					minprice = meanprice;
				}
				if (maxprice < 0)
				{
					maxprice = maxprice - pricediff;
					maxprice *= -1;
				}
				else
				{
					maxprice = maxprice + pricediff;
				}

			}
			// The results are written back into the object returned from history.
			marketlimitprice.meanprice = meanprice;
			marketlimitprice.maxprice = maxprice;
			marketlimitprice.minprice = minprice;

			debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice + " maxlimprice " + maxprice);

			return marketlimitprice;

		}
		else
		{
			debugLog.info("Calling getPredictedClearingPrice with hour " + hour);
			MarketLimitPrice marketlimitprice = new MarketLimitPrice();
			// Indices 0, 1 and 2 are read as the min, mean and max predictions for the hour.
			minprice = pcp.getPredictedClearingPrice(hour,0);
			meanprice = pcp.getPredictedClearingPrice(hour,1);
			maxprice = pcp.getPredictedClearingPrice(hour,2);



			double divisor = 0.25;//Scaling factor for the price variations
			pricediff = (Math.abs(maxprice) - Math.abs(meanprice))* divisor;

			if (meanprice == 0) 
			{
				MarketLimitPrice marketLimitPrice = new MarketLimitPrice();

				return marketLimitPrice;
			}

			if (amountNeeded > 0)
			{
				if (meanprice > 0)
				{
					meanprice = meanprice - pricediff;
					meanprice *= -1;
				}
				else
				{
					meanprice = meanprice + pricediff;
				}
				if (maxprice > 0)
				{
					maxprice = maxprice + pricediff;
					maxprice *= -1;
				}
				else
				{
					maxprice = maxprice - pricediff;
				}
				if (minprice > 0)
				{
					minprice = minprice - pricediff;
					minprice *= -1;
				}
				else
				{
					minprice = minprice + pricediff;
				}
			}
			else
			{
				if (meanprice < 0)
				{
					meanprice = meanprice - pricediff;
					meanprice *= -1;
					minprice = meanprice;
				}
				else
				{
					meanprice = meanprice + pricediff;
					minprice = meanprice;
				}
				if (maxprice < 0)
				{
					maxprice = maxprice - pricediff;
					maxprice *= -1;
				}
				else
				{
					maxprice = maxprice + pricediff;
				}

			}
			marketlimitprice.meanprice = meanprice;
			marketlimitprice.maxprice = maxprice;
			marketlimitprice.minprice = minprice;


			debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice + " maxlimprice " + maxprice);

			return marketlimitprice; 
			//Limit price returned from here will be +ve or -ve
			//based on whether it is for selling or buying 


		}
	}

}
