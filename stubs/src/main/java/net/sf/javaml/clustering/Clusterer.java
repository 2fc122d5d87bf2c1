/*
 * Stand-in for Java-ML's Clusterer: splits a data set into clusters.
 */
package net.sf.javaml.clustering;

import net.sf.javaml.core.Dataset;

public interface Clusterer
{
  Dataset[] cluster (Dataset data);
}
