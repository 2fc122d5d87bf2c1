/*
 * Computes a probability that decays exponentially. setParams may replace the start value 0.8 and
 * the base 0.9. getProbability(int) gives the value at a time directly, while
 * getProbability(double) advances one step from a previous value. Starting from the initial value,
 * repeated single steps reproduce the direct curve.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.probabilitySchedules;

import java.io.IOException;

/**
 * Class for calculating Exloration probability depend on time with simple exponential dependency 	
 */
public class ExpProbabilityShedule implements IProbabilitySchedule {

	protected double initialProbability = 0.8;
	protected double base = 0.9;
	public static final String InitialProbability = "InitialProbability";
	public static final String Base = "Base";
	
	@Override
	public void setParams(String[] paramsName, Object[] paramsValue) {
		int size = (paramsName.length < paramsValue.length ? paramsName.length : paramsValue.length );
		for (int i=0; i< size; i++){
			if(paramsName[i].equals(InitialProbability)){
				initialProbability = (double) paramsValue[i];
			} else if(paramsName[i].equals(Base)){
				base = (double) paramsValue[i];
			}	
		}
	}
	
	@Override
	public double getProbability(int time) {
		// For example, time 2 gives 0.8 * 0.9^2 = 0.648, and any base below 1 decays toward 0.
		return initialProbability * Math.pow(this.base, time);
	}
		
	@Override
	public double getProbability(double previousProbability) {
		return previousProbability * base; 
	}
	
	
	public static void main(String[] args) throws IOException  {
		
		String[] paramsName = {InitialProbability, Base};
		Object[] paramsValue = {0.8, 0.9};
		
		IProbabilitySchedule probabilitySchedule = new ExpProbabilityShedule();
		probabilitySchedule.setParams(paramsName, paramsValue);
				
		for (int i=1; i<256; i++){
			System.out.println(i + " " + probabilitySchedule.getProbability(i));
		}		
	}	
}
