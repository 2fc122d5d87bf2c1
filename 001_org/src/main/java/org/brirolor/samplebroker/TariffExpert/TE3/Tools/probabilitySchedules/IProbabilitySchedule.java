/*
 * Contract shared by the schedules: configure them with parallel name and value arrays, then query
 * by time or by previous probability.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.probabilitySchedules;

/**
 * Interface for probability schedule
 *
 */
public interface IProbabilitySchedule {
	
	void setParams(String[] ParamsName, Object[] ParamsValue);
	
	double getProbability (int Time);

	double getProbability (double Probability);
	
}
