/*
 * Predicts wholesale clearing prices per day and hour in two maps: a Weka model loaded at
 * construction fills marketClearingPricePrediction hour by hour, and a baseline path fills
 * marketClearingPricePredictionV0 from recorded clearing-price history. predictOneWeek is called
 * once per simulation slot. It always runs baselinePrediction first, then from slot 2 on asks the
 * classifier for 24 hour-ahead prices and copies a day's prediction forward over the coming week.
 * Both paths share inherited state: the history map, the flagdays array and the prediction maps.
 * At each day boundary the previous day's model prediction is scored against its recorded prices.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

import weka.classifiers.Classifier;
import weka.core.Instance;

@Service
public class ClearingPricePredictionV3 extends AbstractClearingPricePrediction {

	private static Logger debugLog = LogManager.getLogger("debugLogger");
	private static Logger debugErrorLogger = LogManager.getLogger("debugErrorLogger");
	
	/**
	 * Deserialized in the constructor and queried once per hour offset by
	 * calculateClearingPriceMultilayerPerceptron. Its numeric output is taken as the clearing
	 * price.
	 */
	private Classifier classifier;

	/**
	 * Reads the name of the active model from a resource file and loads the serialized classifier
	 */

	public ClearingPricePredictionV3()
	{
		/***
		 * this is the code to get the name of the model as defined in the resource file and initializing it accordingly
		 */
		BufferedReader br = null;
		String predictorVersion = "";
		try {

			InputStream is = this.getClass().getResourceAsStream("/activeWholesalePredictorModel.txt");
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			// Only the first line is used. It names the serialized model resource loaded below, is
			// returned by version(), and prefixes error-file names in calculateError.
			predictorVersion = br.readLine();
			br.close();
			isr.close();
			is.close();

		} catch (Exception e) {
			System.out.println("Unable to read the model name !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			e.printStackTrace();
		} finally{
			
			try{
				
				if(br != null){
					
					br.close();
				}
				
			}catch(IOException ex){
				
				ex.printStackTrace();
			}
		}


		version = predictorVersion;
		
		/* this is where based on the version initialization is done*/
		try{
			
			// Any failure here leaves classifier null, and
			// calculateClearingPriceMultilayerPerceptron then fails, so no prediction is stored.
			try (ObjectInputStream ois = new ObjectInputStream(this.getClass().getResourceAsStream( "/" + version))) {
				// The model is looked up at the classpath root under the name read above, prefixed
				// with a slash.
				classifier = (Classifier) ois.readObject();
			}
			
		}catch(Exception e){
			
			
			e.printStackTrace();
		}
	}

	@Override
	public String version() {

		return  version;
	}


	@Override
	public void predictOneWeek(int simtimeslot) {
		

		// Integer division gives the simulation day; for example, slot 50 is day 2.
		int today = (int)(simtimeslot/24);

		// The baseline update into marketClearingPricePredictionV0 happens on every slot,
		// whichever branch below runs.
		baselinePrediction(simtimeslot);

		// At slot 2, offsets 0 to 21 land on day 0 and offsets 22 and 23 on day 1. Day 0's object
		// is then copied into days 0 to 7, so each day of the first week holds its own prediction
		// object.
		if (simtimeslot == 2 ) {

			MarketClearingPrice dayOneMarketClearingPrice = marketClearingPriceHistory.get(0);

			for(int weatherForecastHour = 0; weatherForecastHour <= 23; weatherForecastHour++){

				setPredictedMarketClearingPriceV2(simtimeslot, weatherForecastHour);
			}

			PredictedClearingPrice predictday1 = marketClearingPricePrediction.get(today);
			if (predictday1 == null) {
				predictday1 = new PredictedClearingPrice();
			}

			for (int i = 0; i < 8; i++) {

				PredictedClearingPrice temp = new PredictedClearingPrice(predictday1);
				marketClearingPricePrediction.put(i, temp);

			}

			debugLog.info("\n\nInitialize 0~7 day prediction after 361 time slot completion\n\n");

			for (int i = 0; i < 8; i++) {

				debugLog.info("Printing prediction for day " + i);
				marketClearingPricePrediction.get(i).printMarketClearingPrices();
			}
		} else if (simtimeslot >= 3) {
			PredictedClearingPrice predictday1 = marketClearingPricePrediction.get(today);
			if (predictday1 == null) {
				predictday1 = new PredictedClearingPrice();
			}

			//Update prediction of next six days

			PredictedClearingPrice predictday2 = marketClearingPricePrediction
					.get(today + 1);
			if (predictday2 == null) {
				predictday2 = new PredictedClearingPrice();
			}


			debugLog.info("\n\nCalling setPredictedMarketClearingPriceV1 >=3\n\n");
			for(int weatherForecastHour = 0; weatherForecastHour <= 23; weatherForecastHour++){

				setPredictedMarketClearingPriceV2(simtimeslot, weatherForecastHour);
			}

			// The copies are built from the object fetched before the hourly loop. If today+1
			// already had an entry, the loop wrote into that same object, so the copies carry its
			// new hours. Days today+1 to today+7 each receive a new object built from it.
			for (int i = 1; i < 8; i++) {

				PredictedClearingPrice temp = new PredictedClearingPrice(predictday2);
				marketClearingPricePrediction.put(today + i, temp);
			}
		}

		// Fires on the first slot of each day after day 0 and scores the day just finished; slot
		// 48 gives today 2, so day 1 is evaluated.
		if(simtimeslot != 0 && ( simtimeslot ) % 24 == 0 && today > 0){ 

			debugLog.info("\n Printing error rates \n");
			debugErrorLogger.info("\n\nErrorAnalysis day : " + (today - 1));
			calculateError(today - 1);
		}
	}


	public void baselinePrediction(int simtimeslot){


		int today = (int) (simtimeslot / 24);
		// nextday differs from today only on the last slot of a day; for example, slot 47 gives
		// today 1 and nextday 2.
		int nextday = (int) ((simtimeslot + 1) / 24);
		int currWeekday = timeslotRepo.currentTimeslot().dayOfWeek();

		debugLog.info("\n\nInside Prediction Module : SimTimeSlot " + simtimeslot+"\n\n");


		// Slot 3 seeds the baseline: day 0's recorded prices, with no earlier or later prediction
		// to blend, become copies for days 0 to 7. If day 0 has no history yet, nothing is seeded.
		if (simtimeslot == 3 ) {

			MarketClearingPrice todaymarketclearingprice = marketClearingPriceHistory.get(0);
			debugLog.info("\n\nPrinting Market Clearing Prices for 0 day\n\n");
			if(todaymarketclearingprice == null){

				debugLog.info("\n\nmarketClearingPrice is null\n\n");
				return;
			}
			todaymarketclearingprice.printMarketClearingPrices();

			PredictedClearingPrice p = new PredictedClearingPrice();
			p.setPredictedMarketClearingPrice(todaymarketclearingprice, null, null);


			for (int i = 0; i < 8; i++) {

				PredictedClearingPrice temp = new PredictedClearingPrice(p);
				marketClearingPricePredictionV0.put(i, temp);

			}

			debugLog.info("\n\nInitialize 0~7 day prediction after 361 time slot completion\n\n");

			for (int i = 0; i < 8; i++) {

				debugLog.info("Printing prediction for day " + i);
				marketClearingPricePredictionV0.get(i).printMarketClearingPrices();
			}

		}
		else if(nextday > 1 && !flagdays[nextday]) {


			// Runs once per day, on the last slot of day today, guarded by flagdays[nextday]. It
			// needs recorded prices for today and a V0 entry for today-1.
			MarketClearingPrice todaymarketclearingprice = marketClearingPriceHistory.get(today);
			todaymarketclearingprice.printMarketClearingPrices();

			if(nextday > 8 ) {

				// nextday > 8 means today is at least 8, so the index today-7 is at least 1.
				MarketClearingPrice sevendayagomarketclearingprice = marketClearingPriceHistory.get(today-7);
				sevendayagomarketclearingprice.printMarketClearingPrices();

				todaymarketclearingprice.getAverageClearingPrice(sevendayagomarketclearingprice);
			}

			//Update the last recent future prediction
			PredictedClearingPrice yesterdayprediction = marketClearingPricePredictionV0.get(today-1);
			PredictedClearingPrice futureonedayshortprediction = marketClearingPricePredictionV0.get(today+6);
			if(futureonedayshortprediction == null)
			{
				// With no prediction stored for today+6, yesterday's prediction object itself, not
				// a copy, is stored there and used as the future input.
				futureonedayshortprediction = marketClearingPricePredictionV0.get(today-1);	
				marketClearingPricePredictionV0.put(today+6, futureonedayshortprediction);
			}

			PredictedClearingPrice p = new PredictedClearingPrice();
			p.setPredictedMarketClearingPrice(todaymarketclearingprice, yesterdayprediction, futureonedayshortprediction);
			// The new baseline always reaches seven days ahead; at the end of day 9 it is stored
			// for day 16.
			marketClearingPricePredictionV0.put(today + 7, p);

			debugLog.info("Added prediction for day number "+(today + 7));
			p.printMarketClearingPrices();
			flagdays[nextday] = true;

			//Update prediction of next six days
			if(currWeekday < 6) {

				// Later days are corrected only for weekday values below 6, and
				// updateNextSixdayPrediction adjusts 5 - weekday of them.
				PredictedClearingPrice todayspredictedprice = marketClearingPricePredictionV0.get(today);

				updateNextSixdayPrediction(todaymarketclearingprice, todayspredictedprice, today, currWeekday);

			}

		}

		// Day 1's boundary is only flagged. No baseline is produced for it, because the branch
		// above needs nextday greater than 1.
		if(nextday == 1 && !flagdays[nextday]) {

			flagdays[nextday] = true;		

		}

	}


	public void setPredictedMarketClearingPriceV2(int simtimeslot, int weatherForecastHour){

		try{
			int today = (int)(simtimeslot/24);
			// hourAheadWeather and hourIndex are the same clock hour. Slot 50 with offset 5 gives
			// 55, hour 7 of day 2. Offset 22 gives 72, hour 0 of day 3.
			int hourAheadWeather = (weatherForecastHour + simtimeslot)%24;
			double predictedclearingprice = calculateClearingPriceMultilayerPerceptron(simtimeslot, weatherForecastHour);


			int hourIndex = ((weatherForecastHour + simtimeslot))%24;
			double nextDayCheck = ((simtimeslot + weatherForecastHour))/24;// past hour 23 the prediction belongs to the next day


			// The offset is at most 23 and the slot's own hour at most 23, so the target day is
			// always today or today+1.
			if(nextDayCheck == today){

				PredictedClearingPrice predictday1 = marketClearingPricePrediction.get(today);

				if(predictday1 == null){

					predictday1 = new PredictedClearingPrice();
				}

				//setting all the values
				predictday1.predictedClearingPricePerAuction[hourIndex][weatherForecastHour] = predictedclearingprice;
				// After the raw output is stored under its clock hour and offset,
				// getMarketLimitPriceFromPrediction recomputes the hour's min, mean and max into
				// columns 0, 1 and 2.
				MarketLimitPrice mlp = predictday1.getMarketLimitPriceFromPrediction(hourAheadWeather);
				predictday1.predictedClearingPricePerHour[hourAheadWeather][0] = mlp.minprice;
				predictday1.predictedClearingPricePerHour[hourAheadWeather][1] = mlp.meanprice;
				predictday1.predictedClearingPricePerHour[hourAheadWeather][2] = mlp.maxprice;

				marketClearingPricePrediction.put(today, predictday1);
			}
			else{

				PredictedClearingPrice predictday2 = marketClearingPricePrediction.get(today + 1);
				if(predictday2 == null){

					predictday2 = new PredictedClearingPrice();
				}

				//setting all the values

				predictday2.predictedClearingPricePerAuction[hourIndex][weatherForecastHour] = predictedclearingprice;
				MarketLimitPrice mlp = predictday2.getMarketLimitPriceFromPrediction(hourAheadWeather);
				predictday2.predictedClearingPricePerHour[hourAheadWeather][0] = mlp.minprice;
				predictday2.predictedClearingPricePerHour[hourAheadWeather][1] = mlp.meanprice;
				predictday2.predictedClearingPricePerHour[hourAheadWeather][2] = mlp.maxprice;

				marketClearingPricePrediction.put(today + 1, predictday2);
			}
		}catch(Exception e){

			// Any failure, including the RuntimeException from the classifier call, stops storing
			// this hour and is only logged; the other hours still run.
			debugLog.info("Got exception "+ e.getMessage());
		}
	}

	public double calculateClearingPriceMultilayerPerceptron(int simtimeslot, int hourAheadWeather){


		double clearingPrice = 0;

		try {
			
			// getTestInstance builds the model's input row for this slot and offset.
			Instance myIns = getTestInstance(simtimeslot, hourAheadWeather);
			if(myIns == null)
				System.out.println("*****************My Ins Null : ");
			
			// Any exception, including a null instance or classifier, is thrown on.
			clearingPrice = classifier.classifyInstance(myIns);

		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Error :" + e.toString());
			// Checked Weka exceptions are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}

		return clearingPrice;
	}



	public void calculateError(int day) {

		// Compares the model map, not the V0 baseline, with recorded prices for the same day.
		// Either value may be absent from its map and is passed on as it is.
		PredictedClearingPrice predictedprice = marketClearingPricePrediction.get(day);
		MarketClearingPrice actualprice = marketClearingPriceHistory.get(day);
		
		ErrorCalculation calculateError = new ErrorCalculation();
		String filename = version + "_" + currentLogTime;
		calculateError.calculateError(day, filename, actualprice, predictedprice);
	}

	public void updateNextSixdayPrediction(MarketClearingPrice todaymarketclearingprice, PredictedClearingPrice todayspredictedprice, int currentday, int weekday){

		double pricediff[][] = new double[24][3];
		double predictedPrice[] = new double[3];
		// weekday 1 gives 4 days and weekday 5 gives none. The caller passes only values below 6.
		int updatedays = 5 - weekday; // Calculate number of next six days whose prediction is needs to be updated
		String strMin = "";
		String strMean = "";
		String strMax = "";

		//blend today's actual prices with today's prediction
		for(int i = 0; i < 24; i++){ 

			double[] tpp = todayspredictedprice.getPredictedClearingPrice(i);
			// Today's per-hour target weights actual prices 70% and today's prediction 30%; actual
			// mean 40 with predicted 50 gives 43.
			pricediff[i][0] = (0.7)*todaymarketclearingprice.getMarketLimitPriceFromHistory(i).minprice + (0.3)*tpp[0];
			pricediff[i][1] = (0.7)*todaymarketclearingprice.getMarketLimitPriceFromHistory(i).meanprice + (0.3)*tpp[1];
			pricediff[i][2] = (0.7)*todaymarketclearingprice.getMarketLimitPriceFromHistory(i).maxprice + (0.3)*tpp[2];

			strMin = strMin + " " + (int)pricediff[i][0];
			strMean = strMean + " " + (int)pricediff[i][1];
			strMax = strMax + " " + (int)pricediff[i][2];

		}

		for(int j = 1; j <= updatedays; j++){

			int nextday = currentday + j;
			// Each following day must already have an entry in marketClearingPricePredictionV0,
			// which is changed in place.
			PredictedClearingPrice pp = marketClearingPricePredictionV0.get(nextday);

			for(int i = 0; i < 24; i++){

				double[] pcp = pp.getPredictedClearingPrice(i);
				// The stored forecast keeps 70% of its weight and takes 30% from today's blend; an
				// existing 60 with a blend of 43 gives 54.9.
				predictedPrice[0] = (0.7)*pcp[0] + (0.3)*pricediff[i][0];
				predictedPrice[1] = (0.7)*pcp[1] + (0.3)*pricediff[i][1];
				predictedPrice[2] = (0.7)*pcp[2] + (0.3)*pricediff[i][2];

				pp.predictedClearingPricePerHour[i][0] = predictedPrice[0];
				pp.predictedClearingPricePerHour[i][1] = predictedPrice[1];
				pp.predictedClearingPricePerHour[i][2] = predictedPrice[2];
			}


			marketClearingPricePredictionV0.put(nextday, pp);
			pp.printMarketClearingPrices();

		}
	}
}
