/*
 * Declares market-price queries (overall, daily and per timeslot) plus one void method, the
 * interface's only mutator, which updates a timeslot's buying price.
 */
package org.brirolor.samplebroker.interfaces;

/*
 * This is the market manager interface
 */
public interface MarketManager {
	
	public abstract double getMeanMarketPrice();
	
	public abstract double getMyMeanPrice(int timeslot);
	
	public abstract double getMyBuyingPrice(int timeslot);
	
	public abstract double getMeanDayPrice();
	
	public abstract double[] getMarketPriceHistory();
	
	/**
	 * Takes the timeslot, a price and an oldQuantity, and returns nothing.
	 */
	public abstract void updateBuyingPrice(int timeslot, double price, double oldQuantity);
	
}
