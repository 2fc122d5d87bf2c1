package org.ellarix.energymarket.algorithms.datamining.clustering;

import java.util.Collection;

import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;

/**
 * Interface for all clustering algorithms.
 */
public interface IClusteringAlgorithm {

	/**
	 * Set up the algorithm before instance in order to standardize the
	 * algorithm uses.
	 * 
	 * @param params_name
	 * @param params_value
	 */
	public void setParams(String[] params_name, Object[] params_value);

	/**
	 * Clusterize a collection of IGroupProfiles.
	 * 
	 * @param gpc
	 * @return
	 */
	public IGroupProfile<String, String> clusterize(
			Collection<IGroupProfile<String, String>> gpc);

	/**
	 * Return the CIndex score for the whole clusters.
	 * 
	 * @return the CIndex score.
	 */
	public double getCIndexScore();

}
