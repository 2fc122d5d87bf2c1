/*
 * Predicts clearing prices hour by hour with a multilayer perceptron, which the constructor reads
 * from a model file with an ObjectInputStream. The predictions are kept in the inherited
 * marketClearingPricePrediction map, keyed by day number. predictOneWeek runs once per timeslot.
 * From slot 2 on, it has setPredictedMarketClearingPriceV2 classify one instance per forecast
 * offset and file the price under today or tomorrow. It then copies one day's record forward to
 * cover the coming week. At slots 24, 48 and so on, calculateError scores the day just ended
 * against marketClearingPriceHistory and appends the results to CSV files through
 * ErrorCalculation.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.apache.log4j.Logger;

import weka.classifiers.functions.MultilayerPerceptron;
import weka.core.Instance;

public class ClearingPricePredictionV2 extends AbstractClearingPricePrediction
{
	
	private static Logger debugLog = Logger.getLogger("debugLogger");
	private static Logger debugErrorLogger = Logger.getLogger("debugErrorLogger");
	/**
	 * Set only by the constructor and used by calculateClearingPriceMultilayerPerceptron for every
	 * hourly price.
	 */
	private MultilayerPerceptron multilayerPerceptron;
	
	/**
	 * Sets the version tag first, because calculateError later uses it to name the error CSV
	 * files; then loads the model.
	 */
	public ClearingPricePredictionV2(){
		version = "PP2_Multilayer_perceptron";
		System.out.println("Inside ClearingPricePredictionV2 COnstructor!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		try{
			// The model path is relative to the working directory. If loading fails, the exception
			// is only printed and the field stays null, so every later classification throws.
			try (FileInputStream fileIn = new FileInputStream("multilayerPerceptron_ver3_66Training.model");
					ObjectInputStream objectIn = new ObjectInputStream(fileIn)) {
				multilayerPerceptron = (MultilayerPerceptron)objectIn.readObject();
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
		// Day number by integer division, e.g. slot 50 gives day 2.
		int today = simtimeslot/24;

		// Slots 0 and 1 predict nothing. Slot 2 predicts the first hours and seeds the whole first
		// week, and every later slot refreshes today and tomorrow.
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
			for(weatherForecastHour=1; weatherForecastHour<=24; weatherForecastHour++)
			{
				// Offsets 1 to 24 reach from the next hour to the same hour one day on. At slot 2,
				// offsets 1 to 21 land on day 0 and offsets 22 to 24 land on day 1.
				setPredictedMarketClearingPriceV2(simtimeslot, weatherForecastHour);
			}
			// Read after the loop so the copies include the hours just filed into day 0. If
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
				// Days 0 to 7 are replaced, including day 1 whose late hours the loop just filed,
				// so the first week repeats day 0's record.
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
			
			// Fetched before the loop. When tomorrow's entry already exists, the loop updates that
			// same object in place, so the copies below carry the new hours.
			PredictedClearingPrice predictday2	= marketClearingPricePrediction.get(today+1);
			if(predictday2 == null)
				predictday2 = new PredictedClearingPrice();
			
			debugLog.info("\n\nCalling setPredictedMarketClearingPriceV1 >=3\n\n");
			// For slot 30 (day 1), offsets up to 17 target hours of day 1, and offsets 18 and
			// above target day 2.
			for(int weatherForecastHour=1; weatherForecastHour<=24; weatherForecastHour++)
			{
				setPredictedMarketClearingPriceV2(simtimeslot, weatherForecastHour);
			}
			/*
			 * Copy tomorrow's prediction into the next 7 days
			 */
			for(int i=1;i<8;i++)
			{
				// Days today+1 through today+7 all receive copies of tomorrow's record. Today's
				// record stays as the loop left it.
				PredictedClearingPrice temp = new PredictedClearingPrice(predictday2);
				marketClearingPricePrediction.put(today+i, temp);
			}
			
			
		}
		
		// Scores the day that just ended, e.g. slot 48 scores day 1.
		if(simtimeslot != 0 && simtimeslot % 24 == 0 && today>0)
		{
			debugLog.info("\n Printing error rates \n");
			debugErrorLogger.info("\n\nErrorAnalysis day : "+(today-1));
            calculateError(today-1);
		}
	}
	
	/**
	 * Predicts one price for target hour (simtimeslot + weatherForecastHour) mod 24 and files it
	 * in the record of the day that hour falls on. Any exception, including a failed
	 * classification, is only logged, and that hour is left unchanged.
	 */
	public void setPredictedMarketClearingPriceV2(int simtimeslot, int weatherForecastHour) {
		
		try {
			int today = simtimeslot/24;
			
			// E.g. slot 30 with offset 20 gives 50 mod 24 = 2.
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
			// The integer division happens before widening to double. So slot 30 with offset 20
			// gives 50 / 24 = 2, which differs from today (1), and the price goes to day 2.
			if(nextDayCheck == today)
			{
				PredictedClearingPrice predictday1	= marketClearingPricePrediction.get(today);
				if(predictday1 == null)
					predictday1 = new PredictedClearingPrice();
				// Rows are target hours and columns are forecast offsets, so each hour gathers one
				// price per offset it was predicted from.
				predictday1.predictedClearingPricePerAuction[hourAheadWeatherIndex][weatherForecastHour] = predictedclearingprice;

				/*
				 * Set predicted market clearing price per hour here 
				 */
				MarketLimitPrice mlp = predictday1.getMarketLimitPriceFromPrediction(hourAheadWeather);
				// The record's summary of this hour's per-auction row becomes the hour's min, mean
				// and max.
				predictday1.predictedClearingPricePerHour[hourAheadWeather][0]=mlp.minprice;
				predictday1.predictedClearingPricePerHour[hourAheadWeather][1]=mlp.meanprice;
				predictday1.predictedClearingPricePerHour[hourAheadWeather][2]=mlp.maxprice;
				// The put is needed when the record was created just above; for an existing record
				// it stores the same object again.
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
	 * Throws IllegalStateException whenever building the instance or classifying throws, so a
	 * returned price is always a classifier result.
	 */
	public double calculateClearingPriceMultilayerPerceptron(int simtimeslot, int hourAheadWeather)
	{
		double clearingPrice = 0.0;
		try{
			Instance myIns= getTestInstance(simtimeslot,hourAheadWeather);

			// A null instance is only printed; classification is still attempted.
			if (myIns == null)
				System.out.println("*****************My Ins Null : ");
			
			clearingPrice = multilayerPerceptron.classifyInstance(myIns);
			System.out.println("!!!!!!!!!!!!!!!!!!!!!Predicted clearing price : "+clearingPrice);

		}
		catch (Exception e){
			e.printStackTrace();  
			System.out.println("Error :"+e.toString());
			throw new IllegalStateException(e);
		}
		return clearingPrice;
	}

	/**
	 * Compares the classifier's prediction for the day with its recorded prices. The file name
	 * joins version and currentLogTime.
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
