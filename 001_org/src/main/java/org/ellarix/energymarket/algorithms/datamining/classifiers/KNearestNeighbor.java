/*
 * k-nearest-neighbour classifier over group profiles, built on Java-ML. setParams reads K, and
 * learn builds the dataset through the base class and trains a KNearestNeighbors model with the
 * current distance measure. classify maps the predicted label back to a learned group through map,
 * so learn must run before classify. getFMeasure cross-validates a fresh model on the given
 * collection and averages the per-class F-measure.
 */
package org.ellarix.energymarket.algorithms.datamining.classifiers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.classification.KNearestNeighbors;
import net.sf.javaml.classification.evaluation.CrossValidation;
import net.sf.javaml.classification.evaluation.PerformanceMeasure;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.Instance;

import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;

public class KNearestNeighbor extends ClassifierAlgorithm
{
public static String K = "K";
	
	/**
	 * Stays 0 unless setParams receives a K entry.
	 */
	protected int k;
	
	public void setParams(String[] paramsName, String[] paramsValue)
	{
		// Only pairs present in both arrays are read; for example, two names with one value reads
		// just the first pair. A K value that isn't an integer throws NumberFormatException.
		int size = (paramsName.length < paramsValue.length)?paramsName.length:paramsValue.length; 
		
		for (int i = 0; i < size; i++)
		{
			if(paramsName[i].equals(KNearestNeighbor.K))
				this.k = Integer.parseInt(paramsValue[i]);
		}
	}

	
	public void learn(Collection<IGroupProfile<String, String>> collection)
	{
		Dataset data = makeData(collection);
		
		// entrenamos el clasificador
		this.algorithm = new KNearestNeighbors(k,this.distanceMeasure);
		algorithm.buildClassifier(data);
	}

	public IGroupProfile<String, String> classify(IGroupProfile<String, String> groupProfile) 
	{
		Instance instance = makeInstance(groupProfile,null);
		
		String classValue = (String) algorithm.classify(instance);
		
		// Returns null when the predicted label has no entry in map.
		return this.map.get(classValue);
	}
	
	public double getFMeasure(Collection<IGroupProfile<String, String>> collection, double minimumFitness)
	{
		// The cross-validation gets its own classifier and labels, so what learn built stays for
		// classify.
		HashMap<String,IGroupProfile<String,String>> learned = this.map;
		Dataset data = makeData(collection);
		this.map = learned;
		
		// creamos el clasificador
		Classifier classifier = new KNearestNeighbors(k,this.distanceMeasure);
		
		// realizamos un cross-Validation
		CrossValidation cv = new CrossValidation(classifier);
		// Result holds one PerformanceMeasure per class label found in the data.
		Map<Object, PerformanceMeasure> p = cv.crossValidation(data);
		
		double fMeasure = 0d;
		
		// obtenemos el fmeasure
		Iterator<PerformanceMeasure> performanceMeasureIt = p.values().iterator();
		while(performanceMeasureIt.hasNext())
		{
			PerformanceMeasure performanceMeasure =  performanceMeasureIt.next();
			fMeasure += performanceMeasure.getFMeasure();
		}
		// Mean over classes; for example, per-class F-measures of 1.0 and 0.5 give 0.75. With no
		// classes, p.size() is zero and the double division yields NaN.
		fMeasure /= p.size();
		
		return fMeasure;
	}
	
}
