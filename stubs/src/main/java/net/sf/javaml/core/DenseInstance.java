/*
 * Stand-in for Java-ML's DenseInstance: a data point holding all its values. Two instances are
 * the same only if they are the same object, so equal values stay distinct points.
 */
package net.sf.javaml.core;

public class DenseInstance implements Instance
{
  private double[] values;

  public DenseInstance (double[] values)
  {
    this.values = values;
  }

  @Override
  public int noAttributes ()
  {
    return values.length;
  }

  @Override
  public double value (int attribute)
  {
    return values[attribute];
  }
}
