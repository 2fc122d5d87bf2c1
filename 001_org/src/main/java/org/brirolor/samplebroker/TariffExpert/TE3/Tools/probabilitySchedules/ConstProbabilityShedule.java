/*
 * Gives a probability that never changes: setParams can replace the default 0.8 under the
 * InitialProbability key, and both getProbability overloads then return that value whatever time
 * or previous probability they receive. The main method sets 0.9 and prints it for times 1 to 255.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.probabilitySchedules;

import java.io.IOException;

public class ConstProbabilityShedule implements IProbabilitySchedule {

	protected double initialProbability = 0.8;
	public static final String InitialProbability = "InitialProbability";
	
	@Override
	public void setParams(String[] paramsName, Object[] paramsValue) {
		int size = (paramsName.length < paramsValue.length ? paramsName.length : paramsValue.length );
		for (int i=0; i< size; i++){
			if(paramsName[i].equals(InitialProbability)){
				// The value must be a boxed Double; an Integer such as 1 fails this cast with a
				// ClassCastException.
				initialProbability = (double) paramsValue[i];
			}
		}
	}
	
	@Override
	public double getProbability(int time) {
		return initialProbability;
	}
		
	@Override
	public double getProbability(double previousProbability) {
		return initialProbability;
	}
	
	
	public static void main(String[] args) throws IOException  {
		
		String[] paramsName = { InitialProbability };
		Object[] paramsValue = {0.9};
		
		IProbabilitySchedule probabilitySchedule = new ConstProbabilityShedule();
		probabilitySchedule.setParams(paramsName, paramsValue);
		
		for (int i=1; i<256; i++){
			System.out.println(i + " " + probabilitySchedule.getProbability(i));
		}		
	}	
}
