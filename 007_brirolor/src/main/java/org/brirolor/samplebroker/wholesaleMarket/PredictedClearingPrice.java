/*
 * Holds a forecast of clearing prices in two tables keyed by hour of day: one row of min, mean and
 * max per hour, and one row of 24 per-auction prices per hour. setPredictedMarketClearingPrice
 * fills both tables, either by blending today's observed MarketClearingPrice with yesterday's and
 * a forward prediction, or by copying today's values when no earlier prediction exists. The other
 * methods read rows, pick the cheapest auction or reduce a per-auction row to a MarketLimitPrice;
 * none of them change the tables.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PredictedClearingPrice {
    private static Logger debugLogger = LogManager.getLogger("debugLogger");
    public final int DayHours = 24;
    public final int NumberofAuction = 24;
    public final int pricetype = 3;
    /**
     * Columns 0, 1 and 2 hold min, mean and max, matching the MarketPriceType constants.
     */
    public double predictedClearingPricePerHour[][] = new double[DayHours][pricetype];
    public double predictedClearingPricePerAuction[][] = new double[DayHours][NumberofAuction];
    int startingTimeSlot;
    
    public PredictedClearingPrice (){
    	startingTimeSlot = 0;
    }
    
    /**
     * Copies every cell into this object's own arrays, so later writes to either object do not
     * reach the other.
     */
    public PredictedClearingPrice (PredictedClearingPrice predictedClearingPrice) {
        for (int i = 0; i < DayHours; ++i) {
            this.predictedClearingPricePerHour[i][0] = predictedClearingPrice.predictedClearingPricePerHour[i][0];
            this.predictedClearingPricePerHour[i][1] = predictedClearingPrice.predictedClearingPricePerHour[i][1];
            this.predictedClearingPricePerHour[i][2] = predictedClearingPrice.predictedClearingPricePerHour[i][2];
        }
        for (int i = 0; i < DayHours; ++i) {
        	for (int j = 0; j < NumberofAuction; ++j) {
                this.predictedClearingPricePerAuction[i][j] = predictedClearingPrice.predictedClearingPricePerAuction[i][j];
        	}
        }
        this.startingTimeSlot = predictedClearingPrice.startingTimeSlot;
    }
    
    public PredictedClearingPrice(int timeSlot) {
    	// Replaces the field-initialised arrays with fresh all-zero tables of the same size.
    	predictedClearingPricePerHour = new double[DayHours][pricetype];
    	predictedClearingPricePerAuction = new double[DayHours][NumberofAuction];	
		this.startingTimeSlot = timeSlot;		
	}
    
    /**
     * The argument indexes the hour row directly, so it must be 0 to 23.
     */
    public double[] getPredictedClearingPrice(int timeslotindex) {
        return predictedClearingPricePerHour[timeslotindex];        
    }
    
    public double getPredictedClearingPrice(int timeslotindex, int type) {
        return predictedClearingPricePerHour[timeslotindex][type];       
    }

    public double[] getPredictedClearingPricePerAuction(int timeslotindex) {
        return predictedClearingPricePerAuction[timeslotindex];        
    }
    
    /**
     * Returns the last auction index holding the row minimum, so ties go to the latest; for 30,
     * 25, 25, 40 it returns 2. The result is -1 only when no cell is at or below
     * Integer.MAX_VALUE.
     */
    public int getMinmumPredictedClearingPriceIndex(int DayHour) {
    	int minTimeslots = -1;
    	double minPrice = Integer.MAX_VALUE;
		for (int i = 0; i < NumberofAuction; ++i) { 
			if (predictedClearingPricePerAuction[DayHour][i] < minPrice) {
				minPrice = predictedClearingPricePerAuction[DayHour][i];
			}
		}
		for (int i = 0; i < NumberofAuction; ++i) { 
			if (minPrice == predictedClearingPricePerAuction[DayHour][i]) {
				minTimeslots = i;
    		}
    	}
		return minTimeslots;
    }

    public void printMarketClearingPrices() {
    	debugLogger.info("\n\nPrinting MarketClearingPrice\n\n");
         for (int i = 0; i < DayHours; ++i) {
	 	 	debugLogger.info("marketClearingPrice["+i+"] = min "  + (int)predictedClearingPricePerHour[i][0] + " mean " +(int)predictedClearingPricePerHour[i][1] 
	 			+ " max "  +(int)predictedClearingPricePerHour[i][2] );
	    }
    }


    /**
     * With a prior prediction each value becomes 0.7 * forward + 0.3 * (0.7 * today + 0.3 *
     * yesterday), effective weights 0.7, 0.21 and 0.09; for forward 40, today 30 and yesterday 20
     * that is 28 + 0.3 * 27 = 36.1. That branch dereferences todaymarketclearingprice and
     * futureonedayshortprediction directly, so both must be non-null.
     */
    public void setPredictedMarketClearingPrice	(MarketClearingPrice todaymarketclearingprice, PredictedClearingPrice yesterdayprediction, 
    		PredictedClearingPrice futureonedayshortprediction) {
		double [] tempPrice = new double[pricetype];
		double [] predictedPrice = new double[pricetype];
		double tempPriceDiff = 0;
		double tempPricePredict = 0;
		if (yesterdayprediction != null) {
			for (int i = 0; i < DayHours; ++i) {
					double[] ypp = yesterdayprediction.getPredictedClearingPrice(i);
					// Today's min, mean and max come from the zero-skipping summary of today's row
					// for hour i.
					MarketLimitPrice tmcp = todaymarketclearingprice.getMarketLimitPriceFromHistory(i);
					tempPrice[0]=0.7*tmcp.minprice +0.3*ypp[0];
					tempPrice[1]=0.7*tmcp.meanprice +0.3*ypp[1];
					tempPrice[2]=0.7*tmcp.maxprice +0.3*ypp[2];
					double[] fpp = futureonedayshortprediction.getPredictedClearingPrice(i);
					predictedPrice[0]=0.7*fpp[0] +0.3*tempPrice[0];
					predictedPrice[1]=0.7*fpp[1] +0.3*tempPrice[1];
					predictedPrice[2]=0.7*fpp[2] +0.3*tempPrice[2];
					this.predictedClearingPricePerHour[i][0] = predictedPrice[0];
					this.predictedClearingPricePerHour[i][1] = predictedPrice[1];
					this.predictedClearingPricePerHour[i][2] = predictedPrice[2];

					double[] ypcpa = yesterdayprediction.getPredictedClearingPricePerAuction(i);
					double[] tmcpa = todaymarketclearingprice.getMarketClearingPricePerHour(i);
					double[] fpcpa = futureonedayshortprediction.getPredictedClearingPricePerAuction(i);
					for (int j = 0; j < NumberofAuction; ++j) {
						tempPricePredict = 0.7*fpcpa[j] +0.3*(0.7*tmcpa[j] + 0.3*ypcpa[j]);
						this.predictedClearingPricePerAuction[i][j] = tempPricePredict;
					}
				}
		}
		else if (todaymarketclearingprice != null) {
			// Without a prior prediction, today's summary and its first 24 auction prices are
			// copied unchanged.
			for (int i = 0; i < DayHours; ++i) {
				MarketLimitPrice tmcp = todaymarketclearingprice.getMarketLimitPriceFromHistory(i);
				this.predictedClearingPricePerHour[i][0] = tmcp.minprice;
		        this.predictedClearingPricePerHour[i][1] = tmcp.meanprice;
		        this.predictedClearingPricePerHour[i][2] = tmcp.maxprice;

		        double[] tmcpa = todaymarketclearingprice.getMarketClearingPricePerHour(i);
				for (int j = 0; j < NumberofAuction; ++j) {
					this.predictedClearingPricePerAuction[i][j] = tmcpa[j];
				}
			}
		}
		else {
			// With neither input, both tables keep their current values.
			System.out.println("Do Nothing! No yesterday price!");
		}
    }   
    
    /**
     * Same reduction as MarketClearingPrice.getMarketLimitPriceFromHistory applied to the
     * predicted per-auction row: mean over non-zero cells and a minimum that ignores zeros.
     */
    public MarketLimitPrice getMarketLimitPriceFromPrediction (int hour) {  

    	MarketLimitPrice marketLimitPrice  = new MarketLimitPrice();   	
    	double meanprice = 0;
    	int pricecount = 0;
        double minprice = predictedClearingPricePerAuction[hour][0];
        double maxprice = predictedClearingPricePerAuction[hour][0];
        for (int i = 0; i < NumberofAuction; ++i) { 
        	if (predictedClearingPricePerAuction[hour][i] != 0) {
        		pricecount ++;
		    } 
        	meanprice += predictedClearingPricePerAuction[hour][i];        	
        	if (predictedClearingPricePerAuction[hour][i] > maxprice) { maxprice = predictedClearingPricePerAuction[hour][i]; }
        	if (minprice == 0) {minprice = predictedClearingPricePerAuction[hour][i];}
        	else if (predictedClearingPricePerAuction[hour][i] < minprice && predictedClearingPricePerAuction[hour][i] > 0) { minprice = predictedClearingPricePerAuction[hour][i]; }
         }
        if (pricecount != 0) { meanprice = meanprice/pricecount; }
        else {meanprice = 0;}
        
        marketLimitPrice.maxprice = maxprice;
        marketLimitPrice.minprice = minprice;
        marketLimitPrice.meanprice = meanprice;
        marketLimitPrice.availablepricecount = pricecount;

        return marketLimitPrice;
    }  
}
