package org.brirolor.samplebroker.wholesaleMarket;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

import weka.classifiers.Classifier;
import weka.core.Instance;

/**
 * 
 * ClearingPricePrediction class predicts the market clearing price, and the
 * market limit price for each of the 24 auctions for each day.
 */

@Service
public class ClearingPricePredictionV3 extends AbstractClearingPricePrediction {
	private static Logger debugLog = LogManager.getLogger("debugLogger");
	private static Logger debugErrorLogger = LogManager.getLogger("debugErrorLogger");
	/**
	 * Loaded once in the constructor. If loading fails, the exception is only printed and this
	 * stays null, so every model prediction fails and none is stored.
	 */
	private Classifier classifier;
	
	
	public ClearingPricePredictionV3 ()
	{
	super();
	
	BufferedReader br = null;
	String predictorVersion = "";
	
	// the first line of this file names the serialized model to load
	try {
		br = new BufferedReader(new FileReader("activeWholesalePredictorModel.txt"));
		predictorVersion = br.readLine();
	}catch(Exception e)
	{
		System.out.println("Unable to read the model name !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		e.printStackTrace();
	}finally {
	try {
		if (br != null) {
			br.close();
		}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}	
	
	// version is both the model file path and the prefix of the error log file name.
	this.version = predictorVersion;
	try (FileInputStream fis = new FileInputStream(version);
			ObjectInputStream ois = new ObjectInputStream(fis)) {
	classifier  = (Classifier) ois.readObject();
	System.out.println("\n\nModel loaded successfully!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n\n");
	} catch (Exception e) {

	    e.printStackTrace();

	}

	}
	
	public String version()
	{
		return this.version;
	}

	
	/* This function makes 1 week ahead predictions for MCPs
	 */
	public void predictOneWeek (int simtimeslot)
	{
		
			int today = simtimeslot/24;
			
			baselinePrediction(simtimeslot);

			
			// Slot 2 seeds days 0 to 7 with the same model prediction. From slot 3 on, each slot
			// refreshes today and tomorrow, then repeats tomorrow's prediction across the
			// following week.
			if (simtimeslot == 2) {
				
				// sets the predictions for the 0-23 hour ahead auctions
				
				MarketClearingPrice dayThreemarketClearingPrice = 
						marketClearingPriceHistory.get(0);
			
				for(int i=0;i<=23;i++) {
					
					setPredictedMarketClearingPriceV2(simtimeslot, i);
				}
				
				
				
				PredictedClearingPrice predictday1 = marketClearingPricePrediction.get(today);
				
				if(predictday1 == null)
					predictday1 = new PredictedClearingPrice();
			
			// copy today's prediction to days 0 to 7
			for (int i = 0; i < 8; i++) {
				
				PredictedClearingPrice temp = new PredictedClearingPrice(predictday1);
				marketClearingPricePrediction.put(i, temp);
				
			}	
			
			debugLog.info("\n\nInitialize 0~7 day prediction after 361 time slot completion\n\n");
				for(int i=0;i<8;i++){
					debugLog.info("Printing prediction for day " + i);
					marketClearingPricePrediction.get(i).printMarketClearingPrices();
				}
				
			}else if (simtimeslot >= 3) {
				PredictedClearingPrice predictday1 = 
						  marketClearingPricePrediction.get(today);
				if(predictday1 == null)
					predictday1 = new PredictedClearingPrice();
				// Fetched before the prediction loop. When the entry already exists, the loop
				// updates this same object in place, so the copies made after it include this
				// slot's predictions.
				PredictedClearingPrice predictday2 = 
						  marketClearingPricePrediction.get(today+1);
				if(predictday2 == null)
					predictday2 = new PredictedClearingPrice();
				
				debugLog.info("\n\nCalling setPredictedMarketClearingPriceV1 >=3\n\n");
				
					for (int i = 0; i <= 23; i++) {
					setPredictedMarketClearingPriceV2(simtimeslot, i);
				}
				// copy the next day's prediction to the following 7 days
				for (int i = 1; i < 8; i++) {
					
					PredictedClearingPrice temp = new PredictedClearingPrice(predictday2);
					marketClearingPricePrediction.put(today+i, temp);
				}
				
				}
			// printing error for every day of simulation
			if (simtimeslot != 0 
					 && (simtimeslot % 24) == 0&& (today) > 0 ) {{
						// Runs on the first slot of each day and scores the day just finished. For
						// example, slot 48 gives today 2 and scores day 1.
						debugLog.info("\n Printing error rates \n");
						debugErrorLogger.info("\n\nErrorAnalysis day : "+(today - 1));
						calculateError(today - 1);
				  	   
					}
				
				}
	}
	
	
	/* Baseline prediction built from the historical
	 * market clearing prices
	 */

	public void baselinePrediction(int simtimeslot)
	{
	
		int today = simtimeslot/24;
		// nextday moves ahead one slot early: at slot 47 today is 1 but nextday is 2. So the daily
		// update below runs in the last slot of each day, and flagdays keeps it to one run per
		// day.
		int nextday = (simtimeslot + 1)/24 ;
		int currWeekday = timeslotRepo.currentTimeslot().dayOfWeek();
		debugLog.info("\n\nInside Prediction Module : SimTimeSlot " + simtimeslot +"\n\n");
		// Slot 3 seeds days 0 to 7 of the baseline from day 0's clearing prices, with no earlier
		// predictions to blend.
		if(simtimeslot == 3){
			// set predictedprice for day 0
			MarketClearingPrice todaymarketclearingprice = marketClearingPriceHistory.get(0);
			debugLog.info("\n\nPrinting Market Clearing Prices for 0 day\n\n");
			if(todaymarketclearingprice == null){
				debugLog.info("\n\nmarketClearingPrice is null\n\n");
				return;
			}
			todaymarketclearingprice.printMarketClearingPrices();
			
			PredictedClearingPrice p = new PredictedClearingPrice();
			// first time, so no prevday and so null
			p.setPredictedMarketClearingPrice(todaymarketclearingprice, null, null);
			
			// initialize prediction for days 0~7
			for(int i=0;i<8;i++){
				
				PredictedClearingPrice temp = new PredictedClearingPrice(p);
				marketClearingPricePredictionV0.put(i, temp);
			}
			debugLog.info("\n\nInitialize 0~7 day prediction after 361 time slot completion\n\n");
			for(int i=0;i<8;i++){
				debugLog.info("Printing prediction for day " + i);
				marketClearingPricePredictionV0.get(i).printMarketClearingPrices();
			}
			
		}else if (nextday > 1 && flagdays[nextday] == false)
		{
			MarketClearingPrice todaymarketclearingprice = marketClearingPriceHistory.get(today);
			todaymarketclearingprice.printMarketClearingPrices();
			// clearing price of seven days ago, once that day exists
			if(nextday > 8){
			// nextday > 8 means today is at least 8, so today-7 is at least 1.
			MarketClearingPrice sevendayagomarketclearingprice = marketClearingPriceHistory.get(today-7);
			sevendayagomarketclearingprice.printMarketClearingPrices();
			todaymarketclearingprice.getAverageClearingPrice(sevendayagomarketclearingprice);
			}
					
			// prediction made for yesterday
			PredictedClearingPrice yesterdayprediction = marketClearingPricePredictionV0.get(today-1);
			// earlier prediction for six days ahead
			PredictedClearingPrice futureonedayshortprediction = marketClearingPricePredictionV0.get(today+6);
			if(futureonedayshortprediction == null){
				// fall back to yesterday's prediction and store it for six days ahead
				futureonedayshortprediction = marketClearingPricePredictionV0.get(today-1);
				// The same object is now stored under both today-1 and today+6, so in-place edits
				// to one show under the other.
				marketClearingPricePredictionV0.put(today+6, futureonedayshortprediction);
			}
	
			// The new prediction is for today+7; at slot 47 that is day 8.
			PredictedClearingPrice p = new PredictedClearingPrice();
			p.setPredictedMarketClearingPrice(todaymarketclearingprice, yesterdayprediction, futureonedayshortprediction);
			// store the new prediction for 7 days ahead.
			marketClearingPricePredictionV0.put(today+7, p);
			debugLog.info("Added prediction for day number " + (today+7));
			p.printMarketClearingPrices();
			flagdays[nextday] = true;
			// Weekday starts from monday , 1 and ends with sunday, 7
			// so only monday to friday update the remaining weekdays
			if(currWeekday < 6){
				PredictedClearingPrice todayspredictedprice = marketClearingPricePredictionV0.get(today);
				// blend today's predicted price and actual price into the following weekdays
				updateNextSixdayPrediction(todaymarketclearingprice, todayspredictedprice, today, currWeekday);
			}
		}
		
		if(nextday == 1 && flagdays[nextday] == false){
			// no prediction is made for the first day, only mark it as handled
			flagdays[nextday] = true;	
		}
	
	}
	
	
	
	
	public void setPredictedMarketClearingPriceV2(int simtimeslot, int hourAheadWeather){
		
		try {
			int today = simtimeslot/24;
			
			  // Target hour of day for this auction. Slot 50 with 5 hours ahead gives (5+50)%24 =
			  // 7 on day 2; with 23 hours ahead, 73 gives hour 1 on day 3.
			  int hourAheadWeatherHist = (hourAheadWeather + simtimeslot) % 24;
			  
			  double predictedclearingprice = calculateClearingPriceMultilayerPerceptron(simtimeslot, 
			     hourAheadWeather);
			  int hourAheadWeatherIndex = (hourAheadWeather + simtimeslot) % 24;
			  
			  // The integer division happens before widening to double, so the comparison with
			  // today is exact. For hourAheadWeather 0 to 23 the target is today or the next day.
			  double nextDayCheck = (simtimeslot + hourAheadWeather)/24;

			  if(nextDayCheck == today ){
				PredictedClearingPrice predictday1 = marketClearingPricePrediction.get(today);
				
				if(predictday1 == null)
					predictday1 = new PredictedClearingPrice();
			  
			  // Rows are target hours and columns are hours ahead. Columns 0, 1 and 2 of the
			  // per-hour table hold min, mean and max.
			  predictday1.predictedClearingPricePerAuction[hourAheadWeatherIndex][hourAheadWeather] = 
					  predictedclearingprice;
			  
			  MarketLimitPrice mlp = predictday1.getMarketLimitPriceFromPrediction(hourAheadWeatherHist);

			  predictday1.predictedClearingPricePerHour[hourAheadWeatherHist][0] = mlp.minprice;
			  predictday1.predictedClearingPricePerHour[hourAheadWeatherHist][1] = mlp.meanprice;
			  predictday1.predictedClearingPricePerHour[hourAheadWeatherHist][2] = mlp.maxprice;
			  
			  // we get a prediction for today's next hour ahead prediction period and price
			  // so store this prediciton for today;
			  	marketClearingPricePrediction.put(today, predictday1);
					
			  }else{
				  
				  PredictedClearingPrice predictday2 = marketClearingPricePrediction.get(today + 1);
				  
				  if(predictday2 == null)
					  predictday2 = new PredictedClearingPrice();
				
				predictday2.predictedClearingPricePerAuction[hourAheadWeatherIndex][hourAheadWeather] = 
					  predictedclearingprice;
			  
			  MarketLimitPrice mlp = predictday2.getMarketLimitPriceFromPrediction(hourAheadWeatherHist);
			  predictday2.predictedClearingPricePerHour[hourAheadWeatherHist][0] = mlp.minprice;
			  predictday2.predictedClearingPricePerHour[hourAheadWeatherHist][1] = mlp.meanprice;
			  predictday2.predictedClearingPricePerHour[hourAheadWeatherHist][2] = mlp.maxprice;
			  
			  // we get a prediction for next day first hour ahead prediction period and price
			  // so store this prediciton for next day;
			  	marketClearingPricePrediction.put(today+1, predictday2);
			  }
			  
		}catch(Exception e) {
			// Any failure skips this auction's update and is only logged.
			debugLog.info("Got exception "+e.getMessage());
		}
	
	}
	
	
	public double calculateClearingPriceMultilayerPerceptron(int simtimeslot, int hourAheadWeather)
	{
		double clearingPrice = 0.0;
		try {
		
				
				Instance myIns = getTestInstance(simtimeslot, hourAheadWeather);
				// A null instance is only reported; classifyInstance then fails and the failure
				// is thrown on.
				if(myIns == null)
					System.out.println("*****************My Ins Null : ");
				
						
				clearingPrice = classifier.classifyInstance(myIns);

		}catch(Exception e) {
			e.printStackTrace();
			System.out.println("Error :"+ e.toString());
			throw new RuntimeException(e);
		}
		return clearingPrice;
		
	}
	
	public void calculateError(int day){
		PredictedClearingPrice predictedprice;
		MarketClearingPrice actualprice;
		predictedprice = marketClearingPricePrediction.get(day);
		actualprice = marketClearingPriceHistory.get(day);
		ErrorCalculation calculateError = new ErrorCalculation();
		// Each day's errors are appended to one file per model version and log time.
		String filename = version+"_"+currentLogTime;
		calculateError.calculateError(day, filename, actualprice, predictedprice);
	}
	
	
	public void updateNextSixdayPrediction(MarketClearingPrice todaymarketclearingprice, 
			PredictedClearingPrice todayspredictedprice, int currentday, int weekday){
		
		double[][] pricediff = new double[24][3];
		double[] predictedPrice = new double[3];
		
		// Monday (1) updates the next 4 days and Friday (5) none, so only the rest of the working
		// week changes.
		int updatedays = 5 - weekday;
		String strMin = "";
		String strMean = "";
		String strMax = "";
		for(int i=0;i<24;i++){
			
			double[] tpp = todayspredictedprice.getPredictedClearingPrice(i);
			// Blend 70% actual with 30% predicted: an actual of 40 and a prediction of 30 give 37.
			pricediff[i][0] = (0.7 * todaymarketclearingprice.getMarketLimitPriceFromHistory(i).minprice) + (0.3 * (tpp[0]));
			pricediff[i][1] = (0.7 * todaymarketclearingprice.getMarketLimitPriceFromHistory(i).meanprice) + (0.3 * (tpp[1]));
			pricediff[i][2] = (0.7 * todaymarketclearingprice.getMarketLimitPriceFromHistory(i).maxprice) + (0.3 * (tpp[2]));
			
			strMin += " " + (int)pricediff[i][0];
			strMean += " " + (int)pricediff[i][1];
			strMax += " " + (int)pricediff[i][2];
		}
		
		for(int j = 1; j<= updatedays ; j++){
			
		int nextday = currentday + j;
		// Each of these days must already have a baseline prediction; it is updated in place.
		PredictedClearingPrice pp = marketClearingPricePredictionV0.get(nextday);
			for(int i = 0; i<24; i++){
				double[] pcp = pp.getPredictedClearingPrice(i);			
				// The stored prediction keeps 70% weight: 50 blended with 37 gives 46.1.
				predictedPrice[0] = (0.7 * pcp[0]) + (0.3 * pricediff[i][0]);
				predictedPrice[1] = (0.7 * pcp[1]) + (0.3 * pricediff[i][1]);
				predictedPrice[2] = (0.7 * pcp[2]) + (0.3 * pricediff[i][2]);
				pp.predictedClearingPricePerHour[i][0] = predictedPrice[0];// min
				pp.predictedClearingPricePerHour[i][1] = predictedPrice[1];// mean
				pp.predictedClearingPricePerHour[i][2] = predictedPrice[2];// max
			}
			marketClearingPricePredictionV0.put(nextday, pp);
			pp.printMarketClearingPrices();
			
			}
	}
	
	
	
}
