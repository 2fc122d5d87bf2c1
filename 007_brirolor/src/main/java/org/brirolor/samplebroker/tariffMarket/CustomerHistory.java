/*
 * Keeps one customer's consumption history in parallel arrays: a bootstrap region first, then 3000
 * simulation slots. Each slot holds the per-subscriber and total consumption, the tariff id and
 * the subscriber count. A second subscriber count is kept as a running total: signup and widraw
 * change it at a time and carry the result forward to the end of the array. storeBootstrap resets
 * the bootstrap length to the length of its series, which moves the split used by the range
 * getters. store and the per-time getters index by pTime with a zero offset.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomerHistory {
	private static Logger debugLog = LogManager.getLogger("debugLogger");
    /**
     * The arrays are sized 3000 + 336 = 3336 at construction, and later changes to
     * mBootstrapLength do not resize them.
     */
    private int mHorizon = 3000;
    private int mBootstrapLength = 336;
    private int mIntialTimestep = 0;
    private final int NOT_SUBSCRIBED = -9999;
    private final int BOOTSTRAP = -9998;
    private int mStartWeekDay = 0;
    private int mStartDayHour = 0;
    private int mStartTimeStep = 0;

    private double[] mNormalizedConsumptions;
    private double[] mAggregatedConsumptions;
    private long[] mTariffsID;
    private int[] mNbSubscribers;
    private int[] mNbSubscribers_v2;
    private long mCustomerId;
    private int mPrevTariffID;
    private int mPrevTimestep;

    public CustomerHistory(long pCustomerId, int pStartDay, int pStartHour, int pStartTimeStep) {
        mCustomerId = pCustomerId;
        mStartWeekDay = pStartDay;
        mStartDayHour = pStartHour;
        mStartTimeStep = pStartTimeStep;
        mNormalizedConsumptions = new double[mHorizon + mBootstrapLength];
        mAggregatedConsumptions = new double[mHorizon + mBootstrapLength];
        mTariffsID = new long[mHorizon + mBootstrapLength];
        mNbSubscribers = new int[mHorizon + mBootstrapLength];
        mNbSubscribers_v2 = new int[mHorizon + mBootstrapLength];

        Arrays.fill(mNormalizedConsumptions, 0.); // not subscribed
        Arrays.fill(mTariffsID, NOT_SUBSCRIBED);  // not subscribed
        Arrays.fill(mNbSubscribers, 0);           // not subscribed
        Arrays.fill(mNbSubscribers_v2, 0);        // not subscribed
        mPrevTariffID = NOT_SUBSCRIBED;
        mPrevTimestep = 0;
    }

    public void storeBootstrap(double[] pConsmumptions, int nbPopulation) {
    	// Moves the split, e.g. a 168-slot series makes the simulation copies run from 168 to
    	// 3168. A series longer than 336 pushes the copy end past 3336, and copyOfRange pads those
    	// extra slots with zeros.
    	mBootstrapLength = pConsmumptions.length;
        for (int ts = 0; ts < pConsmumptions.length; ts++) {
            // A population of 0 yields infinity or NaN here.
            mNormalizedConsumptions[ts] = pConsmumptions[ts] / nbPopulation;
            mAggregatedConsumptions[ts] = pConsmumptions[ts];
            mTariffsID[ts] = BOOTSTRAP;  // bootstrap value
            mNbSubscribers[ts] = nbPopulation;
            // Only the bootstrap slots of the running count are seeded; later slots stay 0 until
            // signup or widraw carries a value into them.
            mNbSubscribers_v2[ts] = nbPopulation;
        }
    }

    public void store(int pTime, double pNormalizedConsumption, long pTariffId, int nbPopulation) {
        int ts = pTime - mIntialTimestep;
        mNormalizedConsumptions[ts] = pNormalizedConsumption;
        mAggregatedConsumptions[ts] = pNormalizedConsumption * nbPopulation;
        mTariffsID[ts] = pTariffId;
        mNbSubscribers[ts] = nbPopulation;
    }

    /**
     * Adds to the count at pTime, capped at max_population, then copies it to every later slot,
     * e.g. count 10, add 5, cap 12 gives 12 from pTime onward. An event at an earlier time
     * overwrites the slots set by later events, so events must arrive in time order.
     */
    public void signup(int pTime, int nbPopulation, int max_population) {
        mNbSubscribers_v2[pTime] = Math.min(max_population, mNbSubscribers_v2[pTime] + nbPopulation);
        Arrays.fill(mNbSubscribers_v2, pTime, mNbSubscribers_v2.length, mNbSubscribers_v2[pTime]);
    }

    /**
     * Subtracts without going below 0 and carries the result forward like signup, e.g. 3 minus 5
     * gives 0 from pTime on.
     */
    public void widraw(int pTime, int nbPopulation) {
        mNbSubscribers_v2[pTime] = Math.max(0, mNbSubscribers_v2[pTime] - nbPopulation);
        Arrays.fill(mNbSubscribers_v2, pTime, mNbSubscribers_v2.length, mNbSubscribers_v2[pTime]);
    }

    public double[] getNotmalizedConsumption() {
        return mNormalizedConsumptions;
    }
    
    /**
     * Reads by raw index, while the int overload of getSimulationNotmalizedConsumption subtracts
     * mIntialTimestep. With the offset at 0, both read the same slot.
     */
    public double getNotmalizedConsumption(int pTime) {
        return mNormalizedConsumptions[pTime];
    }

    public double[] getAggregatedConsumption() {
        return mAggregatedConsumptions;
    }

    public double[] getSimulationNotmalizedConsumption() {
        return Arrays.copyOfRange(mNormalizedConsumptions, mBootstrapLength, mHorizon + mBootstrapLength);
    }

    public double getSimulationNotmalizedConsumption(int pTime) {
        int ts = pTime - mIntialTimestep;
        return mNormalizedConsumptions[ts];
    }
    
    public double[] getSimulationAggregatedConsumption() {
        return Arrays.copyOfRange(mAggregatedConsumptions, mBootstrapLength, mHorizon + mBootstrapLength);
    }

    public double getSimulationAggregatedConsumption(int pTime) {
        int ts = pTime - mIntialTimestep;
        return mAggregatedConsumptions[ts];
    }
    
    public double[] getBootstrapNotmalizedConsumption() {
        return Arrays.copyOfRange(mNormalizedConsumptions, 0, mBootstrapLength);
    }

    public double[] getBootstrapAggregatedConsumption() {
        return Arrays.copyOfRange(mAggregatedConsumptions, 0, mBootstrapLength);
    }

    // average of the same weekday/hour over the two bootstrap weeks
    public double getAvgBootstrapNotmalizedConsumption(int pWeekDay, int pDayHour) {    	
    	// Weekday and hour wrap separately, e.g. day 9 hour 26 becomes day 2 hour 2, slot 50,
    	// which is averaged with slot 218 one week later.
    	int day = pWeekDay % 7;
    	int hour = pDayHour % 24;
    	int time = day * 24 + hour;
    	
    	// Java's % keeps the sign, so a negative weekday or hour can make time negative, and then
    	// 0 is returned.
    	if(time > mHorizon || time < 0) {
    		return 0.;
    	}
    	else {
    		return 0.5 * (mNormalizedConsumptions[time] + mNormalizedConsumptions[1*7*24 + time]);
    	}
    }
    
    public long[] getTariffsID() {
        return mTariffsID;
    }

    public int[] getNbSubscribers() {
        return mNbSubscribers;
    }

    public int getNbSubscribers(int pTime) {
        int ts = pTime - mIntialTimestep;
        return mNbSubscribers[ts];
    }

    /**
     * This is the signup/widraw running count, which can differ from the count that store writes.
     */
    public int getNbSubscribers_v2(int pTime) {
        int ts = pTime - mIntialTimestep;
        return mNbSubscribers_v2[ts];
    }

    public Boolean isSubscribed(int pTime) {
        return mTariffsID[pTime] != NOT_SUBSCRIBED; 
    }

    /**
     * Counts as subscribed whenever the running count is nonzero, whatever tariff id is stored.
     */
    public Boolean isSubscribed_v2(int pTime) {
		// using signup/widraw events
        return mNbSubscribers_v2[pTime] != 0; 
    }

    @Override
    public String toString() {
        return "CustomerConsumptionHistory: customer=" + mCustomerId + "\n" +
                "    mNormalizedConsumptions=" + Arrays.toString(mNormalizedConsumptions) + "\n" +
                "    mTariffsID=" + Arrays.toString(mTariffsID)+ "\n" +
                "    mNbSubscribers=" + Arrays.toString(mNbSubscribers) + "\n";
    }
}
