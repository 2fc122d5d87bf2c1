/*
 * Creates classifiers by reflection and includes a small demo. getClassifierAlgorithm loads the
 * named class, instantiates it through its no-argument constructor and falls back to
 * KNearestNeighbor on any failure. It then applies the parameters and the distance measure. main
 * builds two top-level groups, A and B, attaches one-day, six-interval child profiles to them,
 * saves an image of each child and prints the F-measure of a 1-nearest-neighbour Euclidean
 * classifier. makeProfile fills a profile from a flat array in day-then-interval order.
 */
package org.ellarix.energymarket.algorithms.datamining.classifiers;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;

import net.sf.javaml.distance.DistanceMeasure;
import net.sf.javaml.distance.EuclideanDistance;

import org.ellarix.energymarket.datastructures.profiles.GroupProfile;
import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.Profile;
import org.ellarix.energymarket.datastructures.profiles.SimpleGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.SimpleProfile;
import org.ellarix.energymarket.datastructures.profiles.utils.ProfileImage;

public class SimpleClassifierAlgorithmFactory extends ClassifierAlgorithmFactory 
{
	/**
	 * This is the fully qualified name, so Class.forName in getClassifierAlgorithm resolves it to
	 * KNearestNeighbor.
	 */
	public static String KNearestNeighborClassifierAlgorithm = KNearestNeighbor.class.getName(); 

	@Override
	public IClassifierAlgorithm getClassifierAlgorithm(String clasificationAlgorithm, String[] paramsName, String[] paramsValue,
			DistanceMeasure distanceMeasure)
	{
		IClassifierAlgorithm result ;
		
		// Any exception here silently yields a KNearestNeighbor: an unknown class name, a missing
		// no-argument constructor, or a class that isn't an IClassifierAlgorithm (a
		// ClassCastException).
		try
		{
			// estimamos la clase de prediccion
			Class<?> classs = Class.forName(clasificationAlgorithm);
			
			// instanciamos la clase de prediccion
			result = (IClassifierAlgorithm) classs.newInstance();
		}
		catch (Exception e)
		{
			// por defecto se utilizara KNearestNeighbor
			result = new KNearestNeighbor();
		}
		
		// For KNearestNeighbor, neither value is used until learn or getFMeasure builds the model,
		// so these two calls can come in either order.
		result.setParams(paramsName, paramsValue);
		result.setDistanceMeasure(distanceMeasure);
		
		return result;
	}
	
	public static void main(String[] args) throws IOException 
	{
		// One day of six intervals gives six-value instances, matching the six entries in each
		// values array below.
		int days = 1;
		int intervals = 6;
		int width = 500;
		int height = 400;
		
		// creamos la coleccion de GroupProfile de entrenamiento
		Collection<IGroupProfile<String,String>> collection = new LinkedList<IGroupProfile<String,String>>();
		
		// creamos los groupProfile para crear las clases
		IGroupProfile<String,String> groupProfileA = new SimpleGroupProfile<String,String>(new SimpleProfile<String, String>("A", days, intervals));
		IGroupProfile<String,String> groupProfileB = new SimpleGroupProfile<String,String>(new SimpleProfile<String, String>("B", days, intervals));
		// Only the top-level groups go into the collection; makeData uses their keys A and B as
		// the class labels.
		collection.add(groupProfileA);
		collection.add(groupProfileB);
		
		// hijo de A
		double[] values = {4,3,2,1,1,1};
		// Profile 1 falls from 4 to 1. Profiles 2 and 3 differ from it by at most 0.2 per
		// interval, so the Euclidean distance from 1 to 2 is sqrt(0.01+0.01), about 0.14.
		GroupProfile<String, String> groupProfile = makeProfile("1",values,days,intervals);
		groupProfile.setUpGroupProfile(groupProfileA);
		new ProfileImage<String, String>(groupProfile).saveToFile("data", "groupProfile1", width, height);;
		
		double[] values2 = {4.1,3,2,1,1,1.1};
		GroupProfile<String, String> groupProfile2 = makeProfile("2",values2,days,intervals);
		groupProfile2.setUpGroupProfile(groupProfileA);
		new ProfileImage<String, String>(groupProfile2).saveToFile("data", "groupProfile2", width, height);;
		
		double[] values3 = {4.2,3,2,1,1,1.2};
		GroupProfile<String, String> groupProfile3 = makeProfile("3",values3,days,intervals);
		groupProfile3.setUpGroupProfile(groupProfileA);
		new ProfileImage<String, String>(groupProfile3).saveToFile("data", "groupProfile3", width, height);;
		
		// hijo de B
		double[] values4 = {1,1,1,2,3,4};
		// B's children mirror A's shape, rising from 1 to 4. Profiles 1 and 4 differ by
		// (3,2,1,-1,-2,-3), a distance of sqrt(28), about 5.29, so the two clusters lie far apart.
		GroupProfile<String, String> groupProfile4 = makeProfile("4",values4,days,intervals);
		groupProfile4.setUpGroupProfile(groupProfileB);
		new ProfileImage<String, String>(groupProfile4).saveToFile("data", "groupProfile4", width, height);;
		
		double[] values5 = {1.1,1,1,2,3,4.1};
		GroupProfile<String, String> groupProfile5 = makeProfile("5",values5,days,intervals);
		groupProfile5.setUpGroupProfile(groupProfileB);
		new ProfileImage<String, String>(groupProfile5).saveToFile("data", "groupProfile5", width, height);;
		
		double[] values6 = {1.2,1,1,2,3,4.2};
		GroupProfile<String, String> groupProfile6 = makeProfile("6",values6,days,intervals);
		groupProfile6.setUpGroupProfile(groupProfileB);
		new ProfileImage<String, String>(groupProfile6).saveToFile("data", "groupProfile6", width, height);;
		
		// Flat profile 7 is sqrt(14), about 3.74, from both profile 1 and profile 4, so it sits
		// equally far from the first member of each cluster.
		double[] values7 = {1,1,1,1,1,1};
		GroupProfile<String, String> groupProfile7 = makeProfile("7",values7,days,intervals);
		groupProfile7.setUpGroupProfile(groupProfileB);
		new ProfileImage<String, String>(groupProfile7).saveToFile("data", "groupProfile7", width, height);;
		
		// creamos el clasificador KNearestNeighbor
		SimpleClassifierAlgorithmFactory factory = new SimpleClassifierAlgorithmFactory();
		String[] paramsName = {KNearestNeighbor.K};
		// With K of 1, each instance takes the label of its single nearest neighbour.
		String[] paramsValue = {"1"};
		DistanceMeasure distanceMeasure = new EuclideanDistance();
		IClassifierAlgorithm classifierAlgorithm = factory.getClassifierAlgorithm(SimpleClassifierAlgorithmFactory.KNearestNeighborClassifierAlgorithm, paramsName, paramsValue, distanceMeasure);
		
		// getFMeasure builds its own dataset and model, so no learn call is needed first.
		System.out.println(classifierAlgorithm.getFMeasure(collection,1));
		
	}
	
	/**
	 * The array must hold at least days times intervals entries, read in the same day-major order
	 * in which makeInstance flattens them back.
	 */
	private static GroupProfile<String, String> makeProfile(String key, double[] values, int days, int intervals)
	{
		Profile<String, String> profile = new SimpleProfile<String, String>(key, days, intervals);
		int count = 0;
		for (int day = 0; day < profile.getDays(); day++)
			for (int interval = 0; interval < profile.getIntervals(); interval++)
			{
				// new BigDecimal(double) keeps the double's exact binary value, so 4.1 is stored
				// as that binary approximation; doubleValue in makeInstance gives the same double
				// back.
				profile.update(day, interval, new BigDecimal(values[count]));
				count ++;
			}
		return new SimpleGroupProfile<String, String>(profile);
	}

}
