package org.brirolor.samplebroker.interfaces;

/*
 * This is the portfolio manager interface
 */
public interface PortfolioManager {
	
	/**
	 * Both methods take an index whose meaning is set by the implementation.
	 */
	public abstract double collectUsage(int index);
	
	public abstract double getActualUsage(int index);
	
}
