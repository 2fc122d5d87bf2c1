/*
 * Stores one customer's history, keyed by timeslot index: energy used at each index and the
 * subscribed population at that index. The bootstrap constructor fills both maps from an array and
 * assumes the whole population is subscribed. Later, signup and withdraw adjust a running count,
 * and produceConsume stores that count together with each new usage value.
 */
package org.brirolor.samplebroker;

import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.brirolor.common.CustomerInfo;

public class CustomerRecord
{
	private static Logger log = Logger.getLogger(CustomerRecord.class);

	CustomerInfo customer;
	int tempSubPopulation = 0;
	/**
	 * TreeMap keeps the indices sorted, so iterating over getUsage yields values in timeslot
	 * order.
	 */
	Map<Integer, Integer> subscribedPopulation = new TreeMap<>();
	Map<Integer, Double> usageMap = new TreeMap<>();

	// record keeping for a customer, mostly usage

	CustomerRecord (CustomerInfo customer)
	{
		this.customer = customer;
	}

	// register bootstrap-usage data
	CustomerRecord (CustomerInfo customer, double[] usage)
	{
		this.customer = customer;
		for (int i = 0; i < usage.length; i++)
		{
			usageMap.put(i, usage[i]);
			subscribedPopulation.put(i, customer.getPopulation());
		}
	}

	public org.brirolor.common.CustomerInfo getCustomerInfo ()
	{
		return customer;
	}

	public int getCurrentSubscribedPopulation ()
	{
		return tempSubPopulation;
	}

	public Map<Integer, Double> getUsage ()
	{
		return usageMap;
	}

	public Map<Integer, Integer> getSubscribedPopulation ()
	{
		return subscribedPopulation;
	}

	// returns kwh consumed for given index.
	// if kwh > 0: consumed
	// if kwh < 0: produced
	double getUsage (int index)
	{
		// A negative index is logged and treated as index 0.
		if (index < 0)
		{
			log.warn("usage requested for negative index " + index);
			index = 0;
		}
		log.debug("Customer " + customer.getName() + " PowerType "
				+ customer.getPowerType().toString() + " Index " + index + " "
				+ usageMap.get(index));
		// Unboxing the Double throws NullPointerException for an index that has no entry.
		return usageMap.get(index);
	}

	// returns number of subscribed population for given index.
	public Integer getSubscribedPopulation (int index)
	{
		if (index < 0)
		{
			log.warn("usage requested for negative index " + index);
			index = 0;
		}
		log.debug("Customer " + customer.getName() + " PowerType "
				+ customer.getPowerType().toString() + " Index " + index + " "
				+ subscribedPopulation.get(index));
		return subscribedPopulation.get(index);
	}

	void signup (int population)
	{
		// The count is capped at the customer's population; for example, with population 100, a
		// count of 90 and signup(20), the result is 100.
		tempSubPopulation = Math.min(customer.getPopulation(), tempSubPopulation
				+ population);
	}

	void withdraw (int population)
	{
		// No lower bound is applied here.
		tempSubPopulation -= population;
	}

	// update cache
	void produceConsume (int index, double kwh)
	{
		usageMap.put(index, kwh);
		subscribedPopulation.put(index, tempSubPopulation);
		log.debug("consume / produce " + kwh + " at " + index + ", customer "
				+ customer.getName() + ", population " + tempSubPopulation);
	}

	// average hourly (24hr) usage over the first numberOfDays
	double[] getMeanUsageByHour (int numberOfDays)
	{
		double[] meanUsageByHour = new double[24];

		for (int hour = 0; hour < 24; hour++)
		{
			for (int day = 0; day < numberOfDays; day++)
			{
				// Sums the usage at index hour + 24*day; for numberOfDays 2 and hour 3, indices 3
				// and 27 are averaged. With numberOfDays 0, the result is 0/0, which is NaN.
				meanUsageByHour[hour] += usageMap.get(hour + 24 * day);
			}
			meanUsageByHour[hour] /= numberOfDays;
		}
		return meanUsageByHour;
	}

}
