/*
 * Builds a schedule by reflection from a fully qualified class name and configures it with the
 * given parameters. The static fields hold the class names of the two shown schedules, for passing
 * as scheduleName. The main method builds the constant schedule and prints its values for times 1
 * to 255.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.probabilitySchedules;

import java.io.IOException;

public class SimpleProbabilityScheduleFactory extends ProbabilityScheduleFactory {

	public static String ConstProbabilityShedule = ConstProbabilityShedule.class.getName();
	public static String ExpProbabilityShedule = ExpProbabilityShedule.class.getName();
	
	/**
	 * Creates the schedule class by name; falls back to a constant schedule if it cannot be created.
	 */
	@Override
	public IProbabilitySchedule getProbabilitySchedule(String scheduleName, String[] scheduleParamsName, Object[] scheduleParamsValue){
		IProbabilitySchedule probabilitySchedule;
		try{
			Class<?> classs = Class.forName(scheduleName);
			probabilitySchedule = (IProbabilitySchedule) classs.newInstance();
			System.out.println("ProbabilitySchedule Instace created");
		} catch (Exception e){
			probabilitySchedule = new ConstProbabilityShedule();
		}
		probabilitySchedule.setParams(scheduleParamsName,scheduleParamsValue);
		System.out.println("ImprovementSchedule params seted");
		return probabilitySchedule;
	}
	
	public static void main(String[] args) throws IOException  {
		// None of these names is InitialProbability, so the constant schedule keeps 0.8.
		String[] paramsName = {"Period", "ExpectedFinalTime", "NumberOfImprovements", "LogBase"};
		Object[] paramsValue = {24, 256, 16, 2};
		
		ProbabilityScheduleFactory factory = new SimpleProbabilityScheduleFactory();
		IProbabilitySchedule probabilitySchedule = factory.getProbabilitySchedule(ConstProbabilityShedule, paramsName, paramsValue);
		probabilitySchedule.setParams(paramsName, paramsValue);
		
		for (int i=1; i<256; i++){
			System.out.println(i + " " + probabilitySchedule.getProbability(i));
		}		
	}	
}
