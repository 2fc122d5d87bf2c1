package org.brirolor.samplebroker.TariffExpert.TE3.Tools.neighborhood;

import java.util.Random;

public abstract class Neighborhood{
	/**
	 * Each instance is seeded from the clock, so instances created in the same millisecond produce
	 * identical sequences.
	 */
	protected Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Sets the parameters of the neighborhood
     * @param ParamsName
     * name of the parameters
     * @param ParamsValue
     * corresponding values of the parameters
     */
	public abstract void setParams(String[] ParamsName, Object[] ParamsValue);
	
	/**
	 *
	 * @param Object
	 * @return
	 * a neighbor of the given Object
	 */
	public abstract Object getNeighbor(Object Object);
	
	/**
	 * If the two Objects are neighbors 
	 * @param Object1
	 * is a neighbor of Object2
	 * @param Object2
	 * is a neighbor of Object1
	 * @return
	 * if Object1 and Object2 are neighbors
	 */
	public abstract boolean isNeighbor(Object Object1, Object Object2);
}
