/*
 * Stand-in for Java-ML's Instance (the library is not served by any registry): one data point,
 * a vector of attribute values.
 */
package net.sf.javaml.core;

public interface Instance
{
  int noAttributes ();

  double value (int attribute);
}
