package org.ellarix.energymarket.algorithms.datamining.clustering;

/**
 * Base class for clustering algorithm factory
 * 
 */
public abstract class ClusteringAlgorithmFactory {
	/**
	 * Builds an instance of the IClusteringAlgorithm.
	 * 
	 * @param name
	 * @param params_name
	 * @param params_value
	 * @return
	 */
	public abstract IClusteringAlgorithm getClusteringAlgorithm(String name,
			String[] params_name, Object[] params_value);
}
