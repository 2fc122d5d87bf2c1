package org.brirolor.samplebroker.MarketExpert.MEMDP;

import java.util.HashSet;

/**
 * Stores the cleared prices and energy of a timeslot
 */
public class MyBook{
		
		/** Timeslot for which we have the data. */
		private int timeslot;
		
		/** Clearing price of the electricity on this timeslot */
		private double clearingPrice;
		
		/** All the prices at which the energy was cleared*/
		private HashSet<Double> prices;
		
		private double energy;
		
		private String timeslotInfo;

		public MyBook(int time, double e)
		{
			timeslot = time;
			// NaN marks the price as not yet computed; getClearingPrice fills it in lazily.
			clearingPrice = Double.NaN;
			energy = e; 
			prices = new HashSet<Double>();
		}
		
		public MyBook (int id){
			this.timeslot = id;
			this.clearingPrice = Double.NaN;
			this.energy = 0.0;
			this.prices = new HashSet<Double>();
			
		}

		
		public void addPrice(double p)
		{
			// Being a set, repeated prices count once. Adding 10, 10 and 20 gives an average of
			// 15.
			prices.add(p);
		}

		public String toString()
		{
			return clearingPrice + "|" + energy;
		}
		
		public double  getClearingPrice(){
			// Once computed, the value is cached, so prices added afterwards are not reflected.
			if (Double.isNaN(clearingPrice))
				setClearingPrice();
			
			
			return clearingPrice;
		}
		
	    private void setClearingPrice (){
	    	double sum = 0.0;
	    	for (Double d: prices)
	    		sum += d;
	    	
	    	// With no prices this is 0/0, which is NaN, so it is recomputed on every call.
	    	clearingPrice = sum/prices.size();
	    }
	    
	    public double getEnergy (){
	    	return energy;
	    }

		/**
		 * @param energy the energy to set
		 */
		public void setEnergy(double energy) {
			this.energy = energy;
		}
		/**
		 * @return the timeslotInfo
		 */
		public String getTimeslotInfo() {
			return timeslotInfo;
		}
		/**
		 * @param timeslotInfo the timeslotInfo to set
		 */
		public void setTimeslotInfo(String timeslotInfo) {
			this.timeslotInfo = timeslotInfo;
		}
	}
