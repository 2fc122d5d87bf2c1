/*
 * Stand-in for Java-ML's EuclideanDistance.
 */
package net.sf.javaml.distance;

import net.sf.javaml.core.Instance;

public class EuclideanDistance implements DistanceMeasure
{
  @Override
  public double measure (Instance x, Instance y)
  {
    double sum = 0.0;
    for (int i = 0; i < x.noAttributes(); i++)
      sum += (x.value(i) - y.value(i)) * (x.value(i) - y.value(i));
    return Math.sqrt(sum);
  }
}
