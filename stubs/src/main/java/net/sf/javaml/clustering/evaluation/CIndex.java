/*
 * Stand-in for Java-ML's CIndex: the C-index of a clustering, (S - Smin) / (Smax - Smin), where S
 * sums the distances within the clusters and Smin and Smax sum as many of the smallest and the
 * largest distances between any two points. Lower is better. Without a distance measure it
 * measures Euclidean distance.
 */
package net.sf.javaml.clustering.evaluation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.Instance;
import net.sf.javaml.distance.DistanceMeasure;
import net.sf.javaml.distance.EuclideanDistance;

public class CIndex implements ClusterEvaluation
{
  private DistanceMeasure distanceMeasure;

  public CIndex (DistanceMeasure distanceMeasure)
  {
    this.distanceMeasure = distanceMeasure == null ? new EuclideanDistance() : distanceMeasure;
  }

  @Override
  public double score (Dataset[] clusters)
  {
    List<Instance> all = new ArrayList<>();
    double within = 0.0;
    int pairs = 0;
    for (Dataset cluster : clusters) {
      for (int i = 0; i < cluster.size(); i++) {
        for (int j = i + 1; j < cluster.size(); j++) {
          within += distanceMeasure.measure(cluster.get(i), cluster.get(j));
          pairs++;
        }
      }
      all.addAll(cluster);
    }
    List<Double> distances = new ArrayList<>();
    for (int i = 0; i < all.size(); i++)
      for (int j = i + 1; j < all.size(); j++)
        distances.add(distanceMeasure.measure(all.get(i), all.get(j)));
    Collections.sort(distances);
    double min = 0.0;
    double max = 0.0;
    for (int p = 0; p < pairs; p++) {
      min += distances.get(p);
      max += distances.get(distances.size() - 1 - p);
    }
    return (within - min) / (max - min);
  }
}
