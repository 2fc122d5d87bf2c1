/*
 * Abstract factory that turns an algorithm name, name/value parameter arrays and a distance
 * measure into a classifier.
 */
package org.ellarix.energymarket.algorithms.datamining.classifiers;

import net.sf.javaml.distance.DistanceMeasure;

abstract public class ClassifierAlgorithmFactory
{
	abstract public IClassifierAlgorithm getClassifierAlgorithm(String clasificationAlgorithm, String[] paramsName, String[] paramsValue,
			DistanceMeasure distanceMeasure);

}
