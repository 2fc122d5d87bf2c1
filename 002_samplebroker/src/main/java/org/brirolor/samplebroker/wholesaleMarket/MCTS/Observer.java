package org.brirolor.samplebroker.wholesaleMarket.MCTS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.brirolor.samplebroker.interfaces.MarketManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import weka.classifiers.Classifier;
import weka.core.FastVector;

@Service	//spring annotation
public class Observer {
	@Autowired
    public MarketManager marketManager;
	public int day=0;
	public int hour = 0;
	public int hourAhead = 0;
	public int currentTimeSlot = 0;
	
	//attribute structure
	public Classifier classifier;
	public FastVector attributes;
	
	//exponential moving avg error balancing market
	public double movingAvgErrBal = 0.0;
	
	public int MCTSSimulation = 5000;
	
	//number of actions for MCTS, which will be used for taking decision in hour ahead auctions
	public int HOUR_AHEAD_AUCTIONS=24;
	
	//time slots ahead
	public int totalHoursAhead = 0;
	
	//array to store clearing prices
	public double[] arrClearingPrices;
	
	public double balacingPrice;
	public double neededEneryPerBroker;
	public double initialNeededEneryMCTSBroker;
	
	//standard deviation of 2016 data
	public double STDDEV2016 = 13.38;
	
	//mean of standard deviation of 2016 data
	public double MEANSTDDEV2016 = -0.24;
	public double STDDEV2017 = 17.68961;
	public double MEAN2017 = 39.50736;
	public double STDDEV = STDDEV2016;
	
	public Observer(){

		// Field initializers run before this body, so the array has 24 slots. Changing
		// HOUR_AHEAD_AUCTIONS later does not resize it.
		arrClearingPrices= new double[HOUR_AHEAD_AUCTIONS];
		this.balacingPrice =  90.0;
		BufferedReader br = null;
		String predictorVersion="";
		double stddev = 13.38;
		//first line holds the predictor version, second line the stddev
		try{
			// The resource is read from the classpath root. If the file is missing, the stream is
			// null, the reader throws, and the catch sets STDDEV to the 2016 value.
			InputStream is =this.getClass().getResourceAsStream("/activeWholesalePredictorModel.txt");
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			predictorVersion=br.readLine();
			// A missing or non-numeric second line also throws here and takes the same fallback.
			stddev = Double.parseDouble(br.readLine());
			this.STDDEV = stddev;
			br.close();
			isr.close();
			is.close();
		}catch(Exception e){
			System.out.println("Unable to read the stddev value !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			e.printStackTrace();
			this.STDDEV = this.STDDEV2016; 
		}
		finally{
			try{
				// This runs on both paths, and closing an already closed BufferedReader has no
				// effect.
				if (br != null)br.close();
			}catch(IOException ex){
				ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Values are stored as given, with no range checks.
	 */
	public void setTime(int day,int hour,int hourAhead,int currentTimeSlot){
		this.day = day;
		this.hour = hour;
		this.hourAhead = hourAhead;
		this.currentTimeSlot = currentTimeSlot;
	}
	public void print(){
		System.out.println("day "+this.day+" hour "+this.hour+" hourAhead "+this.hourAhead+" currentTimeSlot "+currentTimeSlot);
	}
	
}
