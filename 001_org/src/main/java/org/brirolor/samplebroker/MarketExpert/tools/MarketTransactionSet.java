/*
 * Indexes market transactions by id, both per timeslot and across all timeslots, and splits them
 * into purchases and sales by the sign of their price. get folds the transactions of one timeslot
 * into a statistic chosen by integer codes for kind, field and operator. Deviations and weighted
 * figures call get again to obtain the mean or the divisor. Each transaction sits in two maps, so
 * add and removeMarketTransaction must keep both in step.
 */
package org.brirolor.samplebroker.MarketExpert.tools;

import java.util.HashMap;

import org.brirolor.common.MarketTransaction;

/**
 * To store marketTransactions
 *
 */
public class MarketTransactionSet 
{
	/**
	 * Operator codes for get. Count skips the per-transaction fold, Average and the deviation
	 * operators are divided after it, and Min, Max, Sum and WeightedSum are complete once it ends.
	 */
	public static final int Count = 0;
	public static final int Sum = 1;
	public static final int Min = 2;
	public static final int Max = 3;
	public static final int Average = 4;
	public static final int StandarDeviation = 5;
	public static final int WeightedAverage = 6;
	public static final int WeightedStandarDeviation = 7;
	public static final int WeightedSum = 8;

	/**
	 * Field codes; get reaches the other field with 1 - field, which works only while these stay 0
	 * and 1.
	 */
	public static final int Mwhs = 0;
	public static final int Price = 1;

	/**
	 * Kind codes that choose which of the two per-timeslot maps get reads.
	 */
	public static final int Purchase = 0;
	public static final int Sale = 1;
	public static final int PurchaseAndSale = 2;

	/**
	 * Maps a timeslot index to that slot's transactions by id; allPurchases and allSales hold the
	 * same objects by id alone, for lookups without a timeslot.
	 */
	private HashMap <Integer, HashMap<Long, MarketTransaction>> purchases
			= new HashMap <Integer, HashMap<Long, MarketTransaction>>();

	private HashMap <Integer, HashMap<Long, MarketTransaction>> sales
			= new HashMap <Integer, HashMap<Long, MarketTransaction>>();

	private HashMap<Long, MarketTransaction> allPurchases
			= new HashMap<Long, MarketTransaction>();

	private HashMap<Long, MarketTransaction> allSales
	    	= new HashMap<Long, MarketTransaction>();

	public MarketTransactionSet()
	{
		super();
	}
	
	public void add(MarketTransaction marketTransaction)
	{
		int timeSlotIndex = marketTransaction.getTimeslotIndex();
		double price = marketTransaction.getPrice();

		HashMap<Long, MarketTransaction> purchasesByTime = this.purchases.get(timeSlotIndex);
		HashMap<Long, MarketTransaction> salesByTime = this.sales.get(timeSlotIndex);

		// a negative price is stored as a purchase, anything else as a sale
		if (price < 0) {
			if(purchasesByTime == null)
	    	    {
				purchasesByTime = new HashMap<Long, MarketTransaction>();
				this.purchases.put(timeSlotIndex, purchasesByTime);
	    	    }
			purchasesByTime.put(marketTransaction.getId(), marketTransaction);
			this.allPurchases.put(marketTransaction.getId(), marketTransaction);			
		} else {
			if (salesByTime == null)
	    	    {
				salesByTime = new HashMap<Long, MarketTransaction>();
				this.sales.put(timeSlotIndex, salesByTime);
	    	    }
			salesByTime.put(marketTransaction.getId(), marketTransaction);
			this.allSales.put(marketTransaction.getId(), marketTransaction);
		}
	}
                
	public MarketTransaction getMarketTransaction(long id)
	{
		// Purchases are checked first, so an id present in both maps resolves to the purchase.
		MarketTransaction marketTransaction = this.allPurchases.get(id);
		
		if (marketTransaction != null)
	    {
			return marketTransaction;
	    }

		return  this.allSales.get(id);
	}

	public MarketTransaction getMarketTransaction(int timeSlot, long id)
	{
		MarketTransaction marketTransaction;

		HashMap<Long, MarketTransaction> transactionsByTime = this.purchases.get(timeSlot);

		marketTransaction = null;

		if(transactionsByTime != null)
	    {
			marketTransaction = transactionsByTime.get(id);
	    }
		
		if (marketTransaction != null)
    	{
    		return marketTransaction;
        }

		transactionsByTime = this.sales.get(timeSlot);

		marketTransaction = null;

		if(transactionsByTime != null)
		{
			marketTransaction = transactionsByTime.get(id);
        }

		return marketTransaction;
	}

	public void removeMarketTransaction(long id) 
	{
		// The lookup must run before the removals below, because it reads the same flat maps to
		// learn the transaction's timeslot.
		MarketTransaction marketTransaction = this.getMarketTransaction(id);
		
		this.allSales.remove(id);
		this.allPurchases.remove(id);
			
		// With an unknown id the removals above do nothing, and there is no timeslot to clean up.
		if(marketTransaction == null)
	    {
	    	return;
	    }

		int timeSlot = marketTransaction.getTimeslotIndex();
		
		HashMap<Long, MarketTransaction> transactionsByTime = this.purchases.get(timeSlot);

		if(transactionsByTime != null)
	    {
			transactionsByTime.remove(id);
	    }

		transactionsByTime = this.sales.get(timeSlot);
	
		if(transactionsByTime != null)
	    {
			transactionsByTime.remove(id);
	    }
	}

	/**
	 * Returns a statistic for one timeslot; with no matching transactions it yields 0 for Count,
	 * Sum and Average, but Double.MAX_VALUE for Min and its negative for Max.
	 */
	public double get(int timeSlot, int transactionKind, int field, int operator)
	{
		HashMap<Long, MarketTransaction> purchasesByTime = this.purchases.get(timeSlot);
		HashMap<Long, MarketTransaction> salesByTime = this.sales.get(timeSlot);
		
		// calculates the value
		double result = 0;
		// Min and Max start at the extremes, so the first transaction always replaces the starting
		// value.
		if (operator == MarketTransactionSet.Min)
			result = Double.MAX_VALUE;
		if (operator == MarketTransactionSet.Max)
			result = -1*Double.MAX_VALUE;
		
		double extraValue = 0.0; // auxiliar value for calculating Standard deviation
		// Deviations need the mean first; one extra call to get computes it over the same slot,
		// kind and field, and the fold then sums squared distances from it.
		if (operator == MarketTransactionSet.StandarDeviation) //calculates Average
			extraValue = get(timeSlot,transactionKind, field, MarketTransactionSet.Average);		
		if (operator == MarketTransactionSet.WeightedStandarDeviation) //calculates weighted average
			extraValue = get(timeSlot,transactionKind, field, MarketTransactionSet.WeightedAverage);
		
		// number of transactions
		double count = 0;
		if(purchasesByTime != null && (transactionKind == Purchase || transactionKind == PurchaseAndSale))
	    {
			if (operator != MarketTransactionSet.Count) // we are not counting
				for (MarketTransaction marketTransaction :purchasesByTime.values())
				{
						result = getValue(marketTransaction, field, operator, result, extraValue);
				}
			count += purchasesByTime.size();
	    }
			
    	if(salesByTime != null && (transactionKind == Sale || transactionKind == PurchaseAndSale))
    	{
    		if (operator != MarketTransactionSet.Count) // we are not counting
	    		for (MarketTransaction marketTransaction :salesByTime.values())
	    		{
	    			result = getValue(marketTransaction, field, operator, result, extraValue);
	    		}
    		count += salesByTime.size();
    	}
		
    	if (operator == MarketTransactionSet.Count)
    		result = count;
    	
    	if (operator == MarketTransactionSet.Average)
    		result = count == 0 ? count : result/count;
    	
    	// Population deviation: prices 2 and 4 have mean 3, their squared distances sum to 2, and
    	// 2 divided by 2 is 1, whose root is 1.
    	if (operator == MarketTransactionSet.StandarDeviation)
    		result = count == 0 ? count : Math.sqrt(result/count);
    	
    	// weighted values are divided by the sum of the other field
    	if (operator == MarketTransactionSet.WeightedAverage)
    	{
    		// The literal 1 is the Sum code; for field Price this sums MWh, so prices 10 and 20
    		// with MWh 1 and 3 give 70 / 4 = 17.5.
    		count = get(timeSlot,transactionKind, 1-field, 1);
    		result = count == 0 ? count : result/count;
    	}
    	
    	if (operator == MarketTransactionSet.WeightedStandarDeviation)
    	{
    		// Uses the same divisor as the weighted average: the MWh-weighted sum of squared price
    		// distances is divided by total MWh when field is Price, then square-rooted.
    		count = get(timeSlot,transactionKind, 1-field, 1);
    		result = count == 0 ? count : Math.sqrt(result/count);
    	}
    	
		return result;
	}
	
	
	/**
	 * Folds one transaction into the running result for the given operator. Weighted operators
	 * always weight price by MWh and ignore the field argument.
	 */
	private double getValue(MarketTransaction marketTransaction, int field, int operator, double result, double extraValue)
	{
		// Any field code other than Price or Mwhs leaves the value at 0.
		double value = 0;
		if (field == MarketTransactionSet.Price)
			value = marketTransaction.getPrice();
		if (field == MarketTransactionSet.Mwhs)
			value = marketTransaction.getMWh();
		System.out.println("value "+value);
		// Count has no case here, and any unknown operator leaves result unchanged; Average folds
		// exactly like Sum, and its division happens in get.
		switch(operator)
		{
			case MarketTransactionSet.Sum :
				result += value;
				break;
			case MarketTransactionSet.Min:
				if (value < result) result = value;
				break;
			case MarketTransactionSet.Max:
				if (value > result) result = value;
				break;
			case MarketTransactionSet.Average:
				result += value;
				break;
			case MarketTransactionSet.StandarDeviation:
				result += Math.pow(value-extraValue,2);
				break;
			case MarketTransactionSet.WeightedAverage:
				result += marketTransaction.getPrice()*marketTransaction.getMWh();
				break;
			case MarketTransactionSet.WeightedStandarDeviation:
				result += marketTransaction.getMWh()*Math.pow(marketTransaction.getPrice()-extraValue,2);
				break;
			case MarketTransactionSet.WeightedSum:
				result += marketTransaction.getPrice()*marketTransaction.getMWh();
				break;
		}
		return result;
				
	}
}
