/*
 * Stand-in for Java-ML's KMeans: k-means clustering, handed to Weka's SimpleKMeans (which
 * measures Euclidean distance).
 */
package net.sf.javaml.clustering;

import net.sf.javaml.core.Dataset;
import net.sf.javaml.distance.DistanceMeasure;
import net.sf.javaml.tools.weka.WekaClusterer;
import weka.clusterers.SimpleKMeans;

public class KMeans implements Clusterer
{
  private int clusters;
  private int iterations;

  /**
   * The distance measure is ignored here, unlike Java-ML's KMeans, which clusters by it.
   */
  public KMeans (int clusters, int iterations, DistanceMeasure distanceMeasure)
  {
    this.clusters = clusters;
    this.iterations = iterations;
  }

  @Override
  public Dataset[] cluster (Dataset data)
  {
    SimpleKMeans kMeans = new SimpleKMeans();
    try {
      kMeans.setNumClusters(Math.min(clusters, data.size()));
      kMeans.setMaxIterations(iterations);
    }
    catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
    return new WekaClusterer(kMeans).cluster(data);
  }
}
