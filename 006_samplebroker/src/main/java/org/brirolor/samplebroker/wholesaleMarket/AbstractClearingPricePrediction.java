/*
 * Builds Weka test instances for predicting a wholesale clearing price for one timeslot and
 * hour-ahead offset. The constructor defines an 18-attribute numeric dataset whose last attribute
 * is the clearing price. getTestInstance fills one row from timeslot data, weather forecasts from
 * the market manager and lagged prices in the shared priceHistory map, appends it to that dataset
 * and returns it. It also hands the market manager a comma-separated copy of the features ending
 * with the V0 prediction. Subclasses supply version().
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import javax.annotation.Resource;

import org.brirolor.common.Timeslot;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.ClearingPricePrediction;
import org.brirolor.samplebroker.interfaces.MarketManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

@Service
public abstract class AbstractClearingPricePrediction implements ClearingPricePrediction {

	@Autowired
	protected MarketManager marketManager;
	
	@Autowired
	protected TimeslotRepo timeslotRepo;
	
	/**
	 * Shared by bean name with other components; keyed by day index (slot / 24), each entry's
	 * marketClearingPricePerHour is indexed [hour][hour-ahead column].
	 */
	@Resource(name="priceHistory")
	public HashMap<Integer, MarketClearingPrice> marketClearingPriceHistory;
	
	@Resource(name="pricePrediction")
	public HashMap<Integer, PredictedClearingPrice> marketClearingPricePrediction;	
	
	/**
	 * Read only for the final field of the comma-separated feature string, at
	 * [hour][hourAheadWeather].
	 */
	@Resource(name="pricePredictionV0")
	public HashMap<Integer, PredictedClearingPrice> marketClearingPricePredictionV0;	
	
	protected boolean flagdays[] = new boolean[200];
	/**
	 * Year-month-date-hour-minute at construction time; Calendar.MONTH is zero-based, so January
	 * appears as 0.
	 */
	protected String currentLogTime;
	
	/**
	 * Grows by one row per successful getTestInstance call; its attribute order fixes what each
	 * values index means.
	 */
	protected Instances data;	
	
	public String version;

	@Override
	public abstract String version();	
	
	AbstractClearingPricePrediction()
	{
		
		Arrays.fill(flagdays, Boolean.FALSE);
		 Calendar now = Calendar.getInstance();		 
	     currentLogTime = ""+now.get(Calendar.YEAR)+"-"+now.get(Calendar.MONTH)+"-"+now.get(Calendar.DATE)+"-"+now.get(Calendar.HOUR_OF_DAY)+"-"+now.get(Calendar.MINUTE);
	     
	     Attribute numberOfBroker = new Attribute("numberOfBroker");
	        Attribute day_date = new Attribute("day_date");
	        Attribute month = new Attribute("month");
	        Attribute day = new Attribute("day");
	        Attribute hour = new Attribute("hour");
	        Attribute hourAdvance = new Attribute("hourAdvance");
	        
	        Attribute tempReport = new Attribute("tempReport");
	        Attribute cloudReport = new Attribute("cloudReport");
	        Attribute windSpeedReport = new Attribute("windSpeedReport");
	        Attribute windDirectionReport = new Attribute("windDirectionReport");
	        
	        Attribute tempForecast = new Attribute("tempForecast");
	        Attribute cloudForecast = new Attribute("cloudForecast");
	        Attribute windSpeedForecast = new Attribute("windSpeedForecast");
	        Attribute windDirectionForecast = new Attribute("windDirectionForecast");
	        
	        
	        Attribute aWeekAvgClearingPrice = new Attribute("aWeekAvgClearingPrice");
	        Attribute lastHourClearingPrice = new Attribute("lastHourClearingPrice");
	        Attribute yesterdaySameHourClearingPrice = new Attribute("yesterdaySameHourClearingPrice");
	        Attribute lastWeekSameHourClearingPrice = new Attribute("lastWeekSameHourClearingPrice");
	        
	        Attribute lastHourN_1ClearingPrice = new Attribute("lastHourN_1ClearingPrice");
	        Attribute yesterdayN_1ClearingPrice = new Attribute("yesterdayN_1ClearingPrice");
	        Attribute aWeekAgoNHourN_1AuctionPrice = new Attribute("aWeekAgoNHourN_1AuctionPrice");
	        
	        Attribute clearingPrice = new Attribute("clearingPrice");
	        
	        // Insertion order assigns attribute indexes 0-17, and getTestInstance fills values by
	        // those positions.
	        FastVector attributes;
	        attributes = new FastVector();
	        attributes.addElement(numberOfBroker);//0
	        attributes.addElement(day_date);//1
	        attributes.addElement(month);//2
	        attributes.addElement(day);//3
	        attributes.addElement(hour);//4
	        attributes.addElement(hourAdvance);//5
	        attributes.addElement(tempForecast);//6
	        attributes.addElement(cloudForecast);//7
	        attributes.addElement(windSpeedForecast);//8
	        attributes.addElement(windDirectionForecast);//9	 	       
	        attributes.addElement(lastHourClearingPrice);//10
	        attributes.addElement(yesterdaySameHourClearingPrice);//11
	        attributes.addElement(lastWeekSameHourClearingPrice);//12
	        attributes.addElement(aWeekAvgClearingPrice);//13
	        attributes.addElement(lastHourN_1ClearingPrice);//14
	        attributes.addElement(yesterdayN_1ClearingPrice);//15
	        attributes.addElement(aWeekAgoNHourN_1AuctionPrice);//16	        
	        attributes.addElement(clearingPrice);//17
	        
	         // Starts with capacity 0; rows are added later by getTestInstance.
	         data = new Instances("Dataset", attributes, 0);
	}
	
	
	/**
	 * Lag prices stay 0 when history is missing or too short. Returns null if anything in the
	 * second try block throws, for example when the weather, the timeslot or the V0 prediction for
	 * the day is absent.
	 */
	public Instance getTestInstance(int simtimeslot, int hourAheadWeather) {
		

        Instance testInstance = null;
        
        Timeslot ts = null; 
        WeatherDataPerTimeslot w = null; 

        // Feature 0 is always the constant 3.
        int noofbrokers = 3;
        
        double n_1HourNAuctionPrice = 0, yesterdayNHourNAuctionPrice = 0, aWeekAgoNHourNAuctionPrice = 0;
        double aWeeksNHourNAuctionAverageClearingPrice = 0;
        double nHourN_1AuctionPrice = 0, yesterdayNHourN_1AuctionPrice = 0, aWeekAgoNHourN_1AuctionPrice = 0;
        
        // Example: simtimeslot 46 and hourAheadWeather 3 give day 2, hour 1; these select the V0
        // prediction and its row.
        int hour = (simtimeslot+ hourAheadWeather)%24;
        int day = (simtimeslot+ hourAheadWeather)/24;
        
        PredictedClearingPrice prediction0 = marketClearingPricePredictionV0.get(day);
        
        try 
        {
	        // History maps are keyed by the relative slot, but weather and the timeslot repo use
	        // absolute indexes, so the start timeslot is added here.
	        int currenttimeslotIndex = simtimeslot + marketManager.getStartTimeslot();
	        w = marketManager.getWeatherData(currenttimeslotIndex);
	        ts = timeslotRepo.findBySerialNumber(currenttimeslotIndex);
	        	        
	        if(simtimeslot >0){
	 	    	   // The hour-0 remap plus the -1 row index read slot simtimeslot +
	 	    	   // hourAheadWeather - 2 in column hourAheadWeather. Example: s = 47, h = 1 gives
	 	    	   // day 1, hour 23, row 22, which is slot 46.
	 	    	   int correspondingDay = ((hourAheadWeather-1)+simtimeslot)/24;
	              		    	   int correspondingHour = ((hourAheadWeather-1)+simtimeslot)%24;
	              		    	   if(correspondingHour==0){correspondingHour = 24; correspondingDay--;}
	              		    	   MarketClearingPrice corClearingPriceHistory = marketClearingPriceHistory.get(correspondingDay);
	              		    	   if(corClearingPriceHistory!=null) n_1HourNAuctionPrice = corClearingPriceHistory.marketClearingPricePerHour[correspondingHour-1][hourAheadWeather];
	
	              		    	   
	              		    	   // The N_1 feature reads slot simtimeslot + hourAheadWeather in
	              		    	   // the next column, hourAheadWeather + 1.
	              		    	   int correspondingDayN_1 = (hourAheadWeather+simtimeslot)/24;
	              		    	   int correspondingHourN_1 = (hourAheadWeather+simtimeslot)%24;
	              		    
	              		    	   MarketClearingPrice corClearingPriceHistoryN_1 = marketClearingPriceHistory.get(correspondingDayN_1);
	              		    	   if(corClearingPriceHistoryN_1!=null) nHourN_1AuctionPrice = corClearingPriceHistoryN_1.marketClearingPricePerHour[correspondingHourN_1][hourAheadWeather+1];
	
	        	   }
	        	   
	           	// Runs only from simtimeslot 26 on, reading slot s + h - 25 and, in the next
	           	// column, slot s + h - 24.
	           	if(simtimeslot - 24 > 1){
	           		int correspondingDay = ((hourAheadWeather-24)+simtimeslot)/24;
	           	    int correspondingHour = ((hourAheadWeather-24)+simtimeslot)%24;
	           	    if(correspondingHour==0){correspondingHour = 24; correspondingDay--;}
	           	    MarketClearingPrice corClearingPriceHistory = marketClearingPriceHistory.get(correspondingDay);
	           	    if(corClearingPriceHistory!=null) yesterdayNHourNAuctionPrice = corClearingPriceHistory.marketClearingPricePerHour[correspondingHour-1][hourAheadWeather];
	
	           	    int correspondingDayN_1 = ((hourAheadWeather-24)+simtimeslot)/24;
	           	    int correspondingHourN_1 = ((hourAheadWeather-24)+simtimeslot)%24;
	           	    MarketClearingPrice corClearingPriceHistoryN_1 = marketClearingPriceHistory.get(correspondingDayN_1);
	           	    if(corClearingPriceHistoryN_1!=null) yesterdayNHourN_1AuctionPrice = corClearingPriceHistoryN_1.marketClearingPricePerHour[correspondingHourN_1][hourAheadWeather+1];

	           	}
	
	           	// Runs only from simtimeslot 169 on, reading slot s + h - 169 and, in the next
	           	// column, slot s + h - 168; the seven-day average is computed only in this branch.
	           	if(simtimeslot - 168 > 0){
	           		int correspondingDay = ((hourAheadWeather-168)+simtimeslot)/24;
	           	    int correspondingHour = ((hourAheadWeather-168)+simtimeslot)%24;
	           	    if(correspondingHour==0){correspondingHour = 24; correspondingDay--;}
	           	    MarketClearingPrice corClearingPriceHistory = marketClearingPriceHistory.get(correspondingDay);
	           	    if(corClearingPriceHistory!=null) aWeekAgoNHourNAuctionPrice = corClearingPriceHistory.marketClearingPricePerHour[correspondingHour-1][hourAheadWeather];

	           	    int correspondingDayN_1 = ((hourAheadWeather-168)+simtimeslot)/24;
	           	    int correspondingHourN_1 = ((hourAheadWeather-168)+simtimeslot)%24;
	           	    MarketClearingPrice corClearingPriceHistoryN_1 = marketClearingPriceHistory.get(correspondingDayN_1);
	           	    if(corClearingPriceHistoryN_1!=null) aWeekAgoNHourN_1AuctionPrice = corClearingPriceHistoryN_1.marketClearingPricePerHour[correspondingHourN_1][hourAheadWeather+1];


	           	    int count = 0;
	           	    
	           	    // Same hour on each of the previous seven days, slots s + h - 24 down to s + h
	           	    // - 168, column hourAheadWeather.
	           	    for(int i = 0; i<7; i++)
	           	    {
	           	    	int correspondingDayAvgN_1 = ((hourAheadWeather-(24 * (i+1)))+simtimeslot)/24;
	           	    	int correspondingHourAvgN_1 = ((hourAheadWeather-(24 * (i+1)))+simtimeslot)%24;
	           	    	MarketClearingPrice corClearingPriceHistoryAvgN_1 = marketClearingPriceHistory.get(correspondingDayAvgN_1);
	
	           	    	if(corClearingPriceHistoryAvgN_1!=null) 
	           	    	{	 	           	    	
	           	    		// Zero prices add nothing to the sum and are not counted, so the mean
	           	    		// covers only nonzero entries; if all are zero or missing, it stays 0.
	           	    		if(corClearingPriceHistoryAvgN_1.marketClearingPricePerHour[correspondingHourAvgN_1][hourAheadWeather]!=0) count++;	
	           	    		aWeeksNHourNAuctionAverageClearingPrice += (corClearingPriceHistoryAvgN_1.marketClearingPricePerHour[correspondingHourAvgN_1][hourAheadWeather]);	           	        
	           	    	}
	           	    }
	
	           	    if(count>0) aWeeksNHourNAuctionAverageClearingPrice = aWeeksNHourNAuctionAverageClearingPrice/count;
	           	}
		        
        }catch(Exception e){
        	// Lag features keep whatever was set before the error; if w or ts is still null, the
        	// next block throws and the method returns null.
        	e.printStackTrace();
        	System.out.println();
        }
        
        // Indexes follow the constructor's attribute order.
        double[] values = new double[data.numAttributes()];	        
	    double clearingPrice = 0.0;
        
        try
        {
        	
        values[0] = noofbrokers;
        values[1] = ts.getStartTime().getDayOfMonth();//timeslot start time	        	        	       	      	           	       
        values[2] = ts.getStartTime().getMonthOfYear();
        values[3] = ts.dayOfWeek();
        values[4] = ts.slotInDay();	
        values[5] = hourAheadWeather;	  //hour ahead
        // Forecast arrays are read at hourAheadWeather + 1.
        values[6] = w.temperatureforecast[hourAheadWeather+1];	        
        values[7] = w.cloudcoverforecast[hourAheadWeather+1];	        
        values[8] = w.winddirectionforecast[hourAheadWeather+1];	           
        values[9] = w.windspeedforecast[hourAheadWeather+1];
        	        
        values[10] = n_1HourNAuctionPrice;	        
		values[11] = yesterdayNHourNAuctionPrice;
		values[12] = aWeekAgoNHourNAuctionPrice;		
		values[13] = aWeeksNHourNAuctionAverageClearingPrice;
		
		values[14] = nHourN_1AuctionPrice; 
		values[15] = yesterdayNHourN_1AuctionPrice;
		values[16] = aWeekAgoNHourN_1AuctionPrice;
		
	    // The class attribute, index 17, gets 0.0.
	    values[17] = clearingPrice;
	 
	    // Same fields and order as values, except that the last field is the V0 prediction at
	    // [hour][hourAheadWeather] instead of 0.0; a missing V0 entry for the day throws here.
	    String tempString = noofbrokers + ", " +
	    ts.getStartTime().getDayOfMonth() + ", " +
	    ts.getStartTime().getMonthOfYear() + ", " +
	    ts.dayOfWeek() + ", " +
	    ts.slotInDay() + ", " +
	    hourAheadWeather + ", " +
	    w.temperatureforecast[hourAheadWeather+1] + ", " +
	    w.cloudcoverforecast[hourAheadWeather+1] + ", " +
	    w.winddirectionforecast[hourAheadWeather+1] + ", " +
	    w.windspeedforecast[hourAheadWeather+1] + ", " +
	    n_1HourNAuctionPrice + ", " +
	    yesterdayNHourNAuctionPrice + ", " +
	    aWeekAgoNHourNAuctionPrice + ", " +
	    aWeeksNHourNAuctionAverageClearingPrice + ", " +
	    nHourN_1AuctionPrice + ", " +
	    yesterdayNHourN_1AuctionPrice + ", " +
	    aWeekAgoNHourN_1AuctionPrice + ", " +
	   prediction0.predictedClearingPricePerAuction[hour][hourAheadWeather];
	
	    // Stored on the market manager per hourAheadWeather.
	    marketManager.setArffString(tempString , hourAheadWeather);
	    
	    Instance inst= new Instance(1.0, values);
	
        data.add(inst);
        // Marks index 17 as the class, so a classifier given this instance predicts clearingPrice.
        data.setClassIndex(data.numAttributes()-1);
		// Returns the row as held in data, not inst itself.
		testInstance = data.lastInstance();   
		
        } catch (Exception e) {
           e.printStackTrace();
           System.out.println("Error :"+e.toString());
        }
		
		return testInstance;

	}
}
