package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.sourceforge.valsavik.DataPoint;
import net.sourceforge.valsavik.DataSet;
import net.sourceforge.valsavik.ForecastingModel;
import net.sourceforge.valsavik.Observation;
import net.sourceforge.valsavik.models.RegressionModel;

import org.apache.log4j.Logger;
import org.brirolor.common.BalancingTransaction;
import org.brirolor.common.ClearedTrade;
import org.brirolor.common.DistributionTransaction;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.Order;
import org.brirolor.common.Orderbook;
import org.brirolor.common.WeatherForecast;
import org.brirolor.common.WeatherReport;
import org.brirolor.common.msg.MarketBootstrapData;
import org.brirolor.common.repo.OrderbookRepo;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.Common.FileHandling;
import org.brirolor.samplebroker.Common.Forecasting;
import org.brirolor.samplebroker.Common.OrderRecord;
import org.brirolor.samplebroker.MarketExpert.ME1.ME1;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.brirolor.samplebroker.interfaces.MarketManager;
import org.brirolor.samplebroker.interfaces.PortfolioManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handles market interactions on behalf of the SampleBroker.
 * Accumulates market information, particularly clearing prices, to 
 * be used in serving portfolio manager requests for prices and bids.
 * 
 */
@Service
public class MarketManagerService 
implements MarketManager, Initializable, Activatable
{
	private static Logger log = Logger.getLogger(MarketManagerService.class);

	private BrokerContext master;
	@Autowired
	private TimeslotRepo timeslotRepo;
	@Autowired
	private PortfolioManager portfolioManager;
	@Autowired
	private OrderbookRepo orderbookRepo;
	/** Market expert**/
	//TODO Make it from reflection depending on parameters
	private ME1 marketExpert;

	private HashMap<Integer, Order>lastOrder;//timeslotnumber, order
	private HashMap<Integer, Order>historyOrder;//timeslotnumber, order
	private HashMap<Integer, OrderRecord> executedHistoryOrderSum;//timeslotnumber, order record //it cummulate executed orders (mw and price)
	private double currentClearingPrice = 0.0;
	private int horizonCount = 1;
	
	/** 
	 * Default constructor for covariant subclasses.
	 */
	public MarketManagerService ()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see org.brirolor.samplebroker.interfaces.Initializable#initialize(org.brirolor.samplebroker.interfaces.BrokerContext)
	 * Saves a reference to the broker context and creates the market expert.
	 */
	@Override
	public void initialize (BrokerContext broker)
	{
		// initialize must run before any handleMessage or activate call, since the expert and the
		// order maps are only created here.
		this.master = broker;
		//336 timeslots = 24 * 14
		//TODO Parametrize to disable empirical number 
		this.marketExpert = new ME1(336);
		this.lastOrder = new HashMap<Integer, Order>();
		this.historyOrder = new HashMap<Integer, Order>();
		this.executedHistoryOrderSum = new HashMap<Integer, OrderRecord>();
	}
		
	/**
	 * Returns the current daily mean market price.
	 * Used by Portfolio Manager to calculate broker profit
	 */
	@Override
	public double getMeanMarketPrice ()
	{
		return this.marketExpert.getmeanMarketPrice();
	}

	public void handleMessage (BalancingTransaction tx)
	{
	}

	//XXX Current algorithm don't utilize this information from the server. Do I need get information about my own clearedTrades??
	@SuppressWarnings("null")
	public void handleMessage(ClearedTrade ct)
	{
		//The transaction is the only place for executed MWh that have cleared trade information
		log.info( "Cleared trade prices ct: "+ct.toString());
	}

	public void handleMessage (DistributionTransaction dt)
	{
	}

	public void handleMessage (MarketBootstrapData data)
	{
		//Extracts and store algorithm data from a BoostrapData message
		this.marketExpert.BootstrapdataHandler(master, data);
	}

	public void handleMessage (MarketPosition posn)
	{
		// The position is stored under the timeslot it refers to.
		master.getBroker().addMarketPosition(posn, posn.getTimeslotIndex());
		log.info("Cash balance : "+master.getBroker().getCashBalance());
	}

	public void handleMessage (MarketTransaction tx)
	{

		double sumPrice = 0.0;
		double sumMWH = 0.0;
		// at this point, we know that a portion of one of our orders
		// has cleared. It would be a good idea to check the
		// price and retain this information for use in bidding.
		Order lastTry = this.lastOrder.get(tx.getTimeslotIndex());
		// A null entry means either that no order was stored for this timeslot or that it was
		// already matched, because a match resets the entry to null. Only a transaction whose MWh
		// exactly equals the stored order's MWh is counted.
		if (lastTry == null){
			log.error("order corresponding to market tx " + tx + " is null");
		}else if (// this is my order
				tx.getMWh() == lastTry.getMWh()){
			//TODO I should check the price too
			lastOrder.put(tx.getTimeslotIndex(), null);
			
			this.marketExpert.addMarketTransaction(tx);
			
			OrderRecord orderRecord = executedHistoryOrderSum.get(tx.getTimeslotIndex());
			if (orderRecord == null){
				executedHistoryOrderSum.put(tx.getTimeslotIndex(), (new OrderRecord(tx.getPrice(), tx.getMWh()))) ;
			}else{
				// Both price and MWh are summed, not averaged: fills at prices 30 and 40 store a
				// price of 70.
				sumPrice = (orderRecord.getPrice() + tx.getPrice());//cummulate executed mw 
				sumMWH = (orderRecord.getMWH() + tx.getMWh());
				
				orderRecord.setPrice(sumPrice);
				orderRecord.setMWH(sumMWH);
				
				executedHistoryOrderSum.put(tx.getTimeslotIndex(), orderRecord); //update the timeslot executed order
			}
		}
	}

	public void handleMessage (Orderbook orderbook)
	{
		// The expert sees every orderbook, including those without a clearing price.
		this.marketExpert.trackingCPs(orderbook);
		//it sets null value for every timeslot when we don't have current clearing price. In this case, we use the past value?
		//it's wrong. I need get 24 prices and then use for prediction
		if (orderbook.getClearingPrice() != null){
			// Keeps the last non-null clearing price, so a timeslot that did not clear leaves the
			// previous value in place.
			currentClearingPrice = orderbook.getClearingPrice();
		}
	}

	public void handleMessage (WeatherForecast forecast)
	{
	}

	public void handleMessage (WeatherReport report)
	{
	}

	@Override
	/** 
	 * Invoked at each timeslot; delegates order placement to the market expert.
	 */
	public void activate(int timeslotIndex)
	{
		// The same map instances are shared with the expert; handleMessage(MarketTransaction)
		// later reads and clears entries in lastOrder.
		this.marketExpert.activate(timeslotRepo, master, portfolioManager, this.lastOrder, this.historyOrder);
	}
	/**
	 * Fits a linear regression of clearing price on t over the whole history. Returns one forecast
	 * per step in the horizon, in t order.
	 */
	public ArrayList<Double> getForecastClearingPrices(int horizon){		
		ArrayList<Double> prognosis = new ArrayList<Double>(horizon);		
		DataSet historyCPDataSet = Forecasting.getDataSet(this.marketExpert.getCPHistory());
		
		Iterator itt = historyCPDataSet.iterator();
		while(itt.hasNext()){
			DataPoint dp = (DataPoint) itt.next();
		}
		historyCPDataSet.setTimeVariable("t"); 
		ForecastingModel model = new RegressionModel("t");
		
		model.init(historyCPDataSet);
		
		//create data set containing time values for which forecasts should be made.
		DataSet fcDataSet = new DataSet(); 
		// Forecast t values continue from the history size: with 10 history points and horizon 3
		// they are 10, 11 and 12.
		for (int cont = historyCPDataSet.size(); cont < horizon+historyCPDataSet.size(); cont++){
			// The 0.0 is only a placeholder for the dependent value that model.forecast fills in.
			DataPoint fcDataPoint = new Observation( 0.0 ); // 0.0 a value
			fcDataPoint.setIndependentValue( "t", cont );
			fcDataSet.add(fcDataPoint);
		}
		
		model.forecast(fcDataSet); //fcDataSet mofidied by reference
		
		itt = fcDataSet.iterator();
		while(itt.hasNext()){
			DataPoint dp = (DataPoint) itt.next();
			prognosis.add(dp.getDependentValue());
		}
		return prognosis;
		
	}
	/**
	 * Fits the regression on only the most recent history points and forecasts t = 336 to time +
	 * 335, logging each result to a file.
	 */
	public ArrayList<Double> getForecastClearingPrices2(int time){
		ArrayList<Double> prognosis = new ArrayList<Double>(time);		
		DataSet historyCPDataSet = Forecasting.getDataSet(this.marketExpert.getCPHistory());
		
		//DataSet with partial history DataPoints 
		DataSet partialHistoryCPDataSet = new DataSet();
		
		int contt = 1;//start time variable in 1
		Object[] dataPointArray = historyCPDataSet.toArray();
		// With 100 points and time 24, the partial set takes indices 76 to 99. When time is 1 it
		// takes the last two points, since a regression needs at least two. With fewer than time
		// points the set stays empty.
		if (dataPointArray.length >= time){ //minor cannot predict because minimal regression needs one more point
			int countTime =0;
			if (time == 1){
				countTime = (time+1);//it needs more than one record to predict
			}else{
				countTime = time; //number of time steps back to build the forecasting prognosis
			}
			for (contt = Math.max(0, dataPointArray.length - (countTime));contt < dataPointArray.length; contt++){
				partialHistoryCPDataSet.add((DataPoint)dataPointArray[contt]);
			}
		}
		
		Iterator itt = historyCPDataSet.iterator();
		while(itt.hasNext()){
			DataPoint dp = (DataPoint) itt.next();
		}
		itt = partialHistoryCPDataSet.iterator();
		while(itt.hasNext()){
			DataPoint dp = (DataPoint) itt.next();
		}
		
		partialHistoryCPDataSet.setTimeVariable("t"); //every variable name is "t" because my history is completed I have to start in 1 to 24 and IGNORE 0 value reserve for actual timeslot
		ForecastingModel model = new RegressionModel("t");
		
		model.init(partialHistoryCPDataSet);
		
		//create data set containing time values for which forecasts should be made.
		DataSet fcDataSet2 = new DataSet(); 
		// The forecast t range does not depend on the history size: time 24 gives t = 336 to 359.
		for (int cont2 = 336; cont2 <= (time+335); cont2++){ 	//I have a history of 24 past point times, the actual point time and the curret day having 336 total timeslots
			DataPoint fcDataPoint = new Observation( 0.0 ); // 0.0 a value
			fcDataPoint.setIndependentValue( "t", cont2 );
			fcDataSet2.add(fcDataPoint);
		}	
		model.forecast(fcDataSet2); //fcDataSet2 mofidied by reference
		
		itt = fcDataSet2.iterator();
		while(itt.hasNext()){
			DataPoint dp = (DataPoint) itt.next();
			// Each forecast value is written together with its t value.
			FileHandling.writeToFile(dp.getDependentValue() + " "+ dp.getIndependentValue("t") + " " , "logForecastingCPResults.txt");
			prognosis.add(dp.getDependentValue());
		}
		return prognosis;
		
	}
	/**
	 * Returns the accumulated executed price and MWh for a timeslot.
	 * @param timeslot
	 * @return the accumulated order record, or null if nothing was executed
	 */
	public OrderRecord getPriceAndMWHSum(int timeslot){
		
		return executedHistoryOrderSum.get(timeslot);
		
	}

}
