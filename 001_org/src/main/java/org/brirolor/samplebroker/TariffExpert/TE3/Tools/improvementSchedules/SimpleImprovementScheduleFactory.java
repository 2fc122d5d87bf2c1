/*
 * Creates an improvement schedule by reflection from a fully qualified class name, then hands it
 * the full parameter arrays. Each schedule's setParams picks out only the names it recognizes, so
 * one shared name/value list can configure any of the three schedules. Any failure while loading
 * or instantiating the class falls back to a constant schedule.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.improvementSchedules;

import java.io.IOException;

public class SimpleImprovementScheduleFactory extends ImprovementScheduleFactory {
	
	public static String ConstImprovementShedule = ConstImprovementShedule.class.getName();
	public static String LogImprovementSchedule = LogImprovementSchedule.class.getName();
	public static String ProbabilisticLogImprovementSchedule = ProbabilisticLogImprovementSchedule.class.getName();
	
    @Override
    public IImprovementSchedule getImprovementSchedule(String name, String[] paramsName, Object[] paramsValue) {
        
        IImprovementSchedule improvementSchedule;
        try {
            Class<?> classs = Class.forName(name);
            // newInstance needs an accessible no-argument constructor. The cast throws if the
            // class does not implement IImprovementSchedule, and the catch below handles that as
            // well.
            improvementSchedule = (IImprovementSchedule) classs.newInstance();
            System.out.println("ImprovementSchedule Instace created");
        } catch (Exception e) {
            improvementSchedule = new ConstImprovementShedule();
        }
        improvementSchedule.setParams(paramsName, paramsValue);
        System.out.println("ImprovementSchedule params seted");
        return improvementSchedule;
    }
    
    public static void main(String[] args) throws IOException
    {
        String[] ParamsName = {"Period", "ExpectedFinalTime", "NumberOfImprovements", "LogBase"};
        Object[] ParamsValue = {24, 256, 16, 2};
        ImprovementScheduleFactory factory = new SimpleImprovementScheduleFactory();
        // Here ConstImprovementShedule names the static String field, not the class, so the
        // factory receives the fully qualified class name.
        IImprovementSchedule improvementSchedule = factory.getImprovementSchedule(ConstImprovementShedule, ParamsName, ParamsValue);
        improvementSchedule.setParams(ParamsName, ParamsValue);
        for(int i = 1 ; i < 256 ; i++){
        	System.out.println(i+" "+improvementSchedule.isTimeToImprove(i));
        }
    }
}
