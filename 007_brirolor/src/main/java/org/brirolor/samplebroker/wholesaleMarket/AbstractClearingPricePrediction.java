/*
 * Builds Weka test instances for clearing price prediction. The constructor fixes a 19-attribute
 * numeric schema whose last attribute is the class, and getTestInstance fills one row from the
 * broker count, timeslot calendar fields, weather forecasts, clearing prices found in the shared
 * history an hour, a day and a week back, and a baseline V0 prediction. Each call appends that row
 * to the shared data set and returns it, so data grows by one instance per call. Subclasses supply
 * version().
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

/**
 * Base class for clearing price predictors; builds the Weka data set and the
 * test instances from weather data and clearing price history.
 */
@Service
public abstract class AbstractClearingPricePrediction implements ClearingPricePrediction
{

	@Autowired
	protected MarketManager marketManager;
	
	@Autowired
	protected TimeslotRepo timeslotRepo;
	
	/**
	 * Keyed by day index; each value's marketClearingPricePerHour is read as [hour of day][hours
	 * ahead]. Injected by the bean name priceHistory, which the bidding strategy also uses.
	 */
	@Resource(name="priceHistory")
	public HashMap<Integer, MarketClearingPrice> marketClearingPriceHistory;
	
	@Resource(name="pricePrediction")
	public HashMap<Integer, PredictedClearingPrice> marketClearingPricePrediction;
	
	/**
	 * Baseline predictions keyed by day, read as [hour][hours ahead] to fill the predictedPriceV0
	 * feature.
	 */
	@Resource(name="pricePredictionV0")
	public HashMap<Integer, PredictedClearingPrice> marketClearingPricePredictionV0;
	
	protected boolean[] flagdays = new boolean[200];
	protected String currentLogTime;
	
	/**
	 * Shared across calls; getTestInstance appends to it and never removes rows.
	 */
	protected Instances data;
	public String version;

	AbstractClearingPricePrediction()
	{
		Arrays.fill(flagdays,Boolean.FALSE);
		Calendar now = Calendar.getInstance();
		// Year, Calendar's zero-based month, day, hour and minute joined by hyphens, taken once at
		// construction.
		currentLogTime = ""+now.get(Calendar.YEAR)+"-"+now.get(Calendar.MONTH)+"-"+now.get(Calendar.DAY_OF_MONTH)+"-"+now.get(Calendar.HOUR_OF_DAY)+"-"+now.get(Calendar.MINUTE);
		// Create numeric attributes
		Attribute numberOfBroker = new Attribute("numberOfBroker");
		Attribute day_date = new Attribute("day_date");
		Attribute month = new Attribute("month");
		Attribute day = new Attribute("day");
		Attribute hour = new Attribute("hour");
		Attribute hourAdvance = new Attribute("hourAdvance");
		// Weather data: Temperature, Cloud Cover, windspeed and Wind Direction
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
		
		Attribute predictedPriceV0 = new Attribute("predictedPriceV0");
		// Create the output attribute class, i.e. clearing price
		Attribute clearingPrice = new Attribute("clearingPrice");

		// Create list of attributes
		FastVector attributes = new FastVector();

		// The order of these addElement calls fixes attribute indices 0 to 18, which
		// getTestInstance writes to by position, so reordering here needs the same change there.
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
		attributes.addElement(aWeekAgoNHourN_1AuctionPrice);
		
		attributes.addElement(predictedPriceV0);

		attributes.addElement(clearingPrice);

		// Create an empty training set
		data = new Instances("Dataset", attributes, 0);
	}
	
	public Instance getTestInstance(int simtimeslot,int hourAheadWeather)
	{

		Instance testInstance = null;
		Timeslot ts = null;
		WeatherDataPerTimeslot w = null;

		// no. of available brokers
		int noofbrokers = marketManager.getNumberOfBrokers();
		if (noofbrokers == 0)
			noofbrokers = 3;
		double n_1HourNAuctionPrice = 0.0;
		double yesterdayNHourNAuctionPrice = 0.0;
		double aWeekAgoNHourNAuctionPrice = 0.0;
		double aWeeksNHourNAuctionAverageClearingPrice = 0.0;
		
		double nHourN_1AuctionPrice = 0.0;
		double yesterdayNHourN_1AuctionPrice = 0.0;
		double aWeekAgoNHourN_1AuctionPrice = 0.0;
		
		double predictedClearingPriceV0 = 0.0;
		
		
		// Target slot is simtimeslot plus hourAheadWeather; 30 and 5 give 35, hour 11 of day 1,
		// which picks the V0 prediction.
		int hour = (simtimeslot + hourAheadWeather)%24;
		int day = (simtimeslot + hourAheadWeather)/24;
		// A missing day gives null here; dereferencing it at the end of the try reaches the
		// NullPointerException handler, which sets the V0 feature to 0.
		PredictedClearingPrice prediction0 = marketClearingPricePredictionV0.get(day);
		
		try
		{
			int currenttimeslotIndex = simtimeslot +  marketManager.getStartTimeslot();
			w = marketManager.getWeatherData(currenttimeslotIndex);
			ts = timeslotRepo.findBySerialNumber(currenttimeslotIndex);

			// look up clearing prices of the previous hour, day and week in the history
			if (simtimeslot > 0)
			{
				// Shifts one slot back with wrap: with x = hourAheadWeather-1+simtimeslot, the
				// zero-hour correction reads row (x-1) mod 24 on day (x-1)/24. For 30 and 5, x=34
				// gives day 1, row 9; for 20 and 5, x=24 becomes hour 24 of day 0, row 23.
				int correspondingDay = (hourAheadWeather-1+ simtimeslot)/24;
				int correspondingHour = (hourAheadWeather-1+ simtimeslot)%24;
				if (correspondingHour==0) { correspondingHour = 24; correspondingDay--; }
				MarketClearingPrice corClearingPriceHistory = marketClearingPriceHistory.get(correspondingDay);
				
				if(corClearingPriceHistory!=null)
				{
					n_1HourNAuctionPrice = corClearingPriceHistory.marketClearingPricePerHour[correspondingHour-1][hourAheadWeather];
				}
				
				// The N_1 variants use the unshifted slot directly and read the next column,
				// hourAheadWeather+1, so each row needs at least hourAheadWeather+2 columns.
				int correspondingDayN_1 = (hourAheadWeather +  simtimeslot)/24;
				
				int correspondingHourN_1 = (hourAheadWeather +  simtimeslot)%24;
				
				MarketClearingPrice corClearingPriceHistoryN_1 = marketClearingPriceHistory.get(correspondingDayN_1);
				
				if(corClearingPriceHistoryN_1!=null)
				{
					nHourN_1AuctionPrice = corClearingPriceHistoryN_1.marketClearingPricePerHour[correspondingHourN_1][hourAheadWeather+1];
				}
				
			}

			// Runs only when simtimeslot is at least 26; same lookups as above, 24 slots earlier.
			if (simtimeslot-24 > 1)
			{
				int correspondingDay = (hourAheadWeather-24+ simtimeslot)/24;
				

				int correspondingHour = (hourAheadWeather-24+ simtimeslot)%24 ;
				if (correspondingHour==0) { correspondingHour = 24; correspondingDay--; }
				
				MarketClearingPrice corClearingPriceHistory = marketClearingPriceHistory.get(correspondingDay);
				
				if(corClearingPriceHistory!=null)
				{
					yesterdayNHourNAuctionPrice = corClearingPriceHistory.marketClearingPricePerHour[correspondingHour-1][hourAheadWeather];
				}
				
				int correspondingDayN_1 = (hourAheadWeather-24 +  simtimeslot)/24;
				
				int correspondingHourN_1 = (hourAheadWeather-24 +  simtimeslot)%24;
				
				MarketClearingPrice corClearingPriceHistoryN_1 = marketClearingPriceHistory.get(correspondingDayN_1);
				
				if(corClearingPriceHistoryN_1!=null)
				{
					yesterdayNHourN_1AuctionPrice = corClearingPriceHistoryN_1.marketClearingPricePerHour[correspondingHourN_1][hourAheadWeather + 1];
				}
			}

			// Runs only when simtimeslot is at least 169; the seven-day average below is also
			// computed only inside this branch.
			if (simtimeslot-168 > 0)
			{

				int correspondingDay = (hourAheadWeather-168+ simtimeslot)/24;
				
				int correspondingHour = (hourAheadWeather-168+ simtimeslot)%24;
				if (correspondingHour==0) { correspondingHour = 24; correspondingDay--; }
				
				MarketClearingPrice corClearingPriceHistory = marketClearingPriceHistory.get(correspondingDay);
				
				if(corClearingPriceHistory!=null)
				{
					aWeekAgoNHourNAuctionPrice = corClearingPriceHistory.marketClearingPricePerHour[correspondingHour-1][hourAheadWeather];
				}
				
				int correspondingDayN_1 = (hourAheadWeather-168 +  simtimeslot)/24;
				
				int correspondingHourN_1 = (hourAheadWeather-168 +  simtimeslot)%24;
				
				MarketClearingPrice corClearingPriceHistoryN_1 = marketClearingPriceHistory.get(correspondingDayN_1);
				
				if(corClearingPriceHistoryN_1!=null)
				{
					aWeekAgoNHourN_1AuctionPrice = corClearingPriceHistoryN_1.marketClearingPricePerHour[correspondingHourN_1][hourAheadWeather+1];
				}
				


				// find avg of last weeks, nHour auction price
                int count=0;
				// Looks back 24(i+1) slots for i 0 to 6, indexing rows by x mod 24 without the
				// shift used above. Every found value is summed but only non-zero ones are
				// counted, so zeros don't lower the mean: 10, 0 and 20 give 30/2 = 15.
				for (int i = 0; i < 7; i++)
				{
					int correspondingDayAvgN_1 = (hourAheadWeather-24*(i+1)+ simtimeslot)/24;
					
					int correspondingHourAvgN_1 = (hourAheadWeather-24*(i+1)+ simtimeslot)%24;
					MarketClearingPrice corClearingPriceHistoryAvgN_1 = marketClearingPriceHistory.get(correspondingDayAvgN_1);
					
					if(corClearingPriceHistoryAvgN_1!=null)
					{
						if(corClearingPriceHistoryAvgN_1.marketClearingPricePerHour[correspondingHourAvgN_1][hourAheadWeather]!=0.0)
							count++;
						aWeeksNHourNAuctionAverageClearingPrice += corClearingPriceHistoryAvgN_1.marketClearingPricePerHour[correspondingHourAvgN_1][hourAheadWeather];
					}
				}
                // With no non-zero value the sum is 0 as well, so the feature stays 0.
                if(count>0)
				 aWeeksNHourNAuctionAverageClearingPrice /= count;
			}

			predictedClearingPriceV0 = prediction0.predictedClearingPricePerAuction[hour][hourAheadWeather];

		}
		catch (NullPointerException ex)
		{
			// Any NullPointerException in the block, not only a missing V0 day, ends the lookups
			// here; features not yet set keep 0.
			predictedClearingPriceV0 = 0.0;
		}
		catch (Exception e)
		{

			// Other failures, such as an index past the end of a price row, are printed and leave
			// the remaining features at 0.
			e.printStackTrace();
			System.out.println();
		}

		// create instance and fill all the data fields.
		double[] values = new double[data.numAttributes()];

		double clearingPrice = 0.0;

		try
		{
			// Positions follow the attribute order from the constructor. If ts or w is null, the
			// NullPointerException is caught below and null is returned.
			values[0] = noofbrokers;
			values[1] = ts.getStartTime().getDayOfMonth();
			values[2] = ts.getStartTime().getMonthOfYear();
			values[3] = ts.dayOfWeek();
			values[4] = ts.slotInDay();
			values[5] = hourAheadWeather;


			// Forecast arrays are read at hourAheadWeather+1.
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

			values[17] = predictedClearingPriceV0;

			// Placeholder for the unknown class value of the instance being predicted.
			values[18] = clearingPrice;

			// The values of values[0..17] joined by ", ", without the class value, passed to the
			// market manager along with hourAheadWeather.
			String tempString = 
					""+noofbrokers+", " +
					""+ts.getStartTime().getDayOfMonth()+", "+
					""+ts.getStartTime().getMonthOfYear()+", "+
					""+ts.dayOfWeek()+", "+ts.slotInDay()+", "+
					""+hourAheadWeather+", "+
					w.temperatureforecast[hourAheadWeather+1]+", "+
					w.cloudcoverforecast[hourAheadWeather+1]+", "+
					w.winddirectionforecast[hourAheadWeather+1]+", "+
					w.windspeedforecast[hourAheadWeather+1]+", "+
					n_1HourNAuctionPrice + ", " +
					yesterdayNHourNAuctionPrice + ", " +
					aWeekAgoNHourNAuctionPrice + ", " +
					aWeeksNHourNAuctionAverageClearingPrice + ", " +
					nHourN_1AuctionPrice + ", " +
					yesterdayNHourN_1AuctionPrice + ", " +
					aWeekAgoNHourN_1AuctionPrice + ", " +
					predictedClearingPriceV0;
			marketManager.setArffString(tempString, hourAheadWeather);

			// add instance to data
			Instance inst = new Instance(1.0, values);
			// Added to the shared data set so lastInstance returns it tied to this schema; each
			// call adds one more row.
			data.add(inst);


			// set class attribute
			data.setClassIndex(data.numAttributes() - 1);

			// add current instance for which clearing price predictiction is required
			testInstance = data.lastInstance();
		}


		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Error :" + e.toString());
		}

		// Null when filling the row failed.
		return testInstance;
	}
	
	@Override
	public abstract String version();
}
