package org.brirolor.samplebroker.TariffExpert.TE3.Tools.improvementSchedules;

import java.io.IOException;

/**
 * Parameter {@link #ExpectedFinalTime}
 * is "Fixed": Should not change the parameter after creation(specially after first call to isTimeToImprove)
 * <br/>
 * The schedule is calculated so the time between continuous improvement increases
 * 
 * Parameter {@link #NumberOfImprovements}
 * is "Fixed": Should not change the parameter after creation(specially after first call to isTimeToImprove)
 *
 * Parameter {@link #LogBase}
 * is "Fixed": Should not change the parameter after creation(specially after first call to isTimeToImprove)
 */
public class LogImprovementSchedule implements IImprovementSchedule{

    protected int expectedFinalTime = 1500;
    protected int numberOfImprovements = 62;
    protected int logBase = 2;
    public static final String ExpectedFinalTime = "ExpectedFinalTime";
    public static final String NumberOfImprovements = "NumberOfImprovements";
    public static final String LogBase = "LogBase";
    protected boolean[] isTime;

    
    private void initIsTime() {
    	// Step in log space between marked times. With 256, 16 and base 2 it is 8/16 = 0.5, so
    	// times base^0, base^0.5, base^1 ... are marked.
    	double imagePeriod = logOfBase(logBase, expectedFinalTime)/numberOfImprovements;
    	isTime = new boolean[expectedFinalTime];
    	// Marks floor(base^(i*step)) for i below numberOfImprovements. With 256, 16, 2 this marks
    	// 1, 2, 4, 5, 8, 11, 16, 22, 32, 45, 64, 90, 128, 181. Early values collide, so fewer
    	// distinct times than improvements can result. Time 0 is never marked. The exponent stays
    	// below log(expectedFinalTime), so every index fits the table.
    	for(int i = 0 ; i < numberOfImprovements ; i++){
    		double image = imagePeriod*i;
    		double domain = Math.pow(logBase, image);
    		int index = (int) Math.floor(domain);
    		isTime[index] = true;
    	}
	}
    
    @Override
    public void setParams(String[] ParamsName, Object[] ParamsValue)
    {
    	int size = ParamsName.length < ParamsValue.length ? ParamsName.length : ParamsValue.length;
    	for(int i = 0; i < size; i++)
    		if(ParamsName[i].equals(ExpectedFinalTime))
    			expectedFinalTime = (Integer)ParamsValue[i];
    		else if(ParamsName[i].equals(NumberOfImprovements))
    			numberOfImprovements = (Integer)ParamsValue[i];
    		else if(ParamsName[i].equals(LogBase))
    			logBase = (Integer)ParamsValue[i];
    	// The table is rebuilt on every call so it matches the new parameters.
    	initIsTime();
    }

    @Override
    public boolean isTimeToImprove(int time)
    {
    	// Without a prior setParams call, the table is built from the defaults.
    	if(isTime == null)
    		initIsTime();
        // Times at or past expectedFinalTime never improve, and this also keeps the lookup inside
        // the table.
        if(time >= expectedFinalTime)
        	return false;
        return isTime[time];
    }
    
    /**
     * Logarithm of num in base logBase.
     */
    public double logOfBase(double base, double num) {
        return Math.log(num) / Math.log(base);
    }
    
    public static void main(String[] args) throws IOException
    {
        String[] ParamsName = {ExpectedFinalTime, NumberOfImprovements, LogBase};
        Object[] ParamsValue = {256, 16, 2};
        IImprovementSchedule improvementSchedule = new LogImprovementSchedule();
        improvementSchedule.setParams(ParamsName, ParamsValue);
    }

    
}
