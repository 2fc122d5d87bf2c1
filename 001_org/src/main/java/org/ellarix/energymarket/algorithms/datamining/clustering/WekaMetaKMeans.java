package org.ellarix.energymarket.algorithms.datamining.clustering;

import java.util.Collection;
import java.util.HashMap;

import net.sf.javaml.clustering.Clusterer;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.DefaultDataset;
import net.sf.javaml.core.Instance;
import net.sf.javaml.tools.weka.WekaClusterer;

import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;

import weka.clusterers.XMeans;
import weka.core.EuclideanDistance;

/**
 * Shoehorn between implementation of XMeans in Weka over JavaML.
 * 
 * @see net.sf.javaml.tools.weka.WekaClusterer
 * @see weka.clusterers.XMeans
 */
public class WekaMetaKMeans extends ClusteringAlgorithm {

	/**
	 * Maximum number of cluster that XMeans may build.
	 * 
	 * @see WekaMetaKMeans.setParams
	 */
	protected int maxNumberOfCluster;

	/**
	 * Minimun number of cluster that XMeans may build.
	 * 
	 * @see WekaMetaKMeans.setParams
	 */
	protected int minNumberOfCluster = 1;

	/**
	 * Constants for setParams.
	 */
	public static final String MaxNumberOfCluster = "MaxNumberOfCluster";

	/**
	 * Constants for setParams.
	 */
	public static final String MinNumberOfCluster = "MinNumberOfCluster";

	/**
	 * Creates a new instance.
	 */
	public WekaMetaKMeans() {
		super();
		// Min and max both default to 1, which limits XMeans to a single cluster unless the bounds
		// are set through params.
		maxNumberOfCluster = 1;
		super.distanceMeasure = new EuclideanDistance();
	}

	/**
	 * See parent method.
	 * 
	 * Besides, set maximun and minimum number of cluster.
	 * 
	 * @see WekaMetaKMeans#maxNumberOfCluster
	 * @see WekaMetaKMeans#minNumberOfCluster
	 */
	@Override
	public void setParams(String[] paramsName, Object[] paramsValue) {
		// Base params are applied first, then the cluster bounds.
		super.setParams(paramsName, paramsValue);

		int size = (paramsName.length < paramsValue.length) ? paramsName.length
				: paramsValue.length;

		for (int i = 0; i < size; i++) {
			if (paramsName[i].equals(MaxNumberOfCluster)) {
				this.maxNumberOfCluster = (Integer) paramsValue[i];
			} else if (paramsName[i].equals(MinNumberOfCluster)) {
				this.minNumberOfCluster = (Integer) paramsValue[i];
			}
		}
	}

	/**
	 * Clusterize a collection of IGroupProfiles.
	 */
	@Override
	public IGroupProfile<String, String> clusterize(
			Collection<IGroupProfile<String, String>> gpc) {
		Dataset data = null;
		HashMap<Instance, IGroupProfile<String, String>> map = null;
		Clusterer xmeans = null;

		// cluster the dataset

		// weka way -> net.sf.javaml.tools.weka.WekaClusterer
		XMeans km = new weka.clusterers.XMeans();
		km.setMinNumClusters(minNumberOfCluster);
		km.setMaxNumClusters(maxNumberOfCluster);
		// Only a Weka EuclideanDistance passes this cast. A JavaML DistanceMeasure set through
		// params throws ClassCastException here.
		km.setDistanceF((EuclideanDistance) super.distanceMeasure);
		// Wraps the Weka clusterer so it takes and returns JavaML datasets.
		xmeans = new WekaClusterer(km);

		data = new DefaultDataset();
		map = makeInstaceProfileMapAndFillData(gpc, data);

		// XMeans picks the cluster count within the min and max bounds. The result is kept for
		// getCIndexScore.
		clusters = xmeans.cluster(data);

		// make the group
		return makeGroupProfile(clusters, map);

	}

	// main method in SimpleClusteringAlgorithmFactory
}
