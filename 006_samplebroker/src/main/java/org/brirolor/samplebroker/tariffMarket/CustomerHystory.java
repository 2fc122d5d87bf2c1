/*
 * Keeps one customer's per-timestep record in arrays sized once at 3336 slots (3000 horizon plus
 * 336 bootstrap): normalized and aggregated consumption, the tariff ID in use, and two subscriber
 * counts. storeBootstrap fills the leading slots and store writes later ones. signup and widraw
 * keep a separate running count that carries forward to the array's end. The bootstrap-average
 * getter always reads two week-long blocks from slots 0 to 335.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class CustomerHystory
{
    private static Logger debugLog = Logger.getLogger("debugLogger");
    private int mHorizon = 3000;
    private int mBootstrapLength = 336;
    private int mIntialTimestep = 0;
    /**
     * Sentinels in mTariffsID: NOT_SUBSCRIBED marks an empty slot, BOOTSTRAP one filled by
     * storeBootstrap, so isSubscribed counts bootstrap slots as subscribed.
     */
    private final int NOT_SUBSCRIBED = -9999;
    private final int BOOTSTRAP = -9998;
    private int mStartWeekDay = 0; // 0=sun, 1=mon,...,6=sat
    private int mStartDayHour = 0;
    private int mStartTimeStep = 0;
        
    private double[] mNormalizedConsumptions;
    private double[] mAggregatedConsumptions;
    private long[] mTariffsID; // store tariff ID for each timestep
    /**
     * Written by store and storeBootstrap; mNbSubscribers_v2 is instead changed by signup and
     * widraw, and also seeded by storeBootstrap.
     */
    private int[] mNbSubscribers; //store the number of subscribers for each timestep
    private int[] mNbSubscribers_v2;
    private long mCustomerId; 
    private int mPrevTariffID;
    private int mPrevTimestep; //store the last timestep the user used a tariff
    
    public CustomerHystory (long pCustomerId, int pStartDay, int pStartHour, int pStartTimeStep)
    {
        mCustomerId = pCustomerId;
        mStartWeekDay = pStartDay;
        mStartDayHour = pStartHour;
        mStartTimeStep = pStartTimeStep;
            
        mNormalizedConsumptions = new double[mHorizon + mBootstrapLength];
        mAggregatedConsumptions = new double[mHorizon + mBootstrapLength];;
        mTariffsID = new long[mHorizon + mBootstrapLength];
        mNbSubscribers = new int[mHorizon + mBootstrapLength];
        
        mNbSubscribers_v2 = new int[mHorizon + mBootstrapLength];
        
        Arrays.fill(mNormalizedConsumptions, 0);
        Arrays.fill(mTariffsID, NOT_SUBSCRIBED);
        Arrays.fill(mNbSubscribers, 0);
        Arrays.fill(mNbSubscribers_v2, 0);
        
        mPrevTariffID = NOT_SUBSCRIBED;
        mPrevTimestep = 0;
    }

    public void storeBootstrap (double[] pConsmumptions, int nbPopulation)
    {
        // The input length becomes the bootstrap length, moving where the simulation getters start
        // copying; a zero nbPopulation makes the normalized values infinite or NaN.
        mBootstrapLength = pConsmumptions.length;
        for (int ts = 0; ts < pConsmumptions.length; ts++)
        {
            mNormalizedConsumptions[ts] = pConsmumptions[ts]/nbPopulation;
            mAggregatedConsumptions[ts] = pConsmumptions[ts];
            mTariffsID[ts] = BOOTSTRAP;
            mNbSubscribers[ts] = nbPopulation;
            mNbSubscribers_v2[ts] = nbPopulation;
        }

    }
    
    public void store (int pTime, double pNormalizedConsumption, long pTariffId, int nbPopulation)
    {
        // mIntialTimestep stays 0, so pTime is the array index; the aggregate is the normalized
        // value times the population.
        int ts = (pTime - mIntialTimestep);
        mNormalizedConsumptions[ts] = pNormalizedConsumption;
        mAggregatedConsumptions[ts] = pNormalizedConsumption * nbPopulation;
        mTariffsID[ts] = pTariffId;
        mNbSubscribers[ts] = nbPopulation;
    }
    
    public void signup (int pTime, int nbPopulation, int max_population)
    {
        // Adds the new subscribers capped at max_population, then copies the result to every later
        // slot so it holds until the next change. Example: count 5, signup of 3 with max 7 gives 7
        // from pTime to the end.
        mNbSubscribers_v2[pTime] = Math.min(max_population, mNbSubscribers_v2[pTime] + nbPopulation);
        Arrays.fill(mNbSubscribers_v2, pTime, mNbSubscribers_v2.length, mNbSubscribers_v2[pTime]);
    }
    public void widraw (int pTime, int nbPopulation)
    {
        // Same forward fill with a floor of 0: a count of 5 with 8 withdrawn becomes 0 from pTime
        // on.
        mNbSubscribers_v2[pTime] = Math.max(0, mNbSubscribers_v2[pTime] - nbPopulation);
        Arrays.fill(mNbSubscribers_v2, pTime, mNbSubscribers_v2.length, mNbSubscribers_v2[pTime]);
    }
    
    
    public double[] getNotmalizedConsumption()
    {
        // Returns the backing array itself, so writes by callers change this history.
        return mNormalizedConsumptions;
    }
    
    public double getNotmalizedConsumption(int pTime)
    {
        return mNormalizedConsumptions[pTime];
    }
    
    public double[] getAggregatedConsumption()
    {
        return mAggregatedConsumptions;
    }
    
    public double[] getSimulationNotmalizedConsumption()
    {
        // If storeBootstrap set a length above 336, the range end passes the array length and
        // copyOfRange pads the tail with zeros.
        return Arrays.copyOfRange(mNormalizedConsumptions, mBootstrapLength, mHorizon+mBootstrapLength);
    }
    
    public double getSimulationNotmalizedConsumption(int pTime)
    {
        int ts = (pTime - mIntialTimestep);
        return mNormalizedConsumptions[ts];
    }
    
    public double[] getSimulationAggregatedConsumption()
    {
        return Arrays.copyOfRange(mAggregatedConsumptions, mBootstrapLength, mHorizon+mBootstrapLength);
    }
    
    public double getSimulationAggregatedConsumption(int pTime)
    {
        int ts = (pTime - mIntialTimestep);
        return mAggregatedConsumptions[ts];
    }
    
    public double[] getBootstrapNotmalizedConsumption()
    {
        return Arrays.copyOfRange(mNormalizedConsumptions, 0, mBootstrapLength);
    }
    
    public double[] getBootstrapAggregatedConsumption()
    {
        return Arrays.copyOfRange(mAggregatedConsumptions, 0, mBootstrapLength);
    }
    
    public double getAvgBootstrapNotmalizedConsumption(int pWeekDay, int pDayHour)
    {
        // Weekday and hour wrap to a slot in 0..167, then the two bootstrap weeks are averaged.
        // Example: weekday 8, hour 25 gives time 25, averaging slots 25 and 193; negative input
        // gives a negative time and returns 0.
        int day = pWeekDay % 7;
        int hour = pDayHour % 24;
        int time = day*24 + hour;
        
        if(time <=mHorizon && time>=0)
            return 0.5 * (mNormalizedConsumptions[time] + mNormalizedConsumptions[168 + time]);
        else
            return 0;
    }
    
    
    public long[] getTariffsID()
    {
        return mTariffsID;
    }
    
	public int[] getNbSubscribers()
	{
        return mNbSubscribers;
    }
	public int getNbSubscribers(int pTime)
	{
        int ts = (pTime - mIntialTimestep);
        return mNbSubscribers[ts];
    }
	public int getNbSubscribers_v2(int pTime)
	{
        int ts = (pTime - mIntialTimestep);
        return mNbSubscribers_v2[ts];
    }
    public Boolean isSubscribed (int pTime)
    {
    	return mTariffsID[pTime] != NOT_SUBSCRIBED;
    }
    
    public Boolean isSubscribed_v2 (int pTime)
    {
    	return mNbSubscribers_v2[pTime] != 0;
    }
    
    
    public String toString()
    { 	
        return ("CustomerConsumptionHystory: customer=" + mCustomerId + "\n")
               + ("    mNormalizedConsumptions=") + Arrays.toString(mNormalizedConsumptions) + "\n"
               + ("    mTariffsID=") + Arrays.toString(mTariffsID) + "\n"
               + ("    mNbSubscribers=") + Arrays.toString(mNbSubscribers) + "\n";
    }
}
