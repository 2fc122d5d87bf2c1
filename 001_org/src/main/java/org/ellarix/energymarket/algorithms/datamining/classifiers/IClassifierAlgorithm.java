/*
 * Contract for profile classifiers: configure with a distance measure and name/value parameters,
 * learn from a collection of group profiles, then classify a profile into one of the learned
 * groups or score a collection by F-measure.
 */
package org.ellarix.energymarket.algorithms.datamining.classifiers;

import java.util.Collection;

import net.sf.javaml.distance.DistanceMeasure;

import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;

public interface IClassifierAlgorithm
{
	public void setDistanceMeasure(DistanceMeasure distanceMeasure);

	public void setParams(String[] paramsName, String[] paramsValue);
	
	public void learn(Collection<IGroupProfile<String,String>> collection);
	
	public IGroupProfile<String,String> classify(IGroupProfile<String,String> groupProfile);
	
	public double getFMeasure(Collection<IGroupProfile<String, String>> collection, double minimumFitness);
}
