/*
 * Abstract creator that returns a configured schedule from a schedule name and parameter arrays.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.probabilitySchedules;

public abstract class ProbabilityScheduleFactory {
	public abstract IProbabilitySchedule getProbabilitySchedule(String scheduleName, String[] scheduleParamsName, Object[] scheduleParamsValue);
}
