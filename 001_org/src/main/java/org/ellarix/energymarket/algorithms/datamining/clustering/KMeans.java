package org.ellarix.energymarket.algorithms.datamining.clustering;

import java.util.Collection;
import java.util.HashMap;

import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.DefaultDataset;
import net.sf.javaml.core.Instance;
import net.sf.javaml.distance.DistanceMeasure;
import net.sf.javaml.distance.EuclideanDistance;

import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;

/**
 * Shoehorn between KMeans implementation in JavaML.
 * 
 * @see net.sf.javaml.clustering.KMeans
 */
public class KMeans extends ClusteringAlgorithm {

	/**
	 * Maximun algorithm iterations before to converge.
	 * 
	 * @see KMeans.setParams
	 */
	protected int maxIterations = 1;

	/**
	 * Constatn for setParams
	 */
	public static final String MaxIterations = "MaxIterations";

	/**
	 * Creates a new instance.
	 */
	public KMeans() {
		// The JavaML Euclidean distance is the default. A DistanceMeasure param replaces it and
		// must be a JavaML DistanceMeasure, or the cast in clusterize fails.
		super.distanceMeasure = new EuclideanDistance();
	}

	/**
	 * See parent method.
	 * 
	 * Besides, set maximun algorithm iterations before to converge.
	 * 
	 * @see KMeans#maxIterations
	 */
	@Override
	public void setParams(String[] paramsName, Object[] paramsValue) {
		// Base params are applied first, then MaxIterations. Other names are ignored here.
		super.setParams(paramsName, paramsValue);

		int size = (paramsName.length < paramsValue.length) ? paramsName.length
				: paramsValue.length;

		for (int i = 0; i < size; i++) {
			if (paramsName[i].equals(MaxIterations)) {
				this.maxIterations = (Integer) paramsValue[i];
			}
		}
	}

	/**
	 * Clusterize a collection of IGroupProfiles.
	 */
	@Override
	public IGroupProfile<String, String> clusterize(
			Collection<IGroupProfile<String, String>> gpc) {
		Dataset data = new DefaultDataset();
		HashMap<Instance, IGroupProfile<String, String>> map = makeInstaceProfileMapAndFillData(
				gpc, data);

		// cluster the dataset
		net.sf.javaml.clustering.KMeans km = new net.sf.javaml.clustering.KMeans(
				numberOfCluster, maxIterations, (DistanceMeasure) distanceMeasure);
		// Kept in the field so getCIndexScore scores this result.
		clusters = km.cluster(data);

		// make the group
		return makeGroupProfile(clusters, map);
	}
}
