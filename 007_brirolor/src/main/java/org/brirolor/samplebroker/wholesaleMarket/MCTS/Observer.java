/*
 * Holds shared wholesale-market state for a Spring service: the current timing (day, hour, hour
 * ahead, timeslot), per-auction clearing prices, a balancing price, energy needs and a classifier
 * with its attributes. The constructor loads a standard deviation from a text file in the working
 * directory and falls back to a built-in value if that fails.
 */
package org.brirolor.samplebroker.wholesaleMarket.MCTS;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.brirolor.samplebroker.interfaces.MarketManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import weka.classifiers.Classifier;
import weka.core.FastVector;

@Service
public class Observer {
	@Autowired
	public MarketManager marketManager;
	public int day = 0;
	public int hour = 0;
	public int hourAhead = 0;
	public int currentTimeSlot = 0;
	public Classifier classifier;
	public FastVector attributes;
	public double movingAvgErrBal = 0.0;
	public int MCTSSimulation = 5000;
	public int HOUR_AHEAD_AUCTIONS = 24;
	public int totalHoursAhead = 0;
	public double[] arrClearingPrices;
	public double balacingPrice;
	public double neededEneryPerBroker;
	public double initialNeededEneryMCTSBroker;
	public double STDDEV2016=13.38;
	public double MEANSTDDEV2016= -0.24;
	public double STDDEV2017=17.68961;
	public double MEAN2017=39.50736;
	//use this based on which season correct mean and stddev value from 2016 or 2017 will get used
	public double STDDEV=STDDEV2016 ;
	
	public Observer() {
		
		// Field initializers run before the constructor body, so HOUR_AHEAD_AUCTIONS is already 24
		// here, giving one slot per hour-ahead auction.
		arrClearingPrices = new double[HOUR_AHEAD_AUCTIONS];
		balacingPrice = 90;
		BufferedReader br = null;
		String predictorVersion="";
		double stddev=13.38;

		// first line is the predictor version, second line the stddev value
        try {
        	
			br = new BufferedReader(new FileReader("activeWholesalePredictorModel.txt"));
			predictorVersion = br.readLine();
			// If the file has only one line, readLine returns null and parseDouble throws, so the
			// catch below takes over.
			stddev=Double.parseDouble(br.readLine());
			System.out.println("Stddev from file "+stddev);
			STDDEV=stddev;

		} catch (Exception e) {
			System.out.println("Unable to read the stddev value !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			e.printStackTrace();
			// Any failure, such as a missing file or an unparsable number, leaves STDDEV at the
			// 2016 value.
			STDDEV=STDDEV2016;
		}finally{
			try {
		           // br stays null when opening the file threw, hence the check.
		           if (br != null)br.close();
		          } catch (IOException ex) {
		            ex.printStackTrace();
		          }
		}
	}

	/**
	 * Stores the four timing values as given, with no range checks.
	 */
	public void setTime(int day, int hour, int hourAhead, int currentTimeSlot) {
		this.day = day;
		this.hour = hour;
		this.hourAhead = hourAhead;
		this.currentTimeSlot = currentTimeSlot;
	}
	
	public void print() {
		System.out.println("day " + day + " hour " + hour + " hourAhead " + hourAhead
				+ " currentTimeSlot " + currentTimeSlot);
	}
}
