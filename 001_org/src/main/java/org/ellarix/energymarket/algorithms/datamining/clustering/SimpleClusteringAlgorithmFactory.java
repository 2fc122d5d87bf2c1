package org.ellarix.energymarket.algorithms.datamining.clustering;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;

import org.ellarix.energymarket.datastructures.profiles.GroupProfile;
import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.Profile;
import org.ellarix.energymarket.datastructures.profiles.SimpleGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.SimpleProfile;
import org.ellarix.energymarket.datastructures.profiles.utils.ProfileImage;

import weka.core.EuclideanDistance;

/**
 * Simple factory implementation for clustering algorithms.
 * 
 */
public class SimpleClusteringAlgorithmFactory extends
		ClusteringAlgorithmFactory {

	/**
	 * Name of KMeans implementation.
	 */
	public static String KMeansClusteringAlgorithm = KMeans.class.getName();

	/**
	 * Name of KMedoid implementation.
	 */
	public static String KMedoidsClusteringAlgorithm = KMedoids.class.getName();

	/**
	 * Name of WekaMetaKMeans implementation.
	 * 
	 * @see WekaMetaKMeans
	 */
	public static String WekaMetaKMeansClusteringAlgorithm = WekaMetaKMeans.class
			.getName();

	/**
	 * Creates a new SimpleClusteringAlgorithmFactory instance.
	 */
	public SimpleClusteringAlgorithmFactory() {

		// nothing to do
	}

	/**
	 * Builds the algorithm of the given class name, falling back to KMeans
	 * when it cannot be instantiated, and sets its params.
	 */
	@Override
	public IClusteringAlgorithm getClusteringAlgorithm(String name,
			String[] params_name, Object[] params_value) {

		IClusteringAlgorithm algorithm;
		try {
			// Any failure here lands in the catch: an unknown name, no public no-argument
			// constructor, or a class that is not an IClusteringAlgorithm.
			Class<?> algorithmClass = Class.forName(name);
			algorithm = (IClusteringAlgorithm) (algorithmClass.newInstance());
		} catch (Exception e) {
			// Falls back to KMeans, so a misspelt name still returns an algorithm that gets the
			// given params.
			algorithm = new KMeans();
		}
		// Params are set after construction, so they override the defaults each constructor
		// installs.
		algorithm.setParams(params_name, params_value);
		return algorithm;
	}

	/**
	 * Testing/example method for this class.
	 * 
	 * @param args
	 * @throws IOException
	 */
	static public void main(String[] args) throws IOException {

		// size of the clusterize group profile
		int days = 1;
		int intervals = 6;

		// size of the final image
		int width = 500;
		int height = 400;

		// use for store the generated group profile to clusterize
		Collection<IGroupProfile<String, String>> gpc = new LinkedList<IGroupProfile<String, String>>();

		// make the group profile to cluster
		// make 1st group profile
		double[] values1 = { 4.0, 3.0, 2.0, 1.0, 1.0, 1.0 };
		// Profiles 1 to 3 fall across the day and profiles 4 to 6 rise, giving two tight groups.
		// gp1 and gp2 are about 0.14 apart in Euclidean distance, while gp1 and gp4 are sqrt(28),
		// about 5.29, apart.
		GroupProfile<String, String> gp1 = makeProfile("1", values1, days,
				intervals);
		gpc.add(gp1);
		(new ProfileImage<String, String>(gp1)).saveToFile("data",
				"groupProfile1", width, height);

		// make 2st group profile
		double[] values2 = { 4.1, 3.0, 2.0, 1.0, 1.0, 1.1 };
		GroupProfile<String, String> gp2 = makeProfile("2", values2, days,
				intervals);
		gpc.add(gp2);
		(new ProfileImage<String, String>(gp2)).saveToFile("data",
				"groupProfile2", width, height);

		// make 3st group profile
		double[] values3 = { 4.2, 3.0, 2.0, 1.0, 1.0, 1.2 };
		GroupProfile<String, String> gp3 = makeProfile("3", values3, days,
				intervals);
		gpc.add(gp3);
		(new ProfileImage<String, String>(gp3)).saveToFile("data",
				"groupProfile3", width, height);

		// make 4st group profile
		double[] values4 = { 1, 1.0, 1.0, 2, 3.0, 4.0 };
		GroupProfile<String, String> gp4 = makeProfile("4", values4, days,
				intervals);
		gpc.add(gp4);
		(new ProfileImage<String, String>(gp4)).saveToFile("data",
				"groupProfile4", width, height);

		// make 5st group profile
		double[] values5 = { 1.1, 1.0, 1.0, 2, 3.0, 4.1 };
		GroupProfile<String, String> gp5 = makeProfile("5", values5, days,
				intervals);
		gpc.add(gp5);
		(new ProfileImage<String, String>(gp5)).saveToFile("data",
				"groupProfile5", width, height);

		// make 6st group profile
		double[] values6 = { 1.2, 1.0, 1.0, 2, 3.0, 4.2 };
		GroupProfile<String, String> gp6 = makeProfile("6", values6, days,
				intervals);
		gpc.add(gp6);
		(new ProfileImage<String, String>(gp6)).saveToFile("data",
				"groupProfile6", width, height);

		// get the cluster
		Object distanceMesure = new EuclideanDistance();
		String[] paramsName = { ClusteringAlgorithm.NumberOfCluster,
				KMeans.MaxIterations };
		Object[] paramsValue = { 2, 1000, distanceMesure };
		SimpleClusteringAlgorithmFactory csf = new SimpleClusteringAlgorithmFactory();
		IClusteringAlgorithm cs = csf.getClusteringAlgorithm(
				SimpleClusteringAlgorithmFactory.KMeansClusteringAlgorithm,
				paramsName, paramsValue);

		// The returned top group profile has key "0" and one "0.i" group per cluster under it.
		IGroupProfile<String, String> upGroupProfile = cs.clusterize(gpc);

		// save to file the groups profile result
		(new ProfileImage<String, String>(upGroupProfile)).saveToFile("data",
				"groupProfile", width, height);
		// Writes one image per key, starting with "0" and going down the tree through each "0.i".
		ClusteringAlgorithm.recursiveSaveImageTofile(upGroupProfile, "data",
				width, height);
	}

	/**
	 * Testing/example method for this class.
	 */
	private static GroupProfile<String, String> makeProfile(String key,
			double[] values, int days, int intervals) {

		Profile<String, String> pro = new SimpleProfile<String, String>(key,
				days, intervals);

		int k = 0;
		for (int i = 0; i < pro.getDays(); i++) {
			for (int j = 0; j < pro.getIntervals(); j++) {
				// values must hold at least days * intervals entries, which is 6 here. new
				// BigDecimal(double) keeps the exact binary value, so 4.1 is stored as
				// 4.0999999999999996447...
				pro.update(i, j, new BigDecimal(values[k]));
				k++;
			}
		}
		return new SimpleGroupProfile<String, String>(pro);
	}
}
