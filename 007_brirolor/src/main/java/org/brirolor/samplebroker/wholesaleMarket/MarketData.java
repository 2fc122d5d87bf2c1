/*
 * Holds 24 hourly prices; getAvg averages all of them, counting zero entries as prices.
 */
package org.brirolor.samplebroker.wholesaleMarket;

public class MarketData {
	public double[] prices = new double[24];		// the 24 hr prices

	public MarketData() { 
		super(); 
	}
	
	public double getAvg() {
		double sum = 0;
		for (int i = 0; i < 24; ++i) {
			sum += prices[i];
		}
		return (sum/24);
	}
}
