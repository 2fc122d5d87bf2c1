/*
 * Stores clearing prices in a table whose row is the hour of day, counted from startingTimeSlot
 * modulo 24, and whose column is how many slots ahead of the current slot the auction ran.
 * setMarketClearingPrice fills cells and the getters read single cells or whole rows.
 * getMarketLimitPriceFromHistory reduces a row to min, max and mean, and getPredictedClearingPrice
 * reduces it to an average step between successive auctions. Every method maps a timeslot to a row
 * the same way, from the starting slot given at construction.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MarketClearingPrice {
    private static Logger log = LogManager.getLogger("debugLogger");
    final int DayHours = 24;
    final int NumberofAuctions = 24;
	final int DayHoursArray = DayHours+1;
	final int NumberofAuctionsArray = NumberofAuctions+2;
				
	/**
	 * Sized 25 by 26, but every loop and the write guard only use the first 24 rows and 24
	 * columns.
	 */
	public double marketClearingPricePerHour[][] = new double[DayHoursArray][NumberofAuctionsArray];
	/**
	 * Base slot for the hour mapping: a timeslot equal to it falls in row 0.
	 */
	int startingTimeSlot;
	
	public MarketClearingPrice() {
		this.startingTimeSlot = 0;		
	}
	
	public MarketClearingPrice(int timeSlot) {
		this.startingTimeSlot = timeSlot;		
	}
	
	public double[] getMarketClearingPricePerHour (int DayHour) {
		return marketClearingPricePerHour[DayHour];
	}
	
	/**
	 * Reads the cell for a target slot seen from a current slot; with start 360, current 400 and
	 * target 405 it reads row 21, column 5.
	 */
	public double getMarketClearingPrice(int currentindex, int timeslotindex) {
		int distancefromcurrenthour = timeslotindex - currentindex;
		int hour = (timeslotindex - this.startingTimeSlot) % DayHours;
		return marketClearingPricePerHour[hour][distancefromcurrenthour];	
	}

    /**
     * Mean divides the row sum by the count of non-zero cells, so empty auctions do not pull it
     * down. The minimum skips zeros: it is replaced whenever it is still zero, else only by
     * smaller positive values. Example row 0, 30, 20, then zeros, gives min 20, max 30, mean 25
     * and count 2. An all-zero row gives all zeros.
     */
    public MarketLimitPrice getMarketLimitPriceFromHistory (int hour) { 
    	MarketLimitPrice marketLimitPrice  = new MarketLimitPrice();   	
    	double meanprice = 0;
    	int pricecount = 0;
        double minprice = marketClearingPricePerHour[hour][0];
        double maxprice = marketClearingPricePerHour[hour][0];
        for (int i = 0; i < NumberofAuctions; ++i) { 
        	if (marketClearingPricePerHour[hour][i] != 0) {
        		pricecount ++;
		    } 
        	meanprice += marketClearingPricePerHour[hour][i];        	
        	if (marketClearingPricePerHour[hour][i] > maxprice) { maxprice = marketClearingPricePerHour[hour][i]; }
        	if (minprice == 0) {minprice = marketClearingPricePerHour[hour][i];}
        	else if (marketClearingPricePerHour[hour][i] < minprice && marketClearingPricePerHour[hour][i] > 0) { minprice = marketClearingPricePerHour[hour][i]; }
         }
        if (pricecount != 0) { meanprice = meanprice/pricecount; }
        else {meanprice = 0;}
        
        marketLimitPrice.maxprice = maxprice;
        marketLimitPrice.minprice = minprice;
        marketLimitPrice.meanprice = meanprice;
        marketLimitPrice.availablepricecount = pricecount;
        return marketLimitPrice;
    }
	
    /**
     * Adds mcp into this table and halves a cell only when mcp's cell is positive and this cell is
     * non-zero. Example: 40 and 20 give 30, but 40 and 0 keep 40, and 0 and 40 give 40.
     */
    public void getAverageClearingPrice( MarketClearingPrice mcp)  {
		for (int i = 0; i < DayHours; ++i) {
	    	for (int j = 0; j < NumberofAuctions; ++j) {
			    double own = this.marketClearingPricePerHour[i][j];
			    this.marketClearingPricePerHour[i][j] += mcp.marketClearingPricePerHour[i][j];
			    if(mcp.marketClearingPricePerHour[i][j] > 0 && own != 0) {
			    	this.marketClearingPricePerHour[i][j] /= 2;
			    }
	    	}
		}
	}		
    
    public double getPredictedClearingPrice ( int timeslotindex ) { 
        double sum = 0;
        int pricediffnotzerocount = 0;
        double meanpricediff = 0;
        double lastprice = 0;
        double limitprice = 0;
        double[] pricediff = new double[NumberofAuctions-1];
        int pricezerocount = 0;
        int hour = (timeslotindex - this.startingTimeSlot) % DayHours;
        
        // Walks columns 2 to 23, turning each run of empty auctions into an even share of the
        // price change across it. Example: column 1 = 50, columns 2 and 3 zero, column 4 = 44,
        // rest zero; the run sets lastprice to 50, column 4 then gives (50 - 44) / 3 = 2, and 2 is
        // returned as the only non-zero step.
        for (int i = 1; i < NumberofAuctions-1; ++i) { 
	        	if (marketClearingPricePerHour[hour][i+1] == 0) {
	        		pricediff[i] = 0;
	        		if (pricezerocount == 0) {
	        			lastprice = marketClearingPricePerHour[hour][i];
	        		}
	        		++pricezerocount;
	        	}
	        	else {
	        		// Before any run has set lastprice, a filled column adds its raw price rather
	        		// than a difference.
	        		if ( lastprice == 0 ) {
	        			pricediff[i] = marketClearingPricePerHour[hour][i+1];
	        		}
	        		else {
	        			limitprice = lastprice - marketClearingPricePerHour[hour][i+1];
	        			limitprice = limitprice/(pricezerocount+1);
	        			pricediff[i] = limitprice;
	        			lastprice = marketClearingPricePerHour[hour][i+1];
	        		}
	        		pricezerocount =0;
	        	}
	        	sum += pricediff[i];
	        	if (pricediff[i] != 0) { 
           	 	++pricediffnotzerocount;		   
	        	}
        }
        // Zero steps are left out of the mean; with none the result is 0.
        if (pricediffnotzerocount != 0) {
        	meanpricediff = sum / pricediffnotzerocount;
        }
        else {
        	meanpricediff = 0;
        }
        return meanpricediff;
    }
	
    public void printMarketClearingPrices(int timeslotindex) {
       int hour = (timeslotindex - this.startingTimeSlot) % DayHours;
       for (int i = 0; i < NumberofAuctions; ++i) {
	        log.info("marketClearingPrice["+hour+"]["+i+"] =" + this.marketClearingPricePerHour[hour][i]);
	   }
    }

    public void printMarketClearingPrices() {
    	String line="";
    	log.info("Inside printMarketClearingPrices");
         for (int j = 0; j < DayHours; ++j) {
	 	 for (int i = 0; i < NumberofAuctions; ++i) {
	 		// Casting to int truncates, so prices between -1 and 1 are left out of the line.
	 		int price = (int) this.marketClearingPricePerHour[j][i];
	 		if (price != 0) {
			 	 if (line == "") {
			 		line = price + ",";
			   	 }
			   	 else {
			 		 line = line + price + ",";
			   		 }
	 	 	 }
	 	 }
	 	 log.info("marketClearingPrice["+j+"] =" + line + " meanprice is " + this.getMarketLimitPriceFromHistory(j).meanprice);
    	 line ="";
	    }
    	log.info("getting out from printMarketClearingPrices");
    }
    
    /**
     * Writes only when the target lies 0 to 23 slots ahead of the current slot, so past or farther
     * targets are dropped without notice.
     */
    public void setMarketClearingPrice(int currenttimeslot, int orderbooktimeslotindex, double price) {
        int orderbookHour = (orderbooktimeslotindex - this.startingTimeSlot) % DayHours;
        int hourAhead =  orderbooktimeslotindex - currenttimeslot;
        if (hourAhead >= 0 && hourAhead <= NumberofAuctions-1) {
        	marketClearingPricePerHour[orderbookHour][hourAhead] = price;
        }
    }  
}
