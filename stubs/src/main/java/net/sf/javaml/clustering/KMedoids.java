/*
 * Stand-in for Java-ML's KMedoids: k-medoids clustering (Weka has none). The first k points are
 * the first medoids; each point joins its nearest medoid, and each medoid moves to the member
 * nearest to all others, until nothing changes or the iterations run out.
 */
package net.sf.javaml.clustering;

import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.DefaultDataset;
import net.sf.javaml.core.Instance;
import net.sf.javaml.distance.DistanceMeasure;

public class KMedoids implements Clusterer
{
  private int clusters;
  private int iterations;
  private DistanceMeasure distanceMeasure;

  public KMedoids (int clusters, int iterations, DistanceMeasure distanceMeasure)
  {
    this.clusters = clusters;
    this.iterations = iterations;
    this.distanceMeasure = distanceMeasure;
  }

  @Override
  public Dataset[] cluster (Dataset data)
  {
    int k = Math.min(clusters, data.size());
    // Medoids start as the first k points, unlike Java-ML's KMedoids, which picks its starting
    // medoids at random.
    Instance[] medoids = data.subList(0, k).toArray(new Instance[k]);
    Dataset[] result = assign(data, medoids);
    for (int round = 0; round < iterations; round++) {
      boolean changed = false;
      for (int c = 0; c < k; c++) {
        Instance best = medoids[c];
        double bestCost = cost(result[c], best);
        for (Instance candidate : result[c]) {
          if (cost(result[c], candidate) < bestCost) {
            best = candidate;
            bestCost = cost(result[c], candidate);
          }
        }
        changed |= best != medoids[c];
        medoids[c] = best;
      }
      if (!changed)
        break;
      result = assign(data, medoids);
    }
    return result;
  }

  private Dataset[] assign (Dataset data, Instance[] medoids)
  {
    Dataset[] result = new Dataset[medoids.length];
    for (int c = 0; c < medoids.length; c++)
      result[c] = new DefaultDataset();
    for (Instance instance : data) {
      int nearest = 0;
      for (int c = 1; c < medoids.length; c++) {
        if (distanceMeasure.measure(instance, medoids[c])
            < distanceMeasure.measure(instance, medoids[nearest]))
          nearest = c;
      }
      result[nearest].add(instance);
    }
    return result;
  }

  private double cost (Dataset cluster, Instance medoid)
  {
    double sum = 0.0;
    for (Instance instance : cluster)
      sum += distanceMeasure.measure(instance, medoid);
    return sum;
  }
}
