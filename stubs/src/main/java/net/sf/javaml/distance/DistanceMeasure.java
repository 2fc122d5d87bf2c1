/*
 * Stand-in for Java-ML's DistanceMeasure: the distance between two data points.
 */
package net.sf.javaml.distance;

import net.sf.javaml.core.Instance;

public interface DistanceMeasure
{
  double measure (Instance x, Instance y);
}
