/*
 * Base for classifiers that turns a tree of group profiles into a labelled Java-ML dataset.
 * makeData walks each top-level group, records it in map under its key, and calls
 * recursiveMakeData, which descends through children until it reaches nodes of size zero. Each
 * such leaf becomes a DenseInstance labelled with the key of its top-level group. makeInstance
 * flattens the leaf's watt averages day by day and widens maxDays and maxIntervals as it goes.
 * Subclasses train on this data and use map to turn a predicted label back into its group.
 */
package org.ellarix.energymarket.algorithms.datamining.classifiers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.DefaultDataset;
import net.sf.javaml.core.DenseInstance;
import net.sf.javaml.core.Instance;
import net.sf.javaml.distance.DistanceMeasure;

import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;

public abstract class ClassifierAlgorithm implements IClassifierAlgorithm
{
	protected int maxDays;
	protected int maxIntervals;
	
	protected Classifier algorithm;
	protected DistanceMeasure distanceMeasure;
	
	/**
	 * Label-to-group lookup, replaced by each makeData call; when two groups share a key, the
	 * later one wins.
	 */
	protected HashMap<String,IGroupProfile<String,String>> map;

	/* (non-Javadoc)
	 * @see org.ellarix.energymarket.algorithms.datamining.classifiers.IClassifierAlgorithm#setDistanceMeasure(net.sf.javaml.distance.DistanceMeasure)
	 */
	public void setDistanceMeasure(DistanceMeasure distanceMeasure)
	{
		this.distanceMeasure = distanceMeasure;
	}

	protected Dataset makeData(Collection<IGroupProfile<String,String>> collection)
	{
		Dataset data = new DefaultDataset();
		
		this.map = new HashMap<String,IGroupProfile<String,String>>();
		
		// cargamos el dataset
		Iterator<IGroupProfile<String, String>> groupProfileIt = collection.iterator();
		while(groupProfileIt.hasNext())
		{
			IGroupProfile<String, String> groupProfile = groupProfileIt.next();
			
			this.map.put(groupProfile.getKey(),groupProfile);
			recursiveMakeData(groupProfile.getKey(),groupProfile.downGroupProfileIterator(), data);
		}
		
		return data;
	}
	
	protected void recursiveMakeData(String classKey, Iterator<IGroupProfile<String, String>> iterator, Dataset data)
	{
		// recorremos los hijos del nodo actual
		while(iterator.hasNext())
		{
			IGroupProfile<String, String> profile = iterator.next();
			// A child of size zero is a leaf and becomes one instance; any other child is searched
			// deeper, so inner nodes never become instances themselves.
			if(profile.size() == 0)
			{
				Instance instance = makeInstance(profile,classKey);
				data.add(instance);
				continue;
			}
			
			// cargamos sus hijos
			recursiveMakeData(classKey, profile.downGroupProfileIterator(), data);
		}
	}
	
	
	protected Instance makeInstance(IGroupProfile<String, String> profile, Object classValue)
	{
		// These maxima only grow: they persist across calls and nothing here resets them.
		if(profile.getDays() > this.maxDays)
			this.maxDays = profile.getDays();
		if(profile.getIntervals() > this.maxIntervals)
			this.maxIntervals = profile.getIntervals();
		
		// Length is days times intervals, filled at index day*intervals+interval; for example, one
		// day of six intervals gives six values.
		double[] values = new double[profile.getDays() * profile.getIntervals()];
		
		int count = 0;
		for (int day = 0; day < profile.getDays(); day++)
			for (int interval = 0; interval < profile.getIntervals(); interval++)
			{
				values[count] = profile.getWattAverage(day, interval).doubleValue();
				count++;
			}
		
		// classValue may be null, as when classify builds an unlabelled instance.
		return new DenseInstance(values,classValue);
	}

}
