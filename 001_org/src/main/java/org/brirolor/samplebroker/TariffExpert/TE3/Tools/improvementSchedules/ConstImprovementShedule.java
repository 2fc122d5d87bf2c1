/*
 * Signals an improvement at every time that is an exact multiple of a fixed period. The period is
 * 24 unless setParams supplies another Integer under the name "Period". setParams changes only the
 * period and ignores unknown names, so it can be called at any time.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.improvementSchedules;

import java.io.IOException;

/**
 * Parameter {@link #Period}
 * determines the number of iterations between each improvement
 */
public class ConstImprovementShedule implements IImprovementSchedule{

    protected int period = 24;
    
    public static final String Period = "Period";

    @Override
    public void setParams(String[] ParamsName, Object[] ParamsValue)
    {
    	// Only pairs present in both arrays are read; extra names or values are ignored.
    	int size = ParamsName.length < ParamsValue.length ? ParamsName.length : ParamsValue.length;
        for(int i = 0; i < size; i++)
            if(ParamsName[i].equals(Period))
                period = (Integer)ParamsValue[i];
    }

    @Override
    public boolean isTimeToImprove(int time)
    {
        // With period 24, times 0, 24 and 48 return true and time 25 returns false.
        return time%period == 0;
    }

    public static void main(String[] args) throws IOException
    {
        String[] ParamsName = {Period};
        Object[] ParamsValue = {24};
        IImprovementSchedule improvementSchedule = new ConstImprovementShedule();
        improvementSchedule.setParams(ParamsName, ParamsValue);
    }

    
}
