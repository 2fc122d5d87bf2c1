/*
 * Predicts wholesale clearing prices for each target hour of the day and each number of hours
 * ahead of the auction, using a linear regression model read from a serialized file when the
 * object is built. predictOneWeek takes a simulation timeslot index, picks which day's prediction
 * object to fill, and calls setPredictedMarketClearingPriceV1 once per forecast hour. That method
 * calls calculateClearingPriceLinearRegression_Porag once per auction lead time. The price
 * calculation builds a feature row from the timeslot, the weather forecast and earlier days'
 * prices in the history map, writes it as a CSV line to the shared output writer, and feeds it to
 * the model. The writer is opened only in the timeslot-2 branch of predictOneWeek, so that call
 * has to come before any price calculation.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.brirolor.common.Timeslot;
import org.brirolor.samplebroker.interfaces.MarketManager;
import org.springframework.beans.factory.annotation.Autowired;

import weka.classifiers.functions.LinearRegression;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class ClearingPricePredictionV1 extends AbstractClearingPricePrediction {

	/**
	 * Supplies the start timeslot offset, the weather data per timeslot and the broker count used
	 * by predictOneWeek.
	 */
	@Autowired
	private MarketManager marketManager;
	/**
	 * Shared between predictOneWeek, which opens and closes it, and the price calculation, which
	 * writes one CSV feature row per prediction into it.
	 */
	public PrintWriter output;
	private static Logger debugLog = Logger.getLogger("debugLogger");
	private static Logger debugErrorLogger = Logger.getLogger("debugErrorLogger");

	/**
	 * Header-only dataset holding the 18 numeric attributes. Every price calculation appends one
	 * row to it, so it grows with each prediction made.
	 */
	private Instances data;
	/**
	 * Model deserialized in the constructor. It stays null if the file could not be read.
	 */
	private LinearRegression linearRegression;
       
    /**
     * Builds the dataset header and loads the model. If loading fails, the stack trace is printed
     * and the model stays null. Each later classifyInstance call then throws inside the try of the
     * price calculation, which catches it and returns 0.0.
     */
    public ClearingPricePredictionV1() {
        // 1. set up attributes
        // attributes for temperatureforecast ,cloudcoverforecast , windspeedforecast
          Attribute numberOfBroker = new Attribute("numberOfBroker");
          Attribute day_date       = new Attribute("day_date");
          Attribute month           = new Attribute("month");
          Attribute day            = new Attribute("day");
          Attribute hour           = new Attribute("hour");
          Attribute hourAdvance    = new Attribute("hourAdvance");
          // report attributes are created but not part of the dataset
          Attribute tempReport     = new Attribute("tempReport");
          Attribute cloudReport    = new Attribute("cloudReport");
          Attribute windSpeedReport = new Attribute("windSpeedReport");
          Attribute windDirectionReport = new Attribute("windDirectionReport");
          Attribute tempForecast    = new Attribute("tempForecast");      
          Attribute cloudForecast   = new Attribute("cloudForecast");     
          Attribute windSpeedForecast  = new Attribute("windSpeedForecast");
          Attribute windDirectionForecast  = new Attribute("windDirectionForecast");
          
          Attribute aWeekAvgClearingPrice  = new Attribute("aWeekAvgClearingPrice");
          Attribute lastHourClearingPrice  = new Attribute("lastHourClearingPrice");
          Attribute yesterdaySameHourClearingPrice  = new Attribute("yesterdaySameHourClearingPrice");  
          Attribute lastWeekSameHourClearingPrice     = new Attribute("lastWeekSameHourClearingPrice");    
          Attribute lastHourN_1ClearingPrice      = new Attribute("lastHourN_1ClearingPrice");   
          Attribute yesterdayN_1ClearingPrice        = new Attribute("yesterdayN_1ClearingPrice");   
          Attribute aWeekAgoN_1HourClearingPrice  = new Attribute("aWeekAgoN_1HourClearingPrice");   
          
          Attribute clearingPrice  = new Attribute("clearingPrice");      

          // 2. create Instances object
          FastVector attributes = new FastVector();

          // The order of these addElement calls fixes each attribute's index. The values array in
          // the price calculation is filled by position, indices 0 to 17, so reordering here
          // changes what the model reads.
          attributes.addElement(numberOfBroker);
          attributes.addElement(day_date); 
          attributes.addElement(month); 
          attributes.addElement(day);  
          attributes.addElement(hour); 
          attributes.addElement(hourAdvance);  
          attributes.addElement(tempForecast);   
          attributes.addElement(cloudForecast);  
          attributes.addElement(windSpeedForecast); 
          attributes.addElement(windDirectionForecast);
          
          attributes.addElement(lastHourClearingPrice); 
          attributes.addElement(yesterdaySameHourClearingPrice);  
          attributes.addElement(lastWeekSameHourClearingPrice);  
          attributes.addElement(aWeekAvgClearingPrice);  
          
          attributes.addElement(lastHourN_1ClearingPrice);  
          attributes.addElement(yesterdayN_1ClearingPrice);  
          attributes.addElement(aWeekAgoN_1HourClearingPrice);  
          
          attributes.addElement(clearingPrice);   

		  // Created with capacity 0 and no class index. The class index is set to the last
		  // attribute each time a prediction is made.
		  data = new Instances("Dataset", attributes, 0);

        // The path is relative to the process working directory. Try-with-resources closes the
        // stream whether or not readObject succeeds.
        try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream("linearRegression_ver1.model"))) {
                    linearRegression = (LinearRegression) objectInputStream.readObject();
                    System.out.println("\n\nModel loaded successfully!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n\n");
        } catch(Exception e){
            e.printStackTrace();
        }
    }


	@Override
	public String version() {
		return "Clearing Price Predictor v1 weka linear regression";
	}


	public void addNewTrainingData(double[] trainingData) {
	}


	@Override
	public void predictOneWeek(int simtimeslotIndex) {


		// Converts the simulation-relative index into the absolute serial number that the timeslot
		// repository and the weather lookup use.
		int currenttimeslotIndex = simtimeslotIndex + marketManager.getStartTimeslot();

		// Integer division gives the simulation day, for example index 30 gives day 1. Prediction
		// and history maps are keyed by this day number.
		int today = simtimeslotIndex/24;
		int nextday = (simtimeslotIndex+1)/24;
		System.out.println("\n******************\nCurrent timeslot inside predict oneweek " + currenttimeslotIndex);

		Timeslot currentTimeslot = timeslotRepo.findBySerialNumber(currenttimeslotIndex);
		//get weekday
		int weekday = currentTimeslot.dayOfWeek();

		WeatherDataPerTimeslot weatherData = marketManager.getWeatherData(currenttimeslotIndex);

		debugLog.info("Inside predictOneWeek simtimeslotIndex " + simtimeslotIndex);

		// Index 2 seeds the whole week. Indices 0 and 1 match neither branch, and the day-boundary
		// check below skips them too, so they only do the lookups and logging.
		if (simtimeslotIndex == 2)
		{
			MarketClearingPrice dayOneMarketClearingPrice = marketClearingPriceHistory.get(0);
			debugLog.info("\n\nPrinting Market Clearing Prices for 0 day\n\n");
			// Without day 0 history there is nothing to seed from, so the method stops before any
			// prediction is stored.
			if(dayOneMarketClearingPrice == null) { debugLog.info("\n\nmarketClearingPrice is null\n\n"); return; }
			dayOneMarketClearingPrice.printMarketClearingPrices();

			PredictedClearingPrice predictday1 = new PredictedClearingPrice();
			PredictedClearingPrice predictday2 = new PredictedClearingPrice();


			debugLog.info("\n\nCalling setPredictedMarketClearingPriceV1\n\n");

			// Writing test data set to analyze
			try 
            { 
                // Opened in append mode, so rows from earlier runs stay in the file.
                FileWriter fw = new FileWriter("testdataset.txt", true); 
                output = new PrintWriter(new BufferedWriter(fw)); 
            } 
              
            catch(Exception e) 
            { 
                System.out.println("Cannot open file "); 
                // The fallback keeps output non-null, so the format calls in the price calculation
                // write into memory instead of failing.
                output = new PrintWriter(new StringWriter());
            } 
            
			// Forecast hours 1 to 23 are split by the day they land in. With index 2, hours 1 to
			// 21 reach timeslots 3 to 23 of day 0 and fill predictday1. Hours 22 and 23 reach 24
			// and 25, day 1, and fill predictday2.
			for(int weatherForecastHour = 1 ; weatherForecastHour < 24 ;weatherForecastHour++) {

				// The integer division happens before widening to double, so comparing with today
				// is an exact whole-number test.
				double nextDayCheck = (simtimeslotIndex+weatherForecastHour)/24;

				if(nextDayCheck==today) {
		   			setPredictedMarketClearingPriceV1(predictday1,marketManager.getNumberOfBrokers(),weatherData,simtimeslotIndex,currentTimeslot,weatherForecastHour);

		   		}
		   		else 
		   		{
		   			setPredictedMarketClearingPriceV1(predictday2,marketManager.getNumberOfBrokers(),weatherData,simtimeslotIndex,currentTimeslot,weatherForecastHour);
		   			
		   		}
			}
			// Closing flushes the buffered CSV rows to the file. This happens only in this branch.
			output.close();
			// initialize predictions for 8 day
			for(int i = 0 ; i < 8 ;i++)
			{
				// Keys 0 to 7 each get an object built from predictday1. predictday2 is filled
				// above but not stored in this branch.
				PredictedClearingPrice temp = new PredictedClearingPrice(predictday1);
				marketClearingPricePrediction.put(i,temp);
			}
			debugLog.info("\n\nInitialize 0~7 day prediction after 361 time slot completion\n\n");

			for(int i = 0 ; i < 8 ; i ++)
			{
				debugLog.info("Printing prediction for day " + i);
				marketClearingPricePrediction.get(i).printMarketClearingPrices();
			}

		}
		else if ( simtimeslotIndex >= 3) 
		{

			//replace the predictions for today and nextday

			PredictedClearingPrice predictday1 = marketClearingPricePrediction.get(today);
			// A missing entry for today or tomorrow is replaced by an empty prediction, which the
			// loop below then fills.
			if(predictday1==null) predictday1 = new PredictedClearingPrice();
			
			PredictedClearingPrice predictday2 = marketClearingPricePrediction.get(today+1);
			if(predictday2==null) predictday2 = new PredictedClearingPrice();

			debugLog.info("\n\nCalling setPredictedMarketClearingPriceV1 >=3\n\n");
			
			for(int weatherForecastHour = 1 ; weatherForecastHour < 24 ;weatherForecastHour++) {

				double nextDayCheck = (simtimeslotIndex+weatherForecastHour)/24;

				// Same split as the seeding branch. For index 30, today is 1: forecast hours 1 to
				// 17 land in day 1, and hours 18 to 23 land in day 2.
				if(nextDayCheck==today) {
		   			setPredictedMarketClearingPriceV1(predictday1,marketManager.getNumberOfBrokers(),weatherData,simtimeslotIndex,currentTimeslot,weatherForecastHour);
		   		}
		   		else 
		   		{
		   			setPredictedMarketClearingPriceV1(predictday2,marketManager.getNumberOfBrokers(),weatherData,simtimeslotIndex,currentTimeslot,weatherForecastHour);
		   			
		   		}
			}

			//update predictions for nextday to today+7 with copies of the nextday prediction

			marketClearingPricePrediction.put(today,predictday1);
			marketClearingPricePrediction.put(today+1,predictday2);

			// Starting at i = 1 overwrites the today+1 entry stored just above with a new object
			// built from predictday2. For today 1, keys 2 to 8 end up built from predictday2.
			for(int i = 1 ; i < 8 ; i++)
			{
				PredictedClearingPrice temp = new PredictedClearingPrice(predictday2);
				marketClearingPricePrediction.put(today+i,temp);
			}

			debugLog.info("\nNo of prediction in the hashmap >=3 \n");
			// Collects the stored day keys into one comma-separated string for the log.
			String days = "";
			for(Integer i: marketClearingPricePrediction.keySet()) {
				  days = days+i+",";
			}
			debugLog.info(days);

		}

		// Fires at indices 24, 48 and so on, and scores the day that just ended. For example,
		// index 48 gives today 2 and scores day 1.
		if(simtimeslotIndex != 0 && simtimeslotIndex % 24==0 && today>0) 
		{
			// if it is start of the day then calculate error for previous day
			debugLog.info("\n Printing error rates \n");
			debugErrorLogger.info("\n\nErrorAnalysis day : "+(today-1));
			calculateError(today-1);
		}

	}

	/**
	 * Compares the stored prediction for the given day with that day's recorded prices, and
	 * appends the per-auction mean absolute and mean squared errors to two text files.
	 */
	public void calculateError(int days ) {
		PrintWriter outputabsErr = null;
		PrintWriter outputsqrErr = null;
		try {
		debugErrorLogger.info("\nCreating Error log files");
		// Both files are opened in append mode. If the first opens and the second throws, the
		// finally block still closes the first.
		FileWriter meanAbsoluteError= new FileWriter("meanAbsoluteError.txt", true); 
        outputabsErr = new PrintWriter(new BufferedWriter(meanAbsoluteError)); 
          
        FileWriter meanSquaredError= new FileWriter("meanSquareError.txt", true); 
        outputsqrErr = new PrintWriter(new BufferedWriter(meanSquaredError)); 
          

		// Both entries are taken by the same day key. The prediction map and the history map use
		// the same day numbering.
		PredictedClearingPrice prediction = marketClearingPricePrediction.get(days);
		MarketClearingPrice actualprice = marketClearingPriceHistory.get(days);

		ErrorCalculation calculateError = new ErrorCalculation();


		debugErrorLogger.info("\nMean absolute error day : "+days);
		calculateError.getMeanAbsoluteErrorPerAuction(actualprice,prediction,outputabsErr);
		debugErrorLogger.info("\nMean squared error day : "+days);
		calculateError.getMeanSquaredErrorPerAuction(actualprice,prediction,outputsqrErr);
			debugErrorLogger.info("\nClosing Error log files");
		}
	    catch(
		IOException e) 
        { 
            e.printStackTrace(); 
        }
        finally
        {
            // Closing flushes the buffered writers. A writer whose file never opened is still null
            // and is skipped.
            if(outputabsErr != null) outputabsErr.close();
            if(outputsqrErr != null) outputsqrErr.close();
        }
	}


	private void updateNextSixdayPrediction(MarketClearingPrice todaymarketclearingprice, PredictedClearingPrice todayspredictedprice,int currentday,int weekday) {
		//update the next few days prediction


		double[][] pricediff = new double[24][3];
		double[] predictedPrice  = new double[3];

		int updatedays = 5-weekday;

		String strMin = "";
		String strMean = "";
		String strMax = "";

		for(int i = 0 ;i < 24 ;i++) {
			double[] tpp = todayspredictedprice.getPredictedClearingPrice(i);

			pricediff[i][0] = (0.7* todaymarketclearingprice.getMarketLimitPriceFromHistory(i).minprice + 0.3*tpp[0]);
			pricediff[i][1] = (0.7* todaymarketclearingprice.getMarketLimitPriceFromHistory(i).meanprice + 0.3*tpp[1]);
			pricediff[i][2] = (0.7* todaymarketclearingprice.getMarketLimitPriceFromHistory(i).maxprice + 0.3*tpp[2]);
			strMin = strMin+" "+ (int)pricediff[i][0];
			strMean = strMean+" "+ (int)pricediff[i][1];
			strMax  = strMax+" "+ (int)pricediff[i][2];
		}

		//update predicted clearing price for each day
		for(int j = 1; j <=updatedays ; j++) {
			int nextday = currentday + j;
			PredictedClearingPrice pp = marketClearingPricePrediction.get(nextday);
			for(int i = 0 ;i < 24 ;i++) { 
				double[] pcp = pp.getPredictedClearingPrice(i);
				predictedPrice[0] = 0.7*pcp[0] +0.3*pricediff[i][0];
				predictedPrice[1] = 0.7*pcp[1] +0.3*pricediff[i][1];
				predictedPrice[2] = 0.7*pcp[2] +0.3*pricediff[i][2];

				pp.predictedClearingPricePerHour[i][0] = predictedPrice[0];
				pp.predictedClearingPricePerHour[i][1] = predictedPrice[1];
				pp.predictedClearingPricePerHour[i][2] = predictedPrice[2];
			}
			//update prediction		
			marketClearingPricePrediction.put(nextday,pp);
			pp.printMarketClearingPrices();
		}				
	}


	/**
	 * Fills one hour-of-day row of pcp: one model prediction for each auction lead time 1 to 23,
	 * then the row's min, mean and max summary.
	 */
	public void setPredictedMarketClearingPriceV1(PredictedClearingPrice pcp,int noofbrokers,WeatherDataPerTimeslot weatherdata,int simtimeCount, Timeslot currentTimeSlot,int weatherForecastHour) {
		try {
			debugLog.info("Inside setPredictedMarketClearingPriceV1");
			String clearingPrice = "";

	  		// Turns the forecast hour into the target's hour of day. Index 2 with forecast hour 22
	  		// gives (24)%24 = 0, row 0 of the next day's prediction.
	  		int hourAheadWeather = (weatherForecastHour+simtimeCount)%24;
	  		
			// Column 0 of the per-auction row is never written by this loop.
			for(int hourAheadAuctions = 1 ; hourAheadAuctions < 24 ;hourAheadAuctions++) {
	  			
	  			double predictedclearingprice = calculateClearingPriceLinearRegression_Porag(noofbrokers, weatherdata, simtimeCount, currentTimeSlot, weatherForecastHour, hourAheadAuctions);
	  			System.out.println("predicted clearing price : "+predictedclearingprice);
	  			// The forecast hour itself is passed on as the weather array index, while the
	  			// target hour of day chooses the row.
	  			pcp.predictedClearingPricePerAuction[hourAheadWeather][hourAheadAuctions] = predictedclearingprice;

				clearingPrice = clearingPrice+predictedclearingprice+",";
				
			}
			// The summary is taken from the row just filled and copied into the three per-hour
			// columns: 0 min, 1 mean, 2 max.
			MarketLimitPrice mlp = pcp.getMarketLimitPriceFromPrediction(hourAheadWeather);

			pcp.predictedClearingPricePerHour[hourAheadWeather][0] = mlp.minprice;
			pcp.predictedClearingPricePerHour[hourAheadWeather][1] = mlp.meanprice;
			pcp.predictedClearingPricePerHour[hourAheadWeather][2] = mlp.maxprice;

			debugLog.info(clearingPrice);


	  		debugLog.info("PredictedClearingPricePerHour min, mean , max : " + mlp.minprice + " "+mlp.meanprice+" "+mlp.maxprice);
	  		debugLog.info("Exiting setPredictedMarketClearingPriceV1");
			return;
		} catch (Exception e) {
			debugLog.info("Got exception " +e.getMessage());
		}

		return;
	}
	
	/**
	 * The target timeslot for the history features comes from the auction lead time added to the
	 * current index. The forecast hour only chooses which weather values are used.
	 */
	public double calculateClearingPriceLinearRegression_Porag(int noofbrokers,WeatherDataPerTimeslot w,int simtimeCount, Timeslot ts,int hourAheadWeather,int hourAheadAuctions) {

		// For example, index 30 with lead time 20 gives timeslot 50, which is hour 2 of day 2.
		int hour = (simtimeCount+hourAheadAuctions)%24;
		int day =  (simtimeCount+hourAheadAuctions)/24;

		String pdays = "";
		for(Integer i: marketClearingPriceHistory.keySet()) {
			pdays = pdays + i + ",";
		}
		debugLog.info("1 . Inside calculateClearingPriceLinearRegression : simtimecout "+simtimeCount+" day "+day);
		debugLog.info("Cached history "+pdays);

          // History features stay 0.0 when the history needed for them is not available: on
          // the first timeslot, on day 0, through day 6, or when the target hour is 0.
          double prevHourClearingPrice = 0.0;
          double yesterdayClearingPrice = 0.0;
          double prevOneWeekClearingPrice = 0.0;
          double aWeekSameHourAvgClearingPrice = 0.0;
          
          double prevN_1HourClearingPrice = 0.0;
          double yesterdayN_1HourClearingPrice = 0.0;
          double aWeekAgoN_1HourClearingPrice = 0.0;

          // finding clearing price of these following from the history
          MarketClearingPrice todayClearingPriceHistory = marketClearingPriceHistory.get(day);
          MarketClearingPrice yesterdayClearingPriceHistory = null;
          if( day >= 1) {
             yesterdayClearingPriceHistory = marketClearingPriceHistory.get(day-1);
          }
          
          MarketClearingPrice aWeekAgoClearingPrice = null;
          if(day > 6) {
            aWeekAgoClearingPrice = marketClearingPriceHistory.get(day-7);
          } 
          if(todayClearingPriceHistory==null) System.out.println("******************WHAT NULLLL!!");
          // Reads the target day's previous hour at the same lead time, and the target hour itself
          // one lead time further out.
          if( simtimeCount > 0 && hour > 0 )  {
            //prevHourClearingPrice: Clearing price of the previous hour
            double[] prevH = todayClearingPriceHistory.getMarketClearingPricePerHour(hour-1);
            double[] currH = todayClearingPriceHistory.getMarketClearingPricePerHour(hour);

            prevHourClearingPrice =prevH[hourAheadAuctions];
            // Reads column hourAheadAuctions+1, up to 24 for lead time 23, so each history row
            // needs at least 25 entries.
            prevN_1HourClearingPrice = currH[hourAheadAuctions+1];
          }
          // Requires yesterday's history entry. The same-hour-minus-one and
          // same-hour-plus-one-lead values mirror the two features above.
          if( day > 0 && hour > 0) {
             //Clearing price of the yesterday's hour
            yesterdayClearingPrice = yesterdayClearingPriceHistory.marketClearingPricePerHour[hour-1][hourAheadAuctions];
            //Clearing price of yesterday's current hour for the next auction
            yesterdayN_1HourClearingPrice = yesterdayClearingPriceHistory.marketClearingPricePerHour[hour][hourAheadAuctions+1];
            int count = 0;

            for(int i=0 ;i< 24;i++){if(yesterdayClearingPriceHistory.marketClearingPricePerHour[i][hourAheadAuctions]!=0) count++;}
          }
          // Needs a full week behind the target day, so it first applies from day 7.
          if(day > 6 && hour > 0)
          {
            prevOneWeekClearingPrice = aWeekAgoClearingPrice.marketClearingPricePerHour[hour-1][hourAheadAuctions];
            aWeekAgoN_1HourClearingPrice = aWeekAgoClearingPrice.marketClearingPricePerHour[hour][hourAheadAuctions+1];
            int count = 0;

            // Sums the previous hour at this lead time over the seven days before the target day,
            // and counts only non-zero entries. For example, values 10, 20 and five zeros give
            // 30/2 = 15.
            for(int i= day-7; i < day  ; i++)
            {
              MarketClearingPrice tempmarket = marketClearingPriceHistory.get(i);
              aWeekSameHourAvgClearingPrice = aWeekSameHourAvgClearingPrice + tempmarket.marketClearingPricePerHour[hour-1][hourAheadAuctions];
              if(tempmarket.marketClearingPricePerHour[hour-1][hourAheadAuctions]!=0)
              count++;
            } 
            // If every day in the week is zero, the count stays 0 and the average stays 0.0, which
            // avoids dividing by zero.
            if(count>0) {
              aWeekSameHourAvgClearingPrice = aWeekSameHourAvgClearingPrice/count;
            }
          }
	      System.out.println("noofbrokers "+noofbrokers+" day_date "+ts.getStartTime().getDayOfMonth()+" month_date "+ts.getStartTime().getMonthOfYear()+" day "+ts.dayOfWeek()+" hour "+ ts.slotInDay()+" hourAheadAuctions " + hourAheadAuctions+" Ftemp "+w.temperatureforecast[hourAheadWeather]+" FCC "+w.cloudcoverforecast[hourAheadWeather]+" FWindS "+w.windspeedforecast[hourAheadWeather]+" prevOneWeekClearingPrice "+prevOneWeekClearingPrice+" yesterdayClearingPrice "+ yesterdayClearingPrice+" aWeekSameHourAvgClearingPrice "+ aWeekSameHourAvgClearingPrice+" prevN_1HourClearingPrice "+prevN_1HourClearingPrice+" yesterdayN_1HourClearingPrice "+yesterdayN_1HourClearingPrice+" aWeekAgoN_1HourClearingPrice "+ aWeekAgoN_1HourClearingPrice);

          // Writes the same 18 features as the model input, in the same order. The broker count is
          // written as the constant 3 in both places, and the noofbrokers argument only appears in
          // the console line above.
          output.format("%d,%d,%d,%d,%d,%d,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f",3,ts.getStartTime().getDayOfMonth(),ts.getStartTime().getMonthOfYear(),ts.dayOfWeek(),ts.slotInDay(),hourAheadAuctions,w.temperatureforecast[hourAheadWeather], w.cloudcoverforecast[hourAheadWeather], w.winddirectionforecast[hourAheadWeather], w.windspeedforecast[hourAheadWeather], prevHourClearingPrice, yesterdayClearingPrice,prevOneWeekClearingPrice, aWeekSameHourAvgClearingPrice,prevN_1HourClearingPrice, yesterdayN_1HourClearingPrice, aWeekAgoN_1HourClearingPrice, 0.0);

            output.println();

        // Sized from the header, so it holds 18 values, indexed as the constructor's addElement
        // order.
        double[] values = new double[data.numAttributes()];
        double clearingPrice = 0.0;
          try 
          {

            // Index 17, the class attribute, is set to 0.0 below. The setClassIndex call marks it
            // as the value the model predicts.
            values[0] = 3.0;
            values[1] = ts.getStartTime().getDayOfMonth();
            values[2] = ts.getStartTime().getMonthOfYear();
            values[3] = ts.dayOfWeek();
            values[4] = ts.slotInDay();
            values[5] = hourAheadAuctions;
            values[6] = w.temperatureforecast[hourAheadWeather];
            values[7] = w.cloudcoverforecast[hourAheadWeather];
            values[8] = w.winddirectionforecast[hourAheadWeather];
            values[9] = w.windspeedforecast[hourAheadWeather];
          
            values[10] = prevHourClearingPrice;
            values[11] = yesterdayClearingPrice;
            values[12] = prevOneWeekClearingPrice;
            values[13] = aWeekSameHourAvgClearingPrice;
            values[14] = prevN_1HourClearingPrice;

            values[15] = yesterdayN_1HourClearingPrice;
            values[16] = aWeekAgoN_1HourClearingPrice;
            values[17] = 0.0;
        
            Instance inst = new Instance(1.0, values);

            // Appending to data makes the dataset grow by one row per call. The class index is set
            // again before each classification.
            data.add(inst);
            data.setClassIndex(data.numAttributes() - 1);
            
            Instance myIns = data.lastInstance();
            clearingPrice = linearRegression.classifyInstance(myIns);
        } 
        catch (Exception e) 
        {
            System.out.println("Error :" + e.toString());
        }
        // The result is 0.0 whenever the try block throws, including when no model was loaded.
        return clearingPrice;
	}
}
