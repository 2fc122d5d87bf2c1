/*
 * Base for wholesale bidding strategies: it injects the shared clearing price history, balancing
 * price history and price prediction maps by bean name, stores the starting timeslot, and leaves
 * action as a no-op for subclasses to override, with version() left to them.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.util.HashMap;

import javax.annotation.Resource;

import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.WholesaleBiddingStrategy;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public abstract class AbstractWholeSaleBiddingStrategy implements WholesaleBiddingStrategy
{
	@Autowired
	protected TimeslotRepo timeslotRepo;

	@Resource(name = "priceHistory")
	public HashMap<Integer, MarketClearingPrice> marketClearingPriceHistory;

	@Resource(name = "balancingPriceHistory")
	public HashMap<Integer, BalancingPrice> balancingPriceHistory;

	@Resource(name = "pricePrediction")
	public HashMap<Integer, PredictedClearingPrice> marketClearingPricePrediction;
	
	/**
	 * Stays 0 until setStartingTimeslot is called.
	 */
	protected int startTimeSlot = 0;

	
	AbstractWholeSaleBiddingStrategy() {} 
	
	@Override
	public void setStartingTimeslot(int startTimeSlot)
	{
		this.startTimeSlot = startTimeSlot;
	}
	
	
	@Override
	public void action(int startingTimeslot, int weekDay, int dayHour)
	{
	
	}
	
	
	@Override
	public abstract String version();
}
