/*
 * Stand-in for Java-ML's WekaClusterer: runs a Weka clusterer on a Java-ML data set. The returned
 * clusters hold the data set's own instances.
 */
package net.sf.javaml.tools.weka;

import net.sf.javaml.clustering.Clusterer;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.DefaultDataset;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instances;

public class WekaClusterer implements Clusterer
{
  private weka.clusterers.Clusterer wekaClusterer;

  public WekaClusterer (weka.clusterers.Clusterer wekaClusterer)
  {
    this.wekaClusterer = wekaClusterer;
  }

  @Override
  public Dataset[] cluster (Dataset data)
  {
    int attributes = data.get(0).noAttributes();
    FastVector attributeInfo = new FastVector(attributes);
    for (int a = 0; a < attributes; a++)
      attributeInfo.addElement(new Attribute("a" + a));
    Instances instances = new Instances("data", attributeInfo, data.size());
    for (net.sf.javaml.core.Instance instance : data) {
      double[] values = new double[attributes];
      for (int a = 0; a < attributes; a++)
        values[a] = instance.value(a);
      instances.add(new weka.core.Instance(1.0, values));
    }
    try {
      wekaClusterer.buildClusterer(instances);
      Dataset[] result = new Dataset[wekaClusterer.numberOfClusters()];
      for (int c = 0; c < result.length; c++)
        result[c] = new DefaultDataset();
      for (int i = 0; i < data.size(); i++)
        result[wekaClusterer.clusterInstance(instances.instance(i))].add(data.get(i));
      return result;
    }
    catch (Exception e) {
      throw new IllegalStateException("clustering failed", e);
    }
  }
}
