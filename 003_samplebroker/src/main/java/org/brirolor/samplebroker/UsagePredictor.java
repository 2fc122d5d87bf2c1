/*
 * Keeps per-timeslot usage records and predicts usage for a timeslot. insertUsageData stores each
 * usage value in a history map keyed by timeslot. It also adds a Weka instance to the training
 * set, built from day of week, hour, the weather readings and usage. predict builds a matching
 * test instance from a forecast. Its returned value, however, is the average of the usage recorded
 * one day and one week before the requested slot.
 */
package org.brirolor.samplebroker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirolor.common.CustomerInfo;
import org.brirolor.common.WeatherForecastPrediction;
import org.brirolor.common.WeatherReport;

import weka.classifiers.functions.MultilayerPerceptron;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class UsagePredictor {
	CustomerInfo customer;
	/**
	 * Keyed by timeslot index; a second insert for the same slot overwrites the earlier usage.
	 */
	Map<Integer, Double> usageHistory = new HashMap<Integer, Double>();
	
	
	//feature vector
	FastVector fvWekaAttributes; 
	Attribute classAttribute; 
	Instances trainingSet;
	Instances testSet;
	
	MultilayerPerceptron mlp;
	
	int featureSize;
	
	
	UsagePredictor(){
		 
		// This order fixes the attribute positions 0 to 6 used by every elementAt call below.
		// Usage must stay last because the class index points to the final attribute.
		List<String> attr_names = Arrays.asList("Day", "Hour", "Temp", "WindS", "WindD", "CC", "Usage");
		featureSize = attr_names.size();
		fvWekaAttributes = new FastVector(featureSize);
		
		for(int i = 0; i < featureSize; i++)
		{
			fvWekaAttributes.addElement(new Attribute(attr_names.get(i)));
		}
		
		trainingSet = new Instances( "NN",fvWekaAttributes , 2000 ); 
		testSet = new Instances( "NN",fvWekaAttributes , 2000 ); 
		
		trainingSet.setClassIndex(featureSize - 1);
		testSet.setClassIndex(featureSize - 1);
	}

	UsagePredictor(CustomerInfo customerInfo) {
		this();
		this.customer = customerInfo;
	}

	public void insertUsageData(WeatherReport report, double usage) {
		int ts = report.getTimeslotIndex();
		usageHistory.put(ts, usage);
		
		Instance dataPoint = new Instance(featureSize);
		
		// Day of week and hour assume 24 slots per day. For example, ts = 50 gives (50 / 24) % 7 =
		// 2 and 50 % 24 = 2.
		dataPoint.setValue( (Attribute) fvWekaAttributes.elementAt(0), (ts / 24) % 7 );
		dataPoint.setValue( (Attribute) fvWekaAttributes.elementAt(1), ts % 24 );
		dataPoint.setValue( (Attribute) fvWekaAttributes.elementAt(2), report.getTemperature() );

		dataPoint.setValue( (Attribute) fvWekaAttributes.elementAt(3), report.getWindSpeed() );
		dataPoint.setValue( (Attribute) fvWekaAttributes.elementAt(4), report.getWindDirection() );
		dataPoint.setValue( (Attribute) fvWekaAttributes.elementAt(5), report.getCloudCover() );
		
		dataPoint.setValue( (Attribute) fvWekaAttributes.elementAt(6), usage );
		
		trainingSet.add(dataPoint);
	}

	public void train() {
		
	}
	
	
	
	public double predict(int ts, WeatherForecastPrediction forecast){
		
		Instance testPoint = new Instance(featureSize);
		
		testPoint.setValue( (Attribute) fvWekaAttributes.elementAt(0), (ts / 24) % 7 );
		testPoint.setValue( (Attribute) fvWekaAttributes.elementAt(1), ts % 24 );
		testPoint.setValue( (Attribute) fvWekaAttributes.elementAt(2), forecast.getTemperature() );
		testPoint.setValue( (Attribute) fvWekaAttributes.elementAt(3), forecast.getWindSpeed() );
		testPoint.setValue( (Attribute) fvWekaAttributes.elementAt(4), forecast.getWindDirection() );
		testPoint.setValue( (Attribute) fvWekaAttributes.elementAt(5), forecast.getCloudCover() );
		// The usage to predict is unknown, so the class attribute is set to 0.
		testPoint.setValue( (Attribute) fvWekaAttributes.elementAt(6), 0);
		
		// Links the instance to testSet's attribute header without adding it to testSet.
		testPoint.setDataset(testSet); 
		
		try {
			
			double result = 0;
			
			// average of the usage one day and one week earlier
			Double dayold = usageHistory.get(ts - 24);
			Double weekold  = usageHistory.get(ts - 168);
			// Before slot 528 the week-old value is replaced by the day-old one, so the result
			// equals dayold. For ts = 600 the result averages the usage of slots 576 and 432.
			if(ts < 528 )
			{
				weekold = dayold;
			}
			
			// If either slot has no recorded usage, unboxing the null Double throws a
			// NullPointerException, which the catch below turns into -1.0.
			result = 0.5 * dayold + 0.5 * weekold;

	    	return result;
        } catch (Exception ex) { 
        	ex.printStackTrace();
        	// A return of -1.0 marks a failed prediction rather than a usage value.
        	return -1.0;
        }  
	}
}
