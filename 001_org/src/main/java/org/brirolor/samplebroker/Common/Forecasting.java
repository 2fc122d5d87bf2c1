package org.brirolor.samplebroker.Common;

import java.util.Iterator;

import net.sourceforge.valsavik.DataPoint;
import net.sourceforge.valsavik.DataSet;
import net.sourceforge.valsavik.ForecastingModel;
import net.sourceforge.valsavik.Observation;
import net.sourceforge.valsavik.models.DoubleExponentialSmoothingModel;
import net.sourceforge.valsavik.models.SimpleExponentialSmoothingModel;
import net.sourceforge.valsavik.models.TripleExponentialSmoothingModel;

public class Forecasting {
	
	// Creates a net.sourceforge.valsavik.DataSet input object from 
	// a QueueOperation object "inData"
	public static DataSet getDataSet(QueueOperations inData){
		// Values are made absolute and zeros are dropped. The time index "t" counts only the kept
		// points, so gaps close up. For example, the queue [5, 0, -3] gives (t=0, 5) and (t=1, 3).
		DataSet dataSet = new DataSet();
		int i = 0;
		for (double value:inData.getQueue())	{
			value = Math.abs(value);
			if (value != 0){ // only non-zero values are kept
				DataPoint dp = new Observation(value);
				dp.setIndependentValue("t",i);
				dataSet.add(dp);
				i++;
			}
		}
		return dataSet;
	}
	
	// Provides a prediction for the inData input, using
	// Simple Exponential Smoothing Model, and stores it in outPredictions.
	public static void getPredictionSESModel(QueueOperations inData, QueueOperations outPredictions){
		DataSet inData2 = getDataSet(inData);
		// The time variable must match the "t" name set in getDataSet before the model is fitted.
		inData2.setTimeVariable("t");
		// getBestFitModel picks the smoothing parameters that best fit this data set.
		ForecastingModel SESModel = SimpleExponentialSmoothingModel.getBestFitModel(inData2);
		getForecastingData(inData2, outPredictions, SESModel);
	}
	
	
	// Generates predictions applying the ForeCastingModel to inData, and 
	// stores it on outPredictions QueueOperation object.
	public static void getForecastingData(DataSet inData, QueueOperations outPredictions, ForecastingModel Model){
		Model.init(inData);
		DataSet requiredDataPoints = new DataSet();
		// This forecasts the points right after the last kept one. With 10 kept points and
		// capacity 4, it forecasts t=10..13.
		for(int count = inData.size(); count < inData.size()+outPredictions.getCapacity(); count++)	{
			DataPoint dp = new Observation(0);
			dp.setIndependentValue("t",count);
			requiredDataPoints.add(dp);
		}
		Model.forecast(requiredDataPoints);
		Iterator it = requiredDataPoints.iterator();
		while(it.hasNext()){
			DataPoint dp = (DataPoint)it.next();
			// add uses offer, so values beyond the free room in outPredictions are dropped without
			// error.
			outPredictions.add(dp.getDependentValue());
		}
	}
	
	// Provides a prediction for the inData input, using
	// Double Exponential Smoothing Model, and stores it in outPredictions.
	
	public static void getPredictionDESModel(QueueOperations inData, QueueOperations outPredictions){
		DataSet inData2 = getDataSet(inData);
		inData2.setTimeVariable("t");
		ForecastingModel SESModel = DoubleExponentialSmoothingModel.getBestFitModel(inData2);
		getForecastingData(inData2, outPredictions, SESModel);
	}
	
	// Provides a prediction for the inData input, using
	// Triple Exponential Smoothing Model, and stores it in outPredictions.
	public static void getPredictionTESModel(QueueOperations inData, QueueOperations outPredictions){
		DataSet inData2 = getDataSet(inData);
		inData2.setTimeVariable("t");
		ForecastingModel SESModel = TripleExponentialSmoothingModel.getBestFitModel(inData2);
		getForecastingData(inData2, outPredictions, SESModel);
	}
	
}
