/*
 * Acts as a wholesale market trader that keeps a sliding window of clearing prices, seeded from
 * bootstrap data and extended with each orderbook. For every enabled timeslot it turns the
 * portfolio's expected usage, less what is already held, into a buy or sell order. The order price
 * comes from a straight line fitted to the tail of the price window and extrapolated forward, made
 * negative for buys. BootstrapdataHandler should run before trackingCPs, since its mean price
 * fills in when an orderbook has no clearing price.
 */
package org.brirolor.samplebroker.MarketExpert.ME1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import net.sourceforge.valsavik.DataPoint;
import net.sourceforge.valsavik.DataSet;
import net.sourceforge.valsavik.ForecastingModel;
import net.sourceforge.valsavik.Observation;
import net.sourceforge.valsavik.models.RegressionModel;

import org.apache.log4j.Logger;
import org.brirolor.common.Competition;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.Order;
import org.brirolor.common.Orderbook;
import org.brirolor.common.Timeslot;
import org.brirolor.common.msg.MarketBootstrapData;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.Common.Forecasting;
import org.brirolor.samplebroker.Common.QueueOperations;
import org.brirolor.samplebroker.MarketExpert.tools.MarketTransactionSet;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.PortfolioManager;

public class ME1 {

	private static Logger log = Logger.getLogger(ME1.class);

	//********** Parameters **********//

	private QueueOperations CPHistory;
	/**
	 * Energy-weighted mean of the bootstrap prices; zero until BootstrapdataHandler runs.
	 */
	private double meanMarketPrice = 0;
	
	// DataSet of Market Transactions during every timeslot.
	private MarketTransactionSet marketTransactionSet;

	public ME1 (int inSH){
		// inSH bounds how many clearing prices the window keeps.
		this.CPHistory = new QueueOperations(inSH);
		this.marketTransactionSet = new MarketTransactionSet();
	}

	//********** Definition of getters and setters **********//
	public int getHistoryPricesSize(){
		return this.CPHistory.getCapacity();
	}
	public QueueOperations getCPHistory(){
		return this.CPHistory;
	}
	
	public double getmeanMarketPrice(){
		return this.meanMarketPrice;
	}
	public void trackingCPs(Orderbook orderbook){
		
		// The oldest price is evicted first, because add uses offer and would otherwise silently
		// drop the new price when the window is full.
		if (this.CPHistory.remainingCapacity() == 0) this.CPHistory.remove();

		if (orderbook.getClearingPrice() != null) {
			this.CPHistory.add(orderbook.getClearingPrice().doubleValue());
		} else {
			// default to mean of historical prices
			this.CPHistory.add(this.getmeanMarketPrice());
		}
	}

	//********** Definition of others public methods **********//

	// Fills the CPHistory structure, with the MarketBootstrapData payload and 
	// calculates the mean market price
	public double BootstrapdataHandler(BrokerContext master, MarketBootstrapData data)
	{
		double totalUsage = 0.0;
		double totalValue = 0.0;
		// The mwh array sets the count, so the price array must be at least as long as it.
		for (int i = 0; i < data.getMwh().length; i++) {
			// Assuming the window starts empty, the first capacity prices fill it and each later
			// price evicts the oldest; with capacity 3 and 5 prices, prices 2, 3 and 4
			// (zero-based) remain.
			if (i< this.getHistoryPricesSize()){
				this.CPHistory.add(data.getMarketPrice()[i]);
			}
			else{
				this.CPHistory.remove();
				this.CPHistory.add(data.getMarketPrice()[i]);
			}
	
			totalUsage += data.getMwh()[i];
			totalValue += data.getMarketPrice()[i] * data.getMwh()[i];
		}
		// Prices 10 and 20 with 1 and 3 MWh give (10 + 60) / 4 = 17.5; zero total usage gives NaN
		// or infinity.
		this.meanMarketPrice = totalValue / totalUsage;
		return this.meanMarketPrice; 
	}

	public void activate(TimeslotRepo timeslotRepo, BrokerContext master, PortfolioManager portfolioManager, 
			HashMap<Integer, Order> lastOrder, HashMap<Integer, Order> historyOrder)
	{
		double neededKWh = 0.0;
		// The nth enabled timeslot gets index n, which sets how far ahead its price is forecast.
		int index=1;
		log.debug("Current timeslot is " + timeslotRepo.currentTimeslot().getSerialNumber());

		for (Timeslot timeslot : timeslotRepo.enabledTimeslots()) {
			int serialNumber = timeslot.getSerialNumber();
			int usageRecordLength = master.getUsageRecordLength();
			// Usage is looked up by serial number modulo the record length, so serial 170 with a
			// record length of 168 reads entry 2.
			int timeslotIndex = serialNumber % usageRecordLength;
			neededKWh = portfolioManager.collectUsage(timeslotIndex);
			submitOrder(neededKWh, timeslotRepo, serialNumber, index++, master, lastOrder, historyOrder);
		}
	}

	// Add a Market Transaction count to internal dataset
	public void addMarketTransaction(MarketTransaction tx){
		this.marketTransactionSet.add(tx);
	}

	// Submits an order for the energy needed in the given timeslot
	private void submitOrder (double neededKWh, TimeslotRepo timeslotRepo, int timeslot, int index, BrokerContext master, 
			HashMap<Integer, Order> lastOrder, HashMap<Integer, Order> historyOrder)
	{
		double buyLimitPriceMax = -15.0;
		double buyLimitPriceMin = -60.0;
		double sellLimitPriceMax = 70.0;
		double sellLimitPriceMin = 18.0;
		double minMWh = 0.001;
		double neededMWh = neededKWh / 1000.0;

		MarketPosition posn =
			master.getBroker().findMarketPositionByTimeslot(timeslot);
		// Energy already held is subtracted, so a need of 5 MWh with 3 MWh held leaves 2 MWh to
		// order; a negative result means selling.
		if (posn != null)
			neededMWh -= posn.getOverallBalance();

		log.debug("ME1: needed mWh=" + neededMWh + ", timeslot " + timeslot);
		// Needs within 0.001 MWh either way place no order.
		if (Math.abs(neededMWh) <= minMWh) {
			log.info("ME1: no power required in timeslot " + timeslot);
			return;
		}

		// Limit price is taken from the last forecast clearing price, negative when buying
		Double limitPrice = computeLimitPrice(timeslotRepo, timeslot, neededMWh, lastOrder);
		// Only the last forecast value is used; for index 3 the line is evaluated at t = 336, 337
		// and 338, and the value at 338 is taken.
		ArrayList<Double> prognosis = this.getForecastClearingPrices2(index);
		Double externalForecastClearingPrice = prognosis.get(prognosis.size()-1);
		
		// Positive energy means buying, which is priced negative; selling is priced positive.
		if (neededMWh > 0){
			limitPrice = Math.abs(externalForecastClearingPrice)*-1;
		}else{
			limitPrice = Math.abs(externalForecastClearingPrice);
		}
		
		log.info("ME1: new order for " + neededMWh + " at "
				+ limitPrice + " in timeslot " + timeslot);

		Order order = new Order(master.getBroker(), timeslot, neededMWh, limitPrice);
		// lastOrder is what computeLimitPrice consults on the next attempt for the same timeslot.
		lastOrder.put(timeslot, order);
		historyOrder.put(timeslot, order);
		master.sendMessage(order);
	}

	////********* Forecasting in ME *********////
	public ArrayList<Double> getForecastClearingPrices2(int time){
		ArrayList<Double>  prognosis = new ArrayList<Double>(time);
		DataSet historyCPDataSet = Forecasting.getDataSet(this.getCPHistory());

		DataSet partialHistoryCPDataSet = new DataSet();

		int contt = 1;

		Object[] dataPointArray = historyCPDataSet.toArray();
		// When fewer points exist than time, nothing is copied and the model is initialised with
		// an empty set.
		if(dataPointArray.length >= time){
			int countTime = 0;
			// When time is 1, two points are taken where the history holds two, so the fitted line has two points.
			if(time == 1){
				countTime = Math.min(time+1, dataPointArray.length);
			}else{
				countTime = time;
			}
			// The copied points keep their original t values, which count positions among non-zero
			// prices, so the line's time axis matches the whole history.
			for(contt = dataPointArray.length-countTime; contt < dataPointArray.length; contt++){
				partialHistoryCPDataSet.add((DataPoint)dataPointArray[contt]);
			}
		}
		Iterator itt = historyCPDataSet.iterator();
		while(itt.hasNext()){
			DataPoint dp = (DataPoint)itt.next();
		}
		Iterator ittpartial = partialHistoryCPDataSet.iterator();
		while(ittpartial.hasNext()){
			DataPoint dp = (DataPoint)ittpartial.next();
		}
		partialHistoryCPDataSet.setTimeVariable("t");
		ForecastingModel model = new RegressionModel("t");
		model.init(partialHistoryCPDataSet);
		DataSet fcDataSet2 = new DataSet();
		int cont2 = 336;

		for(cont2 = 336; cont2 <= time+335; cont2++){
			DataPoint fcDataPoint = new Observation(0);
			fcDataPoint.setIndependentValue("t",cont2);
			fcDataSet2.add(fcDataPoint);
		}
		model.forecast(fcDataSet2);
		itt = fcDataSet2.iterator();
		while(itt.hasNext()){
			DataPoint dp = (DataPoint)itt.next();
			prognosis.add(dp.getDependentValue());
		}
		return prognosis;

	}

	//********** Definition of private methods **********//

	private Double computeLimitPrice (TimeslotRepo timeslotRepo, int timeslot, 
			double amountNeeded, HashMap<Integer, Order> lastOrder)
	{
		// Buy prices run from -15 toward -60, and sell prices from 70 toward 18.
		double buyLimitPriceMax = -15.0;
		double buyLimitPriceMin = -60.0;
		double sellLimitPriceMax = 70.0;
		double sellLimitPriceMin = 18.0;
		log.debug("Compute limit for " + amountNeeded + ", timeslot " + timeslot);
		Random randomGen = new Random();	
		
		Double oldLimitPrice;
		double minPrice;
		if (amountNeeded > 0.0) {
			// in this case, we're buying, so max/min are flipped
			oldLimitPrice = buyLimitPriceMax;
			minPrice = buyLimitPriceMin;
		} else {
			// selling
			oldLimitPrice = sellLimitPriceMax;
			minPrice = sellLimitPriceMin;
		}
		Order lastTry = lastOrder.get(timeslot);
		if (lastTry != null)
			log.debug("lastTry: " + lastTry.getMWh() + " at " + lastTry.getLimitPrice());
		// The earlier limit is reused only when that order went in the same direction, buying or
		// selling.
		if (lastTry != null
				&& (Math.signum(amountNeeded) == Math.signum(lastTry.getMWh()))) {
			// we already have issued an order for this timeslot. If it was
			// successful, then lastTry.mWh will be less than amountNeeded
			oldLimitPrice = lastTry.getLimitPrice(); 
			log.debug("old limit price: " + oldLimitPrice);
		}
		double newLimitPrice = minPrice;

		int current = timeslotRepo.currentSerialNumber();
		// Counts the auctions left before the timeslot stops trading: timeslot 20, current 15 and
		// 1 deactivated ahead gives 4.
		int remainingTries =
			timeslot - current - Competition.currentCompetition().getDeactivateTimeslotsAhead();
		log.debug("remainingTries: " + remainingTries);
		if (remainingTries > 0) {
			// The price moves from the old limit toward minPrice by a random share of 1.8 times
			// the gap divided by the tries left; buying at -15 with floor -60 and 3 tries gives a
			// range of -27, so the result lies between -42 and -15.
			double range = (minPrice - oldLimitPrice) * 1.8 / remainingTries;
			log.debug("oldLimitPrice=" + oldLimitPrice + ", range=" + range);
			double computedPrice = oldLimitPrice + randomGen.nextDouble() * range;
			// large sales use the maximum sell price
			if (amountNeeded<(-500)) {
				return sellLimitPriceMax ; 
			}else{
				// With one try left the range is -81, so draws beyond -60 are clamped to minPrice.
				return Math.max(newLimitPrice, computedPrice); // max used here as both values are negative
			}
		}
		else {
			return null; // market order
		}
	}

}
