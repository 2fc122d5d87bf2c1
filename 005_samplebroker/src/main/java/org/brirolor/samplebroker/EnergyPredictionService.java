package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brirolor.common.CustomerInfo;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.stereotype.Service;

/**
 * Predicts load by exponential smoothing
 */

@Service
class EnergyPredictionService implements Initializable
{
	/**
	 * Each predictLoad overload has its own first-run flag: first for the single value, firstMap
	 * for the map of customers.
	 */
	HashMap<CustomerInfo, ArrayList<Double>> prediction;
	ArrayList<Double> usageList;
	ArrayList<Double> usageListP;
	private boolean first;
	private boolean firstMap;
	private boolean firstP;
	//Smoothing parameter
	private double a;

	@Override
	public void initialize (BrokerContext broker)
	{
		prediction = new HashMap<CustomerInfo, ArrayList<Double>>();
		usageList = new ArrayList<Double>();
		usageListP = new ArrayList<Double>();
		first = true;
		firstMap = true;
		firstP = true;
		// Weight given to the newest observation; the previous prediction keeps 0.2.
		a = 0.8;
	}

	// Predict the available load with a very simple method.
	public double predictLoad (double currentData)
	{
		// First run: add current values to the data set and return them
		if (first)
		{
			// Added twice, once as the observation and once as the initial prediction, so
			// exponentialSmoothingUpdate finds a prediction at the end and a slot at size-2 to
			// overwrite.
			usageList.add(currentData);
			usageList.add(currentData);
			first = false;			
			return -currentData;
		}
		// later runs: add the data to the set, and use the exponential
		// smoothing function to predict a new value for that map
		// with the trained data of the map
		exponentialSmoothingUpdate(usageList, currentData);

		// return (may be negative!) load value
		return -(usageList.get(usageList.size() - 1));
	}
	
	public double predictProducerLoad (double currentData)
	{
		if (firstP)
		{
			usageListP.add(currentData);
			usageListP.add(currentData);
			firstP = false;			
			return -currentData;
		}
		// Return with the exponential
		// smoothing function to predict a new value for that map
		// with the trained data of the map
		exponentialSmoothingUpdate(usageListP, currentData);

		// return (may be negative!) load value
		return -(usageListP.get(usageListP.size() - 1));
	}

	// prediction using the hash of arrays
	public double predictLoad (HashMap<CustomerInfo, CustomerRecord> bootstrap,
			HashMap<CustomerInfo, CustomerRecord> current)
	{
		// create hash of arrays containing demands, one array prt customer
		if (firstMap)
		{
			createLists(bootstrap);
			firstMap = false;
		}
		// update all lists with the latest values
		updateLists(current);
		double myConsumingEnergy = 0.;

		// sum up all arrays and use the latest value of each array for the sum
		for (CustomerInfo customer : current.keySet())
		{
			// Customers with no list from bootstrap are never given one later, so they never add
			// to the sum.
			if (prediction.get(customer) != null)
			{
				myConsumingEnergy = myConsumingEnergy
						+ prediction.get(customer).get(
								prediction.get(customer).size() - 1);
			}
		}
		return myConsumingEnergy;
	}

	// create the hash of arrays to store values
	void createLists (HashMap<CustomerInfo, CustomerRecord> bootstrap)
	{
		for (CustomerInfo customer : bootstrap.keySet())
		{
			// Create new list
			prediction.put(customer, new ArrayList<Double>());
			// Add bootstrap values to the list
			if (bootstrap.get(customer) != null)
			{
				Map<Integer, Double> usage = bootstrap.get(customer).getUsage();
				// Values go in timeslot order because getUsage is a TreeMap.
				for (Integer time : usage.keySet())
				{
					prediction.get(customer).add(usage.get(time));
				}
				// Add first value to be forecasted
				if (!usage.isEmpty())
				{
					exponentialSmoothing(prediction.get(customer));
				}
			}
		}
	}

	// updates the liste of the hash of arrays with the most recent value
	void updateLists (HashMap<CustomerInfo, CustomerRecord> current)
	{
		for (CustomerInfo customer : current.keySet())
		{
			if (current.get(customer) != null)
			{
				Map<Integer, Double> usage = current.get(customer).getUsage();

				// if usage not empty get max entry
				// usage.get should give overwritten value
				if (!usage.isEmpty())
				{
					// The largest key is the latest timeslot.
					double trueValue = usage
							.get(Collections.max(usage.keySet()));
					if (prediction.get(customer) != null)
					{
						// if the prediction list is not empty, update values
						if (!prediction.get(customer).isEmpty())
						{
							// Example with [10, 10] and trueValue 20: 0.8*20+0.2*10 = 18 is
							// appended and index 1 set to 20, giving [10, 20, 18].
							exponentialSmoothingUpdate(
									prediction.get(customer), trueValue);
						}
						// if prediction list is empty, add trueValue to list
						else
						{
							// This lone value becomes the base prediction for the next update.
							prediction.get(customer).add(trueValue);
						}
					}
				}
			}
		}
	}

	// apply function to 'myList' and store the result in last position.
	// @param myList data
	void exponentialSmoothing (ArrayList<Double> myList)
	{
		// Needs a non-empty list; the first step blends element 0 with itself. Example a=0.8, [10,
		// 20]: 10, then 0.8*20+0.2*10 = 18 is appended.
		double predictedValue = myList.get(0);
		for (int j = 1; j < myList.size() + 1; j++)
		{
			predictedValue = (a * myList.get(j - 1) + (1 - a) * predictedValue);
		}
		// Add value
		myList.add(predictedValue);
	}

	// apply function to 'myList' and store the result in last position.
	// @param myList data
	void exponentialSmoothingUpdate (ArrayList<Double> myList, double trueValue)
	{
		// Latest prediction is at the end of the list
		double predictedValue = myList.get(myList.size() - 1);
		// Compute the new prediction
		predictedValue = (a * trueValue + (1 - a) * predictedValue);
		// Add value
		myList.add(predictedValue);
		// Set the last true value at the right position in the list
		myList.set(myList.size() - 2, trueValue);
	}
}
