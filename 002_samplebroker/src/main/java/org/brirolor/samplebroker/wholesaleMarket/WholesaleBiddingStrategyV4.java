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
 * Same flow as the V3 strategy, except that predicted limit prices come from the prediction for
 * the target hour at the current number of remaining tries.
 */
public class WholesaleBiddingStrategyV4 extends AbstractWholeSaleBiddingStrategy {

	//Minimum wholesale order (quantity) (MWh)
	private double minMWh = 0.001;

	/**
	 * Compared against a third of the net need, so needs up to 6 MWh go out as one order and
	 * larger ones as three.
	 */
	private double minLimitMWH = 2.0;

	private int startTimeSlot = 0;

	private boolean steadyInitialized = false;

	/**
	 * Indexed by weekday (0-6), hour of day (0-23) and remaining tries (0-23).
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

	public double get(int weekDay,int dayHour,int remainingtries)
	{
		return steadyConsumptions[weekDay][dayHour][remainingtries];
	}

	/**
	 * Returns the auctions priced between the lowest price and a limit one fifth of the way to the
	 * average. Example: lowest 10 and average 35 give a limit of 15.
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
			// The minimum includes zero and negative prices, while the average uses only positive
			// ones.
			if (minPrice > pcp.predictedClearingPricePerAuction[DayHour][i])
			{
				minPrice = pcp.predictedClearingPricePerAuction[DayHour][i];	
			}
			if (pcp.predictedClearingPricePerAuction[DayHour][i] > 0) 
			{
				avgCount++;
				avgPrice += pcp.predictedClearingPricePerAuction[DayHour][i];
			}
		}
		if (avgCount > 0)
		{
			avgPrice  = avgPrice/avgCount;
		}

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
	 * Fills the dayHour row for all seven weekdays from the prediction stored under weekDay.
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
				for(int minSlot: minTimeslot)
				{
					if(minSlot==k)
					{
						steadySoomthing = 1.0;
						break;
					}
					else
						steadySoomthing = 0.1;
				}	
				steadyConsumptions[i][dayHour][k] = steadySoomthing;

			}	
		}
	}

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

		// On the first call the whole table is built; later calls rebuild one hour row only.
		if (!steadyInitialized) //for initialization 
		{ 
			iniSteadyConsumption();
			steadyInitialized = true;
		}
		else
		{
			weekDay = (currentTimeslot - startTimeSlot)/24;
			setSteadyConsumption(weekDay, dayHour);
		}	
	}

	@Override
	public void submitOrder (double neededKWh, Timeslot t){

		//Simulation Time slot
		int timeslot = t.getSerialNumber();
		// Remaining tries below is the target minus the current slot minus the deactivation lead:
		// 400, 376 and a lead of 1 give 23.
		int current = timeslotRepo.currentSerialNumber();
		//No of tries remaining
		int remainingTries = timeslot - current - Competition.currentCompetition().getDeactivateTimeslotsAhead();

		//Converting the energy from kWh to MWh required to be bought
		double neededMWh = neededKWh/1000.0;
		// The modulo keeps the weekday index within the seven rows of the table.
		int weekDay =  t.dayOfWeek() % 7;
		int dayHour = t.slotInDay();		
		//Find out the market position from the portfolio 
		MarketPosition posn = broker.getBroker().findMarketPositionByTimeslot(timeslot);

		//Subtract what is already held for the timeslot
		if (posn != null)
		{	
			// Subtracts what is already held, e.g. a need of 5 MWh with 3 held leaves 2 to trade.
			neededMWh -= posn.getOverallBalance();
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
		MarketLimitPrice marketlimitprice = computeLimitPrice (timeslot, neededMWh,remainingTries);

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
				Order order = new Order(broker.getBroker(), timeslot, neededMWh, limitPrice);
				broker.sendMessage(order);

			} 
			else {
				Double limitPrice = marketlimitprice.meanprice;

				Order order = new Order(broker.getBroker(), timeslot, neededMWh, limitPrice);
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
			// and 30 for buys, and 50 for every sell.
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

				Order order = new Order(broker.getBroker(), timeslot, neededMWh, limitPrice);
				broker.sendMessage(order);
			}
		}	
	}	


	//Compute the appropriate limit price based on the needed amount
	//and the market predication.
	private MarketLimitPrice computeLimitPrice (int timeslot, double amountNeeded,int remainingtries)
	{

		debugLog.debug("In computeLimitPrice : amount needed " + amountNeeded + ", timeslot " + timeslot);
		//Get the predicted market price for this timeslot
		double meanprice = 0, maxprice = 0,minprice = 0, pricediff = 0;

		// startTimeSlot is never reassigned in this class, so this equals the timeslot serial
		// number.
		int simtimeslot = timeslot - startTimeSlot; 

		debugLog.info("Simulation slot " + simtimeslot);

		// Slot 50 gives day 2, hour 2.
		int days = (int) simtimeslot/24;//Get day for the given timeslot
		int hour = simtimeslot%24;//Get hour for the given timeslot			

		//The prediction may be null; then past clearing prices are used.
		PredictedClearingPrice pcp = marketClearingPricePrediction.get(days);
		MarketClearingPrice marketClearingPrice = marketClearingPriceHistory.get(days);

		// History is used only when no prediction exists for that day.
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
			// A quarter of the gap between the max and mean magnitudes, e.g. max 40 and mean 30
			// give 2.5.
			pricediff = (Math.abs(maxprice) - Math.abs(meanprice))* divisor; 

			if (meanprice == 0) 
			{
				MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
				return marketLimitPrice;
			}

			// Buy prices end up negative: mean 30, max 40 and min 20 give -27.5, -42.5 and -17.5.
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
				// For sells min is set equal to mean: mean 30 gives 32.5 for both.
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

		}
		else
		{
			//Predicted clearing price for this hour at the remaining number of tries
			double predictedClearingPriceDbl = pcp.predictedClearingPricePerAuction[hour][remainingtries];
			// The lookup above needs remainingtries to be a valid auction index in that hour's
			// row.
			debugLog.info("Calling getPredictedClearingPrice with hour " + hour);
			MarketLimitPrice marketlimitprice = new MarketLimitPrice();
			// These three are used only for the offset and the zero check below, not as the base
			// of the prices.
			minprice = pcp.getPredictedClearingPrice(hour,0);
			meanprice = pcp.getPredictedClearingPrice(hour,1);
			maxprice = pcp.getPredictedClearingPrice(hour,2);


			double divisor = 0.25;//Scaling factor for the price variations
			pricediff = (Math.abs(maxprice) - Math.abs(meanprice))* divisor;

			// The zero check uses the hour's mean prediction, not the per-tries price.
			if (meanprice == 0) 
			{
				MarketLimitPrice marketLimitPrice = new MarketLimitPrice();

				return marketLimitPrice;
			}

			// For buys all three derive from one price: predicted 30 with an offset of 2.5 gives
			// -27.5 for mean and min and -32.5 for max.
			if (amountNeeded > 0)
			{
				if (predictedClearingPriceDbl > 0)
				{
					meanprice = predictedClearingPriceDbl - pricediff;
					meanprice *= -1;
				}
				else
				{
					meanprice = predictedClearingPriceDbl + pricediff;
				}
				if (predictedClearingPriceDbl > 0)
				{
					maxprice = predictedClearingPriceDbl + pricediff;
					maxprice *= -1;
				}
				else
				{						
					maxprice = predictedClearingPriceDbl - pricediff;
				}
				if (predictedClearingPriceDbl > 0)
				{
					minprice = predictedClearingPriceDbl - pricediff;
					minprice *= -1;
				}
				else
				{	
					minprice = predictedClearingPriceDbl + pricediff;
				}
			}		
			else
			{
				// For sells all three come out equal: predicted 30 gives 32.5, and predicted -30
				// also gives 32.5.
				if (predictedClearingPriceDbl < 0)
				{
					meanprice = predictedClearingPriceDbl - pricediff;
					meanprice *= -1;
					minprice = meanprice;
				}
				else
				{
					meanprice = predictedClearingPriceDbl + pricediff;
					minprice = meanprice;
				}
				if (predictedClearingPriceDbl < 0)
				{
					maxprice = predictedClearingPriceDbl - pricediff;
					maxprice *= -1;
				}
				else
				{
					maxprice = predictedClearingPriceDbl + pricediff;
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
