/*
 * Stand-in for Java-ML's ClusterEvaluation: a score of a clustering.
 */
package net.sf.javaml.clustering.evaluation;

import net.sf.javaml.core.Dataset;

public interface ClusterEvaluation
{
  double score (Dataset[] clusters);
}
