/*
 * Abstract factory building an improvement schedule from a name and parameter name/value arrays.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.improvementSchedules;

public abstract class ImprovementScheduleFactory {
    
    public abstract IImprovementSchedule getImprovementSchedule(String name, String[] paramsName, Object[] paramsValue);
}
