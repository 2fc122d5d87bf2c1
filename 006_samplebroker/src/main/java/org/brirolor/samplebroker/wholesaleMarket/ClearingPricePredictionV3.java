/*
 * Runs two clearing-price predictors on each timeslot and keeps each in its own inherited map
 * keyed by day. A Weka classifier, read from a model file in the constructor, fills
 * marketClearingPricePrediction for forecast offsets 0 to 23. Each hourly price goes under today
 * or tomorrow, and tomorrow's record is then copied over the following week. A baseline fills
 * marketClearingPricePredictionV0 from recorded prices: once per day, guarded by the inherited
 * flagdays array, it builds a prediction seven days ahead. On weekday values below 6, it also
 * blends today's actual prices into the next days. predictOneWeek calls the baseline first, then
 * the classifier steps. At each day boundary it scores only the classifier map.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.apache.log4j.Logger;

import weka.classifiers.Classifier;
import weka.core.Instance;

public class ClearingPricePredictionV3 extends AbstractClearingPricePrediction
{
	private static Logger debugLog = Logger.getLogger("debugLogger");
	private static Logger debugErrorLogger = Logger.getLogger("debugErrorLogger");
	/**
	 * Typed as the general Weka Classifier, so any classifier serialized into the model file is
	 * accepted; only classifyInstance is called.
	 */
	private Classifier classifier;
	
	/**
	 * Sets the version tag that names the error CSV files, then loads the model.
	 */
	public ClearingPricePredictionV3(){
		version = "multilayerPerceptron_withV0";
		System.out.println("Inside multilayerPerceptron_withV0 COnstructor!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		try{
			// The model path is relative to the working directory. If loading fails, the field
			// stays null and every classification fails, so no prediction is stored.
			try (ObjectInputStream modelIn = new ObjectInputStream(new FileInputStream("multilayerPerceptron_ver3_66Training.model"))) {
				classifier = (Classifier)modelIn.readObject();
			}
			System.out.println("\n\nModel loaded successfully!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n\n");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
		}
		
	}

	
	@Override
	public String version()
	{
		return version;
	}

	
	@Override
	public void predictOneWeek(int simtimeslot)
	{
		/* Predict for both options */
		int today = simtimeslot/24;
		// Runs on every slot, before the classifier, so the baseline map advances even on slots
		// where the classifier predicts nothing.
		baselinePrediction(simtimeslot);
		
		// Slots 0 and 1 use only the baseline. Slot 2 seeds the classifier's first week, and later
		// slots refresh today and tomorrow.
		if(simtimeslot == 2)
		{
			/*
			 * if simtimeslot 2, predict the coming hours and seed days 0 to 7
			 */
			MarketClearingPrice dayOneMarketClearingPrice = marketClearingPriceHistory.get(0);
			if(dayOneMarketClearingPrice == null){
				System.out.println("\n\nmarketClearingPrice is null\n\n");
			}
			PredictedClearingPrice predictday1;
			int weatherForecastHour;
			/*
			 * Predict first day based on training value
			 */
			for(weatherForecastHour=0; weatherForecastHour<=23; weatherForecastHour++)
			{
				// Offset 0 is the current slot's hour. At slot 2, offsets 0 to 21 land on day 0
				// and offsets 22 and 23 land on day 1.
				setPredictedMarketClearingPriceV2(simtimeslot, weatherForecastHour);
			}
			// Read after the loop so the copies into days 0 to 7 include the hours just filed. If
			// nothing was filed, an empty record is copied.
			predictday1	= marketClearingPricePrediction.get(today);
			if(predictday1 == null)
				predictday1 = new PredictedClearingPrice();
			/*
			 * Predict next seven days from first predicted day
			 */ 
			for(int i=0; i<8; i++)
			{
				PredictedClearingPrice temp = new PredictedClearingPrice(predictday1);
				marketClearingPricePrediction.put(i, temp);
			}
			debugLog.info("\n\nInitialize 0~7 day prediction after 361 time slot completion\n\n");
			for(int i=0; i<8; i++)
			{
				debugLog.info("Printing prediction for day "+i);
				marketClearingPricePrediction.get(i).printMarketClearingPrices();
			}
			
		}else if(simtimeslot >= 3){
			
			/*
			 * if simtimeslot >=3, predict the next 24 hours
			 */
			PredictedClearingPrice predictday1	= marketClearingPricePrediction.get(today);
			if(predictday1 == null)
				predictday1 = new PredictedClearingPrice();
			
			// Fetched before the loop. An existing entry is updated in place by the loop, so the
			// copies below carry the new hours.
			PredictedClearingPrice predictday2	= marketClearingPricePrediction.get(today+1);
			if(predictday2 == null)
				predictday2 = new PredictedClearingPrice();
			
			debugLog.info("\n\nCalling setPredictedMarketClearingPriceV1 >=3\n\n");
			// For slot 30 (day 1), offsets 0 to 17 target day 1 and offsets 18 to 23 target day 2.
			for(int weatherForecastHour=0; weatherForecastHour<=23; weatherForecastHour++)
			{
				setPredictedMarketClearingPriceV2(simtimeslot, weatherForecastHour);
			}
			/*
			 * Copy tomorrow's prediction into the next 7 days
			 */
			for(int i=1;i<8;i++)
			{
				// Days today+1 to today+7 each get a record built from tomorrow's.
				PredictedClearingPrice temp = new PredictedClearingPrice(predictday2);
				marketClearingPricePrediction.put(today+i, temp);
			}
			
			
		}
		
		// At slots 24, 48 and so on, the day just ended is scored; e.g. slot 48 scores day 1.
		if(simtimeslot != 0 && simtimeslot % 24 == 0 && today>0)
		{
			debugLog.info("\n Printing error rates \n");
			debugErrorLogger.info("\n\nErrorAnalysis day : "+(today-1));
            calculateError(today-1);
		}
	}
	
	/**
	 * nextday is the day of the following slot, so the daily step fires on the last slot of a day.
	 * E.g. slot 47 gives today 1 and nextday 2, and day 8 is predicted. currWeekday comes from the
	 * repository's current timeslot, not from simtimeslot.
	 */
	public void baselinePrediction(int simtimeslot)
	{
		PredictedClearingPrice p;
		int today= simtimeslot/24;
		int nextday= (simtimeslot+1)/24;
		int currWeekday = timeslotRepo.currentTimeslot().dayOfWeek();
		
		debugLog.info("\n\nInside Prediction Module : SimTimeSlot "+simtimeslot+"\n\n");
		// At slot 3, day 0's recorded prices seed days 0 to 7 of the baseline. If they are
		// missing, the method returns and nothing is seeded.
		if(simtimeslot == 3)
		{
			
			MarketClearingPrice todaymarketclearingprice = marketClearingPriceHistory.get(0);
			debugLog.info("\n\nPrinting Market Clearing Prices for 0 day\n\n");
			if(todaymarketclearingprice == null){
				debugLog.info("\n\nmarketClearingPrice is null\n\n");
				return;
			}
			todaymarketclearingprice.printMarketClearingPrices();
			p = new PredictedClearingPrice();
			// Nulls are passed because no earlier or future baseline prediction exists yet.
			p.setPredictedMarketClearingPrice(todaymarketclearingprice, null, null);
			for(int i=0; i<8; i++)
			{
				PredictedClearingPrice temp = new PredictedClearingPrice(p);
				marketClearingPricePredictionV0.put(i, temp);
			}
			debugLog.info("\n\nInitialize 0~7 day prediction after 361 time slot completion\n\n");
			for(int i=0; i<8; i++)
			{
				debugLog.info("Printing prediction for day "+i);
				marketClearingPricePredictionV0.get(i).printMarketClearingPrices();
			}
		}
		else if(nextday > 1 && flagdays[nextday]==false){	//runs once per day, flagged through flagdays
			MarketClearingPrice todaymarketclearingprice = marketClearingPriceHistory.get(today);
			todaymarketclearingprice.printMarketClearingPrices();
			// From nextday 9 (first at slot 215, today 8), the record from day today-7 is also
			// read and passed to getAverageClearingPrice with today's.
			if(nextday > 8)
			{
				MarketClearingPrice sevendayagomarketclearingprice = marketClearingPriceHistory.get(today-7);
				sevendayagomarketclearingprice.printMarketClearingPrices();
				todaymarketclearingprice.getAverageClearingPrice(sevendayagomarketclearingprice);
			}
			PredictedClearingPrice yesterdayprediction = marketClearingPricePredictionV0.get(today-1);
			PredictedClearingPrice futureonedayshortprediction = marketClearingPricePredictionV0.get(today+6);
			
			// If day today+6 has no prediction yet, yesterday's prediction object itself is stored
			// there and used.
			if(futureonedayshortprediction == null)
			{
				futureonedayshortprediction = marketClearingPricePredictionV0.get(today-1);
				marketClearingPricePredictionV0.put(today+6, futureonedayshortprediction);	//copying yesterday's value as 6th day future prediction
			}
			
			p = new PredictedClearingPrice();
			// Day today+7 is built from today's actual prices, yesterday's prediction and the one
			// held for today+6.
			p.setPredictedMarketClearingPrice(todaymarketclearingprice, yesterdayprediction, futureonedayshortprediction);
			marketClearingPricePredictionV0.put(today + 7, p);
			debugLog.info("Added prediction for day number "+(today+7));
			p.printMarketClearingPrices();
			
			// Slots 47 to 70 all share nextday 2, so after this line the rest of them skip the
			// branch.
			flagdays[nextday] = true;
			
			// Only weekday values below 6 adjust the following days, and the number adjusted is 5
			// minus the weekday.
			if(currWeekday < 6)
			{	
				PredictedClearingPrice todayspredictedprice = marketClearingPricePredictionV0.get(today);
				updateNextSixdayPrediction(todaymarketclearingprice, todayspredictedprice, today, currWeekday);
			}
		}
		// Day 1 never runs the daily branch. Its flag is set at slot 23, the first slot whose
		// nextday is 1.
		if(nextday == 1 && flagdays[nextday] == false)
			flagdays[nextday] = true;
	}
	
	/**
	 * Blends today's outcome into the baseline for the next 5 - weekday days, changing their
	 * hourly min, mean and max in place. Per hour, a target mixes 70% of today's actual price with
	 * 30% of today's prediction. Each later day then keeps 70% of its value and takes 30% of that
	 * target. E.g. actual mean 40 and predicted 30 give 37, so a later day at 50 becomes 35 + 11.1
	 * = 46.1.
	 */
	public void updateNextSixdayPrediction(MarketClearingPrice todaymarketclearingprice, PredictedClearingPrice todayspredictedprice, int currentday, int weekday)
	{
		double[][] pricediff = new double[24][3];
		double[] predictedPrice = new double[3];
		// E.g. weekday 2 updates days currentday+1 to currentday+3; weekday 5 updates none.
		int updatedays = 5-weekday;
		
		String strMin = "";
		String strMean = "";
		String strMax = "";
		
		for(int i=0;i<24;i++)
		{
			// tpp holds today's predicted min, mean and max for hour i, in that order.
			double tpp[] = todayspredictedprice.getPredictedClearingPrice(i);
			pricediff[i][0] = 0.7*todaymarketclearingprice.getMarketLimitPriceFromHistory(i).minprice+0.3*tpp[0];
			pricediff[i][1] = 0.7*todaymarketclearingprice.getMarketLimitPriceFromHistory(i).meanprice+0.3*tpp[1];
			pricediff[i][2] = 0.7*todaymarketclearingprice.getMarketLimitPriceFromHistory(i).maxprice+0.3*tpp[2];
			strMin = strMin + " " + (int) pricediff[i][0];
			strMean = strMean + " " + (int) pricediff[i][1];
			strMax = strMax + " " + (int) pricediff[i][2];
		}
		
		for(int j=1;j<= updatedays;j++)	//for the remaining weekdays
		{
			
			int nextday = currentday+j;
			// Each record is taken from the map and changed in place; the put below stores the
			// same object again.
			PredictedClearingPrice pp= marketClearingPricePredictionV0.get(nextday);
			for(int i=0;i<24 ;i++)//for each hour of the day
			{
				double[] pcp = pp.getPredictedClearingPrice(i);
				predictedPrice[0] = 0.7*pcp[0]+0.3*pricediff[i][0];
				predictedPrice[1] = 0.7*pcp[1]+0.3*pricediff[i][1];
				predictedPrice[2] = 0.7*pcp[2]+0.3*pricediff[i][2];
				//update prediction here
				pp.predictedClearingPricePerHour[i][0] = predictedPrice[0];
				pp.predictedClearingPricePerHour[i][1] = predictedPrice[1];
				pp.predictedClearingPricePerHour[i][2] = predictedPrice[2];
			}
			marketClearingPricePredictionV0.put(nextday,pp);
			pp.printMarketClearingPrices();
		}
	}
	
	/**
	 * Files the price for target hour (simtimeslot + weatherForecastHour) mod 24 under today or,
	 * once that sum reaches the next multiple of 24, under tomorrow. Offset 0 always targets
	 * today's current hour. Any exception is logged and that hour is skipped.
	 */
	public void setPredictedMarketClearingPriceV2(int simtimeslot, int weatherForecastHour) {
		
		try {
			int today = simtimeslot/24;
			
			int hourAheadWeather = (weatherForecastHour + simtimeslot) % 24;
			
			double predictedclearingprice;
			predictedclearingprice = calculateClearingPriceMultilayerPerceptron(simtimeslot, weatherForecastHour);
			
			/*
			 * predicted price per auction in 0..23 format
			 */
			int hourAheadWeatherIndex = (weatherForecastHour + simtimeslot) % 24;
			
			/*
			 * store predictedclearingprice in predictedclearingprice per auction matrix.
			 * 
			 */
			double nextDayCheck = (simtimeslot + weatherForecastHour)/24;
			// The division is integer division: slot 30 with offset 20 gives 50 / 24 = 2, not
			// today (1), so day 2 gets the price.
			if(nextDayCheck == today)
			{
				PredictedClearingPrice predictday1	= marketClearingPricePrediction.get(today);
				if(predictday1 == null)
					predictday1 = new PredictedClearingPrice();
				// Rows are target hours and columns are forecast offsets.
				predictday1.predictedClearingPricePerAuction[hourAheadWeatherIndex][weatherForecastHour] = predictedclearingprice;

				/*
				 * Set predicted market clearing price per hour here 
				 */
				MarketLimitPrice mlp = predictday1.getMarketLimitPriceFromPrediction(hourAheadWeather);
				// The record's summary of the hour's per-auction row becomes that hour's min, mean
				// and max.
				predictday1.predictedClearingPricePerHour[hourAheadWeather][0]=mlp.minprice;
				predictday1.predictedClearingPricePerHour[hourAheadWeather][1]=mlp.meanprice;
				predictday1.predictedClearingPricePerHour[hourAheadWeather][2]=mlp.maxprice;
				// Needed when the record was created just above.
				marketClearingPricePrediction.put(today, predictday1);
			}else
			{
				PredictedClearingPrice predictday2	= marketClearingPricePrediction.get(today+1);
				if(predictday2 == null)
					predictday2 = new PredictedClearingPrice();
				predictday2.predictedClearingPricePerAuction[hourAheadWeatherIndex][weatherForecastHour] = predictedclearingprice;
				
				/*
				 * Set predicted market clearing price per hour here 
				 */
				MarketLimitPrice mlp = predictday2.getMarketLimitPriceFromPrediction(hourAheadWeather);
				predictday2.predictedClearingPricePerHour[hourAheadWeather][0]=mlp.minprice;
				predictday2.predictedClearingPricePerHour[hourAheadWeather][1]=mlp.meanprice;
				predictday2.predictedClearingPricePerHour[hourAheadWeather][2]=mlp.maxprice;
				marketClearingPricePrediction.put(today+1, predictday2);
			}
			
		} catch (Exception e) {
			debugLog.info("Got exception "+e.getMessage());
		}
	}
	
	/**
	 * Throws an unchecked exception whenever building the instance or classifying throws.
	 */
	public double calculateClearingPriceMultilayerPerceptron(int simtimeslot, int hourAheadWeather)
	{
		double clearingPrice = 0.0;
		try{
			Instance myIns= getTestInstance(simtimeslot,hourAheadWeather);

			// A null instance is only printed, and classification is still attempted.
			if (myIns == null)
				System.out.println("*****************My Ins Null : ");
			
			clearingPrice = classifier.classifyInstance(myIns);
			System.out.println("!!!!!!!!!!!!!!!!!!!!!Predicted clearing price : "+clearingPrice);

		}
		catch (Exception e){
			e.printStackTrace();  
			System.out.println("Error :"+e.toString());
			throw new RuntimeException(e);
		}
		return clearingPrice;
	}

	
	/**
	 * Scores only the classifier map; the baseline map is never compared here.
	 */
	public void calculateError(int day)
	{
		PredictedClearingPrice predictedprice = marketClearingPricePrediction.get(day);
		MarketClearingPrice actualprice = marketClearingPriceHistory.get(day);
		ErrorCalculation calculateError = new ErrorCalculation();
		String filename = version+"_"+currentLogTime;
		calculateError.calculateError(day, filename, actualprice, predictedprice);
	}
}
