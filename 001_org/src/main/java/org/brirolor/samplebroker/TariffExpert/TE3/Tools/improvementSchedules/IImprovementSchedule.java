package org.brirolor.samplebroker.TariffExpert.TE3.Tools.improvementSchedules;

/**
 * Interface to be implemented by improvement schedules
 */
public interface IImprovementSchedule {

    /**
     * Sets the parameters of the schedule
     * @param ParamsName
     *          name of the parameters
     * @param ParamsValue
     *          corresponding values of the parameters
     */
    public void setParams(String[] ParamsName, Object[] ParamsValue);
    
    /**
     * Checks if since the begining it is time to improve
     * @param time
     *          number of calls to isTimeToImprove
     * @return if it is time to improve
     */
    public boolean isTimeToImprove(int time);
}
