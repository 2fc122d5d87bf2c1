/*
 * Base for wholesale bidding strategies: Spring injects the timeslot repo and the shared
 * priceHistory and pricePrediction maps, and setStartingTimeslot records startTimeSlot. action
 * does nothing unless a subclass overrides it, and each concrete subclass must supply version().
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.util.HashMap;

import javax.annotation.Resource;

import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.WholesaleBiddingStrategy;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public abstract class AbstractWholeSaleBiddingStrategy implements WholesaleBiddingStrategy{

	@Autowired
	protected TimeslotRepo timeslotRepo;
	
	@Resource(name="priceHistory")
	public HashMap<Integer, MarketClearingPrice> marketClearingPriceHistory;
	
	@Resource(name="pricePrediction")
	public HashMap<Integer, PredictedClearingPrice> marketClearingPricePrediction;	
	
	protected int startTimeSlot = 0;
	
	AbstractWholeSaleBiddingStrategy() 
	{}
	
	@Override
	public void setStartingTimeslot(int startTimeslot){this.startTimeSlot = startTimeslot;}	

	@Override
	public void action(int startingTimeslot, int weekDay, int dayHour) {}

	@Override
	public abstract String version();
}
