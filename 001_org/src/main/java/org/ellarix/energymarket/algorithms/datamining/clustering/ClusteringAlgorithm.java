package org.ellarix.energymarket.algorithms.datamining.clustering;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.javaml.clustering.evaluation.CIndex;
import net.sf.javaml.clustering.evaluation.ClusterEvaluation;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.DenseInstance;
import net.sf.javaml.core.Instance;
import net.sf.javaml.distance.DistanceMeasure;

import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.SimpleGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.SimpleProfile;
import org.ellarix.energymarket.datastructures.profiles.utils.ProfileImage;

/**
 * Base class for implementation of clustering algorithm.
 */
public abstract class ClusteringAlgorithm implements IClusteringAlgorithm {

	/**
	 * Maximum days seen among the clustered profiles, used to size the built
	 * group profiles.
	 */
	protected int maxDays;

	/**
	 * Maximum intervals seen among the clustered profiles, used to size the
	 * built group profiles.
	 */
	protected int maxIntervals;

	/**
	 * Number of cluster.
	 */
	protected int numberOfCluster = 1;

	/**
	 * Clusters built by the last clusterization, also used for the CIndex
	 * score.
	 */
	protected Dataset[] clusters;

	/**
	 * Constant for params setting.
	 */
	public static final String NumberOfCluster = "NumberOfCluster";

	/**
	 * Constant for params setting.
	 */
	public static final String DistanceMeasure = "DistanceMeasure";

	/**
	 * Internal used real distance function.
	 */
	protected Object distanceMeasure;

	/**
	 * {@inheritDoc}
	 * 
	 * Number of cluster and Distance measure external notify.
	 * 
	 * It could be implemented new algorithms that using external Distance
	 * measures.
	 */
	@Override
	public void setParams(String[] paramsName, Object[] paramsValue) {

		// Names and values are paired by index. A name or value past the end of the shorter array
		// is ignored, and a later pair with the same name overrides an earlier one.
		int size = (paramsName.length < paramsValue.length) ? paramsName.length
				: paramsValue.length;

		for (int i = 0; i < size; i++) {
			if (paramsName[i].equals(NumberOfCluster)) {
				// Throws ClassCastException unless the value is an Integer.
				numberOfCluster = (Integer) paramsValue[i];
			} else if (paramsName[i].equals(DistanceMeasure)) {
				// Stored untyped. Each subclass casts it to the distance type its library expects,
				// so a wrong type only fails when clusterize runs.
				distanceMeasure = paramsValue[i];
			}
		}
	}

	/**
	 * Sets the clustering distance measure.
	 * 
	 * @param distanceMeasure
	 *            the clustering distance measure.
	 */
	public void setDistanceMeasure(DistanceMeasure distanceMeasure) {
		this.distanceMeasure = distanceMeasure;
	}

	/**
	 * Internal implementation of the clustering algorithm, must be implemented
	 * by child classes.
	 * 
	 * @see org.ellarix.energymarket.algorithms.datamining.clustering.IClusteringAlgorithm#clusterize(java.util.Collection)
	 */
	@Override
	public abstract IGroupProfile<String, String> clusterize(
			Collection<IGroupProfile<String, String>> gpc);

	/**
	 * Shoehorn between IGroupProfile and JavaML dataset.
	 * 
	 * It makes a map between JavaML instances and IGroupProfile (map used in
	 * makeGroupProfile) and fill the dataset with the group profiles. Instance
	 * values equals to the IGroupProfile.getWattAverage in the same order.
	 * 
	 * @param gpc
	 * @param data
	 */
	protected HashMap<Instance, IGroupProfile<String, String>> makeInstaceProfileMapAndFillData(
			Collection<IGroupProfile<String, String>> gpc, Dataset data) {

		// The keys are the same Instance objects added to data, so makeGroupProfile can find each
		// profile again from the clustered instances.
		HashMap<Instance, IGroupProfile<String, String>> instProfileMap = new HashMap<Instance, IGroupProfile<String, String>>();

		// fill the dataset
		for (Iterator<IGroupProfile<String, String>> i = gpc.iterator(); i
				.hasNext();) {
			IGroupProfile<String, String> gp = i.next();
			Instance inst = makeInstance(gp);
			data.add(inst);

			// fill the map
			instProfileMap.put(inst, gp);
		}
		return instProfileMap;
	}

	/**
	 * Calculates the CIndex score of the clusters built by the last
	 * clusterization.
	 */
	@Override
	public double getCIndexScore() {
		ClusterEvaluation sse = new CIndex((DistanceMeasure) distanceMeasure);
		return sse.score(clusters);
	}

	/**
	 * Shoehorn between IGroupProfile and JavaML Instance.
	 * 
	 * Creates an instance and fill up it with the IGroupProfile values.
	 * 
	 * @param gp
	 * @return
	 */
	protected Instance makeInstance(IGroupProfile<String, String> gp) {

		// These maxima only grow. They cover every profile this object has turned into an
		// instance, across all calls.
		if (gp.getDays() > maxDays)
			maxDays = gp.getDays();
		if (gp.getIntervals() > maxIntervals)
			maxIntervals = gp.getIntervals();

		// Values are flattened day by day. With 2 days and 3 intervals there are 6 values, and day
		// 1 interval 2 lands at index 1*3+2 = 5.
		double[] values = new double[gp.getDays() * gp.getIntervals()];
		int k = 0;
		for (int i = 0; i < gp.getDays(); i++)
			for (int j = 0; j < gp.getIntervals(); j++) {
				values[k] = gp.getWattAverage(i, j).doubleValue();
				k++;
			}
		return new DenseInstance(values);
	}

	/**
	 * Shoehorn between Dataset[] and IGroupProfile.
	 * 
	 * It creates a Group Profile from all elements given in the Datasets array
	 * arguments. The map give us a mapping between instances and the
	 * IGroupProfile loaded in the dataset.
	 * 
	 * A top group profile with key "0" is built; for every cluster i a group
	 * profile with key "0.i" is built under it, and every profile of that
	 * cluster is put under the cluster group profile.
	 * 
	 * @param clusters
	 * @param map
	 * @return
	 */
	protected IGroupProfile<String, String> makeGroupProfile(
			Dataset[] clusters,
			HashMap<Instance, IGroupProfile<String, String>> map) {

		IGroupProfile<String, String> upGroupProfile;
		IGroupProfile<String, String> groupProfile;
		// group profiles 1st level key
		upGroupProfile = new SimpleGroupProfile<String, String>(
				new SimpleProfile<String, String>("0", maxDays, maxIntervals));

		// all 2nd level key
		// all 2nd level up groups
		for (int i = 0; i < clusters.length; i++) {

			// Cluster i gets the key "0." + i, so the third cluster is "0.2".
			groupProfile = new SimpleGroupProfile<String, String>(
					new SimpleProfile<String, String>("0." + i, maxDays,
							maxIntervals));

			for (Iterator<Instance> j = clusters[i].iterator(); j.hasNext();) {

				// Every instance put into data is built as a DenseInstance by makeInstance.
				DenseInstance inst = (DenseInstance) j.next();
				// This lookup depends on the clustered instances matching the keys stored by
				// makeInstaceProfileMapAndFillData.
				IGroupProfile<String, String> gp = map.get(inst);
				gp.setUpGroupProfile(groupProfile);
			}
			// Each cluster group is attached to the top group only after its members have been
			// attached to it.
			groupProfile.setUpGroupProfile(upGroupProfile);
		}

		return upGroupProfile;
	}

	/**
	 * Save all IGroupProfiles under upGroupProfile to image files in outPath,
	 * named by their keys, including upGroupProfile itself, i.e. if key is 0
	 * and build the 0.0 0.1 0.2 and 0.3 then the program will make and save 5
	 * images.
	 * 
	 * It's just a recursive helper method.
	 * 
	 * @param upGroupProfile
	 * @param outPath
	 * @param width
	 * @param height
	 * @throws IOException
	 */
	static protected void recursiveSaveImageTofile(
			IGroupProfile<String, String> upGroupProfile, String outPath,
			int width, int height) throws IOException {

		(new ProfileImage<String, String>(upGroupProfile)).saveToFile(
				outPath, upGroupProfile.getKey(), width, height);

		// Depth-first: each parent image is saved before the images of its down group profiles.
		for (Iterator<IGroupProfile<String, String>> i = upGroupProfile
				.downGroupProfileIterator(); i.hasNext();) {
			recursiveSaveImageTofile(i.next(), outPath, width, height);
		}
	}

}
