/*
 * Measures how far predicted clearing prices for one day lie from the recorded ones. Two methods
 * compare the hourly min, mean and max summaries over 24 hours. The other two compare each hour's
 * per-auction prices and skip auctions whose recorded price is 0. calculateError opens two CSV
 * files in append mode and runs the two per-auction methods, each writing one line per hour, so
 * every scored day adds 24 lines to each file.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ErrorCalculation 
{
	/**
	 * Each of the three entries is the mean absolute gap over 24 hours, for min, mean and max in
	 * turn; e.g. min gaps summing to 120 give 5.
	 */
	public double[] getMeanAbsoluteError(MarketClearingPrice actualprice, PredictedClearingPrice predictedprice)
	{
		double[] error = new double[3];
		for(int i=0; i<24;i++)
		{
			error[0] += Math.abs(actualprice.getMarketLimitPriceFromHistory(i).minprice - predictedprice.getPredictedClearingPrice(i, 0));
			error[1] += Math.abs(actualprice.getMarketLimitPriceFromHistory(i).meanprice - predictedprice.getPredictedClearingPrice(i, 1));
			error[2] += Math.abs(actualprice.getMarketLimitPriceFromHistory(i).maxprice - predictedprice.getPredictedClearingPrice(i, 2));
		}
		error[0] /= 24;
		error[1] /= 24;
		error[2] /= 24;
		
		return error;
	}
	
	public double[] getMeanAbsoluteErrorPerAuction(MarketClearingPrice actualprice, PredictedClearingPrice predictedprice, PrintWriter output)
	{
		double[] error = new double[24];
		
		for(int i=0; i<24;i++)
		{
			int count = 0;
			String logPrice = "";
			for(int hourAheadAuction=0; hourAheadAuction<24;hourAheadAuction++)
			{
				// A recorded 0 is left out of both the sum and the count. E.g. gaps 4 and 6 on two
				// nonzero auctions give 5 for that hour.
				if(actualprice.marketClearingPricePerHour[i][hourAheadAuction] != 0)
				{
					count++;
					error[i] += Math.abs(actualprice.marketClearingPricePerHour[i][hourAheadAuction] - predictedprice.predictedClearingPricePerAuction[i][hourAheadAuction]);
				}
				logPrice += actualprice.marketClearingPricePerHour[i][hourAheadAuction]+"-"+predictedprice.predictedClearingPricePerAuction[i][hourAheadAuction] +",";
			}
			
			// An hour with no nonzero auction keeps an error of 0.
			if(count > 0)
				error[i] = error[i]/(double)count;
			logPrice += (error[i])+" hour "+i;
			// Lines come out in hour order, from 0 to 23.
			output.println(error[i]);
		}
		
		return error;
	}
	
	public double[] getMeanSquaredErrorPerAuction(MarketClearingPrice actualprice, PredictedClearingPrice predictedprice, PrintWriter output)
	{
		
		double[] error = new double[24];
		
		for(int i=0; i<24;i++)
		{
			int count = 0;
			for(int hourAheadAuction=0; hourAheadAuction<24;hourAheadAuction++)
			{
				// Same 0 rule as the absolute version; e.g. gaps 4 and 6 give (16 + 36) / 2 = 26.
				if(actualprice.marketClearingPricePerHour[i][hourAheadAuction] != 0)
				{
					count++;
					double temp = (actualprice.marketClearingPricePerHour[i][hourAheadAuction] - predictedprice.predictedClearingPricePerAuction[i][hourAheadAuction]);
				
					error[i] = error[i] + (temp*temp);
				}
			}
			if(count > 0)
				error[i] = error[i]/(double)count;
			
			output.println(error[i]);
		}
		
		return error;
	}
	
	
	/**
	 * Squared counterpart of getMeanAbsoluteError, divided by 24 for each of min, mean and max.
	 */
	public double[] getMeanSquaredError(MarketClearingPrice actualprice, PredictedClearingPrice predictedprice)
	{
		
		double[] error = new double[3];
		
		for(int i=0; i<24;i++)
		{
			double amin = actualprice.getMarketLimitPriceFromHistory(i).minprice;
			double amean = actualprice.getMarketLimitPriceFromHistory(i).meanprice;
			double amax = actualprice.getMarketLimitPriceFromHistory(i).maxprice;
			error[0] = error[0] + ((amin - predictedprice.getPredictedClearingPrice(i, 0)) * (amin - predictedprice.getPredictedClearingPrice(i, 0)));
			error[1] = error[1] + ((amean - predictedprice.getPredictedClearingPrice(i, 1))*(amean - predictedprice.getPredictedClearingPrice(i, 1)));
			error[2] = error[2] + ((amax - predictedprice.getPredictedClearingPrice(i, 2))*(amax - predictedprice.getPredictedClearingPrice(i, 2)));
		}
		error[0] = error[0]/24;
		error[1] = error[1]/24;
		error[2] = error[2]/24;
		
		return error;
	}
	
	public void calculateError(int day, String fileName, MarketClearingPrice actualprice, PredictedClearingPrice predictedprice)
	{
		/*
		 * per-auction absolute and squared errors are appended to csv files
		 */
		try{
			
			String absErrorFileName = "meanAbsoluteError"+fileName+".csv";
			String sqrdErrorFileName = "meanSquareError"+fileName+".csv";
			
			// The true flag appends, so repeated calls with the same fileName keep adding to the
			// same files.
			FileWriter meanAbsoluteError = new FileWriter(absErrorFileName,true);
			PrintWriter outputabsErr = new PrintWriter(new BufferedWriter(meanAbsoluteError));
			
			FileWriter meanSquaredError = new FileWriter(sqrdErrorFileName,true);
			PrintWriter outputsqrErr = new PrintWriter(new BufferedWriter(meanSquaredError));
			
			ErrorCalculation calculateError = new ErrorCalculation();
			calculateError.getMeanAbsoluteErrorPerAuction(actualprice, predictedprice, outputabsErr);
			calculateError.getMeanSquaredErrorPerAuction(actualprice, predictedprice, outputsqrErr); 
			
			// Closing flushes the buffered writers so the lines reach the files.
			outputabsErr.close(); 
			outputsqrErr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
