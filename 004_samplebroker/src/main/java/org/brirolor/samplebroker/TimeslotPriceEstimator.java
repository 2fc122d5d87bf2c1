package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.brirolor.common.Competition;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.msg.MarketBootstrapData;
import org.brirolor.samplebroker.BrokerMath.PriceVolume;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.CapacityCostPredictor;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * Locally tracks prices of transactions reported by server
 * 
 * Supports cost estimation at arbitrary future timeslot
 * 
 */
@Service
public class TimeslotPriceEstimator implements CapacityCostPredictor, Initializable
{
	private BrokerContext brokerContext; // master
	
	@Autowired
	private BrokerSettings settings;
	
	// total MWh traded per relative timeslot
    private double[] totalMwh;
    
    // weightedPriceSums = sums of (Mwh * price)
    private double[] weightedPriceSums;
    
    // Maintains the timeslot->transactions mappings
    // for all relative timeslots within a week.
    private ArrayList<HashMap<Integer, ArrayList<PriceVolume>>> transactionsByTimeslot;

	@Override
	public void initialize(BrokerContext brokerContext)
	{
		this.brokerContext = brokerContext;
		
		// settings must be injected before initialize runs. The week length sets the size of every
		// per-position array.
		int count = settings.parameters.getWeekLength();
		
		this.totalMwh = new double[count];
		this.weightedPriceSums = new double[count];
		this.transactionsByTimeslot = new ArrayList<HashMap<Integer, ArrayList<PriceVolume>>>(
		        count);
		
		for (int i = 0; i < count; i++){
			// Every weekly position gets its map up front, so transactionsByTimeslot.get returns a
			// map for any index within the week.
			transactionsByTimeslot.add(new HashMap<Integer, ArrayList<PriceVolume>>());
		}
	}

    // Adds data from bootstrap properties
	public synchronized void handleMessage (MarketBootstrapData data)
    {
      // Bootstrap entry i belongs to timeslot i + discarded, and toRelativeIndex subtracts
      // discarded again. With 24 discarded, entry 5 maps to position 5.
      int discarded = Competition.currentCompetition().getBootstrapDiscardedTimeslots();
      for (int i = 0; i < data.getMwh().length; i++) {
        // Signs are dropped from both volume and price.
        double mwhValue = Math.abs(data.getMwh()[i]);
        double priceValue = Math.abs(data.getMarketPrice()[i]);
        int adjustedIndex = i + discarded;
        // convert timeslot number to a relative index within the week
        int relIndex = toRelativeIndex(adjustedIndex);
        // Bootstrap data feeds only the running totals, not the transaction lists. It informs
        // averagePrice but never counts toward the bucket minimum in computeCost.
        totalMwh[relIndex] += mwhValue;
        weightedPriceSums[relIndex] += priceValue * mwhValue;
      }
    }

    // Records purchases reported in market transactions
	public synchronized void handleMessage(MarketTransaction tx){
		
		// Only transactions with positive MWh are recorded.
		if (tx.getMWh() > 0){
			applyCapacityCost(tx.getTimeslotIndex(), Math.abs(tx.getMWh()), Math.abs(tx.getPrice()));
		}
	}
	
	//Records a purchase of mwh at price for the given timeslot
	@Override
	public void applyCapacityCost(int timeslot, double mwh, double price){
		
		 // Transactions with non-positive volume or price are ignored.
		 if ((mwh <= 0) || (price <= 0)){
			 return;
		 }
		  
		 // convert timeslot number to relative index
		 int relIndex = toRelativeIndex(timeslot);
		
		 // add the new transaction to the appropriate transaction list.
		 getTransactionList(relIndex, timeslot).add(new PriceVolume(price, mwh)); // add the new transaction

		 totalMwh[relIndex] += mwh; // update totalMwh and weightedPriceSums
		 weightedPriceSums[relIndex] += price * mwh;
	}

	//Returns the estimated price per MWh of procuring the given amount at the given timeslot
	@Override
	public double computeCost (int timeslot, double mwh)
	{
	    // get relative time index and transaction list
	    int relIndex = toRelativeIndex(timeslot);
	    HashMap<Integer,ArrayList<PriceVolume>> tsMap = getTimeslotMap(relIndex);

	    // This counts distinct absolute timeslots at this weekly position, not transactions. With
	    // fewer than minBuckets of them, the volume-weighted average is used.
	    if (tsMap.size() < settings.getMinBuckets()) {
	      // use average price
	      return averagePrice(timeslot);
	    }

	    
	    ArrayList<Double> costList = new ArrayList<Double>();
	    ArrayList<Double> outliers = new ArrayList<Double>();

	    for (Integer i : tsMap.keySet()) {

	    	ArrayList<PriceVolume> transactions = tsMap.get(i);
	    
	    	double cost = 0.0;
	    	double amount = 0.0;
	    	boolean found = false;

	      // Fills from transactions in arrival order, not in price order.
	      for (PriceVolume p : transactions) {

	        double transactionAmount = p.getMwh();
	        double transactionPrice = p.getPrice();

	        // The comparison is strict, so a transaction that exactly completes the amount takes
	        // the else branch and marks the bucket as covered.
	        if (amount + transactionAmount < mwh) {
	          cost += transactionAmount * transactionPrice;
	          amount += transactionAmount;
	        }else{
	          // Enough electricity at this price
	          double neededAmount = mwh - amount;
	          // Example: for 3 MWh from (2 MWh at 40) then (5 MWh at 50), cost is 80 + 50 = 130,
	          // so the bucket price is 130 / 3 ≈ 43.33.
	          cost += neededAmount * transactionPrice;
	          amount += neededAmount;
	          found = true;
	          break;
	        }
	      } // inner for
	      
	      // A zero amount, which a requested mwh of 0 produces, returns Double.MAX_VALUE for the
	      // whole call rather than skipping the bucket.
	      if (amount == 0.0){
	        //No Liquidity - Set the high price
	        return Double.MAX_VALUE;
	      }else{
	    	  //Average price of the needed amount,
	    	  //or the last traded price if the volume fell short
		      if (found){
		        costList.add(cost/amount);
		      }else{
		        // A bucket whose total volume falls short contributes the price of its latest
		        // recorded transaction.
		        outliers.add(transactions.get(transactions.size() - 1).getPrice());
		      }
	      }
	    } // ends for

	    // Average over timeslots that covered the amount, else the highest fallback price
	    if(costList.size() > 0){
	      // Plain mean of the covered buckets' prices, not weighted by volume. The shortfall
	      // prices are used only when no bucket covered the amount.
	      double x = 0;
	      for(Double y : costList){
	        x += y;
	      }
	      x = x/costList.size();
	      return x; 

	    }else{
	      return Collections.max(outliers);
	    }
	}
	
	// kWh variant of computeCost, returns price per kWh
	@Override
	public double computeWeightedCost (int timeslot, double kwh)
	{
	    // Example: 500 kWh becomes 0.5 MWh, and 40 per MWh comes back as 0.04 per kWh. A
	    // Double.MAX_VALUE result is also divided, so this result no longer equals MAX_VALUE.
	    double amount = kwh / 1000;
	    double c = computeCost(timeslot, amount);
	    return c / 1000;
	}

  	/**
  	 * timeslot must be at least the discarded count. Java's % keeps the sign, so a smaller
  	 * timeslot gives a negative index and the array access throws. Example: with 336 discarded,
  	 * timeslot 500 gives (500 - 336) % 168 = 164.
  	 */
  	private int toRelativeIndex (int timeslot)
	{
	    // index within the week, counted from the first non-discarded timeslot
	    int discarded =
	      Competition.currentCompetition().getBootstrapDiscardedTimeslots();
	    return (timeslot - discarded) % settings.parameters.getWeekLength();
	}
	
	/**
	 * Checks for a timeslotMap and creates one if necessary.
	 */
	HashMap<Integer, ArrayList<PriceVolume>> getTimeslotMap (int relIndex)
	{
		HashMap<Integer, ArrayList<PriceVolume>> timeslotMap = this.transactionsByTimeslot.get(relIndex);
	    if (timeslotMap == null) {
	      timeslotMap = new HashMap<Integer, ArrayList<PriceVolume>>();
	      transactionsByTimeslot.set(relIndex, timeslotMap);
	    }
	    return timeslotMap;
	}
	
	ArrayList<PriceVolume> getTransactionList(int relIndex, int timeslot){
		
		  HashMap<Integer, ArrayList<PriceVolume>> timeslotMap = this.getTimeslotMap(relIndex);
			
		  ArrayList<PriceVolume> transactions = timeslotMap.get(timeslot);
		  
		  if (null == transactions) {
		      // need a new list
		      transactions = new ArrayList<PriceVolume>();
		      timeslotMap.put(timeslot, transactions);
		  }

	    return transactions;
	}
	
	double averagePrice(int timeslot){
		// Returns the volume-weighted average price, or MAX_VALUE without volume
		    int relIndex = toRelativeIndex(timeslot);
		 
		    double mwhSum = totalMwh[relIndex];
		    double weightedSum = weightedPriceSums[relIndex];
		 
		    // With no recorded volume at this weekly position, the method returns
		    // Double.MAX_VALUE.
		    if (mwhSum == 0.0) {
		      return Double.MAX_VALUE;
		    }
		 
		    // Example: 10 MWh with a weighted sum of 450 gives 45 per MWh.
		    return (weightedSum / mwhSum);
	}
}
