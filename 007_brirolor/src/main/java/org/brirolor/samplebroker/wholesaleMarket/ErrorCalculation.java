/*
 * Scores one day's predicted clearing prices against the actual ones. calculateError appends a CSV
 * file whose name is built from the given name; for each delivery hour it writes each
 * actual/predicted auction pair, then that hour's mean absolute error. The other public methods
 * return errors without writing: one value per delivery hour, or a min/mean/max triple.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ErrorCalculation {
	
	
	/**
	 * Each of min, mean and max is the absolute gap between the actual market limit price and the
	 * predicted per-hour price, summed over 24 hours and divided by 24.
	 */
	public double[] getMeanAbsoluteError(MarketClearingPrice actualprice, PredictedClearingPrice predictedprice) {
	// Mean absolute error
		
		// order min, mean, max
		double[] error = new double[3];
		
		// averaged over 24 hours
		for(int i =0;i<24;i++){
			error[0] += Math.abs(actualprice.getMarketLimitPriceFromHistory(i).minprice - 
					predictedprice.getPredictedClearingPrice(i, 0));
			error[1] += Math.abs(actualprice.getMarketLimitPriceFromHistory(i).meanprice - predictedprice.getPredictedClearingPrice(i, 1));
			error[2] += Math.abs(actualprice.getMarketLimitPriceFromHistory(i).maxprice - predictedprice.getPredictedClearingPrice(i, 2));	
			}
		
		error[0]= (error[0] / 24);
		error[1]= (error[1] / 24);
		error[2]= (error[2] / 24);
		
		return error;
	}

	/**
	 * Row i is the delivery hour and the column is the auction; only auctions with a nonzero
	 * actual price are averaged. Example: if hour 5 has two such auctions with errors 3 and 5,
	 * error[5] is 4, while an hour with none keeps 0.
	 */
	public double[] getMeanAbsoluteErrorPerAuction(MarketClearingPrice actualprice, PredictedClearingPrice predictedprice, PrintWriter output) {
		// Mean absolute error
		int count=0;
		String logPrice="";
		double[] error = new double[24];
		// per hour, averaged over the auctions that have a clearing price
		for(int i =0;i<24;i++){
			count =0;
			logPrice="";
			for(int hourAheadAuction=0;hourAheadAuction<24;hourAheadAuction++) {
				// With a null actual price nothing is added or logged per auction, so every hour
				// prints an average of 0.
				if(actualprice != null) {
					if(actualprice.marketClearingPricePerHour[i][hourAheadAuction]!=0.0) { 
						count++;
						// Magnitudes are compared, so an actual price of -10 against a prediction
						// of 10 counts as zero error.
						error[i] += Math.abs(Math.abs(actualprice.marketClearingPricePerHour[i][hourAheadAuction]) - 
						Math.abs(predictedprice.predictedClearingPricePerAuction[i][hourAheadAuction]));					
					}
					
					// Every auction is logged, including those with a zero actual price that were
					// left out of the average.
					logPrice = actualprice.marketClearingPricePerHour[i][hourAheadAuction]+","+predictedprice.predictedClearingPricePerAuction[i][hourAheadAuction];
						output.println("Avg Error , "+logPrice);
				}
			}

			if(count>0) {
			error[i]= (error[i]/count);
			}
			
			output.println("Avg Error , "+error[i]);
		}
		
		return error;
	}
	
	/**
	 * Uses the same nonzero-auction rule as the absolute version, but squares the signed
	 * difference and prints only the per-hour result.
	 */
	public double[] getMeanSquaredErrorPerAuction(MarketClearingPrice actualprice, PredictedClearingPrice predictedprice, PrintWriter output) {
		// per hour, averaged over the auctions that have a clearing price
		int count=0;
		double[] error = new double[24];
		for(int i =0;i<24;i++){
			count=0;
			for(int hourAheadAuction=0;hourAheadAuction<24;hourAheadAuction++) {
				
				if(actualprice.marketClearingPricePerHour[i][hourAheadAuction]!=0.0) {
					count++;
				double temp = actualprice.marketClearingPricePerHour[i][hourAheadAuction] - 
				predictedprice.predictedClearingPricePerAuction[i][hourAheadAuction];
				error[i] += temp*temp;	
				}
			} 
			if(count>0) {
			error[i]= (error[i]/count);
			}
			
			output.println(error[i]);
		}
		
		return error;
	}

	
	/**
	 * Squares the gap between actual limit price and predicted per-hour price for each of min,
	 * mean and max, then divides the 24-hour sums by 24.
	 */
	public double[] getMeanSquaredError(MarketClearingPrice actualprice, PredictedClearingPrice predictedprice) {
		double amin,amean,amax;
		
		// order min, mean, max
		double[] error = new double[3];
		
		// averaged over 24 hours
		for(int i =0;i<24;i++){
			amin = actualprice.getMarketLimitPriceFromHistory(i).minprice;
			amean = actualprice.getMarketLimitPriceFromHistory(i).meanprice;
			amax = actualprice.getMarketLimitPriceFromHistory(i).maxprice;
			error[0] += ((amin - predictedprice.getPredictedClearingPrice(i, 0)) * 
					(amin - predictedprice.getPredictedClearingPrice(i, 0)));
		error[1] += ((amean - predictedprice.getPredictedClearingPrice(i, 1)) * 
					(amean - predictedprice.getPredictedClearingPrice(i, 1)));
		error[2] += ((amax - predictedprice.getPredictedClearingPrice(i, 2)) * 
					(amax - predictedprice.getPredictedClearingPrice(i, 2)));		
		}
		error[0]= (error[0] / 24);
		error[1]= (error[1] / 24);
		error[2]= (error[2] / 24);
		
		return error;
	}
	
	public void calculateError(int day, String fileName, MarketClearingPrice actualprice, PredictedClearingPrice predictedprice){
		
		
		PrintWriter outputabsErr ;
		try {
			String absErrorFileName = "meanAbsoluteError"+fileName+".csv";

			
			// The true flag opens the file for appending, so each day's rows add to the same CSV.
			FileWriter meanAbsoluteError = new FileWriter(absErrorFileName, true);
			outputabsErr = new PrintWriter(new BufferedWriter(meanAbsoluteError));
			
			ErrorCalculation calculateError = new ErrorCalculation();
			calculateError.getMeanAbsoluteErrorPerAuction(actualprice, predictedprice, outputabsErr);
			
			outputabsErr.close();

	} catch (IOException e) {
		e.printStackTrace();
	}
	
	}

}
