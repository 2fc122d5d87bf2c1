/*
 * Stand-in for Java-ML's DefaultDataset: a data set kept in memory.
 */
package net.sf.javaml.core;

import java.util.ArrayList;

public class DefaultDataset extends ArrayList<Instance> implements Dataset
{
}
