package org.brirolor.samplebroker.wholesaleMarket;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.brirolor.common.Timeslot;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.WholesaleBiddingStrategy;
import org.brirolor.samplebroker.wholesaleMarket.TacTex.PredictorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This abstract class does housekeeping for a class implementing WholesaleBidStrategy interface.
 *  It gives access to TimeSlotRepo (timeslotRepo), current value of startTimeSlot, 
 *   information about market price (MCP) history (marketClearingPriceHistory), about balancing price history (balancingPriceHistory)
 *   and about predicted market clearing price history (marketClearingPricePrediction)
 *
 */
@Service
public abstract class AbstractWholeSaleBiddingStrategy implements WholesaleBiddingStrategy {

	 /** Broker context */
	  @Autowired
	  protected TimeslotRepo timeslotRepo;
	  
	  @Autowired
	  public PredictorFactory pricepredictor;
	  
	  /**
	   * The maps are injected by bean name, so every strategy shares the same instances, and the
	   * names must match the bean definitions.
	   */
	  @Resource(name = "priceHistory") 
	  public HashMap<Integer, MarketClearingPrice> marketClearingPriceHistory;
	  
	  @Resource(name = "balancingPriceHistory") 
	  public HashMap<Integer, BalancingPrice>  balancingPriceHistory;
	  
	  @Resource(name = "pricePrediction") 
	  public HashMap<Integer, PredictedClearingPrice> marketClearingPricePrediction;
	  
	  /** Game Timeline */
	  protected int startTimeSlot = 0;
	  
	  public double MIN_MWH = 0.001;
	  
	  //whether the previous bid passed, one entry per hour
	  public boolean[] prevBidPassed = new boolean[24]; 
	  
	/**
	 * Package-private, so subclasses must live in this package.
	 */
	AbstractWholeSaleBiddingStrategy() {
	}
	  
//setter method for starting timeslot.
	public void setStartingTimeslot(int startTimeSlot){
		this.startTimeSlot = startTimeSlot;
	}
	
	
	/**
	 * Empty by default; subclasses override it to act each timeslot.
	 */
	public void action(int startingTimeslot, int weekDay, int dayHour) {
		
	}
	
	//Empty by default; strategies that track successful transactions override this
	public void updateSuccessfulTrans(int index, boolean prevBidPassed) {
		
	}
	
	public abstract void submitOrder(double volume, Timeslot timeslot, int moment, List<Timeslot> todaysUnsettledMarketTimeSlots);
	
	public abstract String version();

}
