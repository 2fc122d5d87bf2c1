/*
 * Decides at random whether to improve at a given time, and the chance of improving falls as the
 * log of the time nears the log of the expected final time. setParams reads an expected final time
 * and a log base, then recomputes the cached log of the final time that isTimeToImprove divides
 * by. The Random is seeded from the clock at construction, so the sequence of answers differs
 * between runs.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.improvementSchedules;

import java.io.IOException;
import java.util.Random;

/**
 * Parameter {@link #ExpectedFinalTime}
 * is "Fixed": Should not change the parameter after creation(specially after first call to isTimeToImprove)
 *
 * Parameter {@link #LogBase}
 * is "Fixed": Should not change the parameter after creation(specially after first call to isTimeToImprove)
 */
public class ProbabilisticLogImprovementSchedule implements IImprovementSchedule{

    protected int expectedFinalTime = 1500;
    protected int numberOfImprovements;
    protected int logBase = 2;
    public static final String ExpectedFinalTime = "ExpectedFinalTime";
    public static final String LogBase = "LogBase";
    protected Random random;
    /**
     * Evaluated at construction from the defaults (log base 2 of 1500, about 10.55). This works
     * because logBase and expectedFinalTime are declared above and initialized first; setParams
     * has to recompute it.
     */
    protected double logExpectedFinalTime = logOfBase(logBase, expectedFinalTime);
    
    public ProbabilisticLogImprovementSchedule() {
    	random = new Random(System.currentTimeMillis());
    }
    
    @Override
    public void setParams(String[] ParamsName, Object[] ParamsValue)
    {
    	int size = ParamsName.length < ParamsValue.length ? ParamsName.length : ParamsValue.length;
    	for(int i = 0; i < size; i++)
    		if(ParamsName[i].equals(ExpectedFinalTime))
    			expectedFinalTime = (Integer)ParamsValue[i];
    		else if(ParamsName[i].equals(LogBase))
    			logBase = (Integer)ParamsValue[i];
    	logExpectedFinalTime = logOfBase(logBase, expectedFinalTime);
    }

    @Override
    public boolean isTimeToImprove(int time)
    {
    	// The threshold is log(time)/log(expectedFinalTime), and since both logs share one base,
    	// the base cancels out. With final time 256, time 16 gives 4/8 = 0.5, so the answer is
    	// true about half the time. Time 1 gives 0 (nearly always true), and time 0 gives negative
    	// infinity (always true). A time at or past the final time gives at least 1, which
    	// nextDouble, always below 1, never exceeds, so the answer is false.
    	double probabilityThreshold = logOfBase(logBase, time)/logExpectedFinalTime;
    	double value = random.nextDouble();
        return value > probabilityThreshold;
    }
    
    public double logOfBase(double base, double num) {
        return Math.log(num) / Math.log(base);
    }
    
    public static void main(String[] args) throws IOException
    {
        String[] ParamsName = {ExpectedFinalTime, LogBase};
        Object[] ParamsValue = {256, 2};
        IImprovementSchedule improvementSchedule = new ProbabilisticLogImprovementSchedule();
        improvementSchedule.setParams(ParamsName, ParamsValue);
        for(int i = 1 ; i < 256 ; i++){
        	System.out.println(i+" "+improvementSchedule.isTimeToImprove(i));
        }
    }

    
}
