package org.brirolor.samplebroker;

/*
 * This is the generic predictor interface (for use with individual tariffs
 * and the wholesale market).
 */
public interface Predictor {
	
	/*
	 * generate and save expectations for actual usage for future sigmoid-based combination with the flat prediction
	 */
	public void processInfo(double actualUsage, int tariffID);
	
	
	/*
	 * predict usage. 2 approaches:
	 * - time of day based approach where the argument is a "time of day" (between 0 and 23)
	 * - tariff based approach
	 * 
	 * in either case, class combines flat prediction with sigmoid and appropriate nonlinear transformations
	 */
	public double predict(int time);
	
}
