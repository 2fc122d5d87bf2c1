/*
 * Records one customer's consumption per timestep in parallel fixed-size arrays, with 336
 * bootstrap slots first and 1440 simulation slots after them. Each slot keeps the per-subscriber
 * (normalized) consumption, the total, the tariff id and the subscriber count. storeBootstrap
 * fills from slot 0, and store writes at pTime with a zero offset, so both share one index space
 * and a time below 336 lands on a bootstrap slot. The getters return either the backing arrays
 * themselves or copies of the bootstrap or simulation range.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.Arrays;

public class CustomerConsumptionHistory {
    /**
     * The arrays are sized horizon plus bootstrap, 1440 + 336 = 1776 slots.
     */
    private final int mHorizon = 1440;
    private final int mBootstrapLength = 336;
    private final int mIntialTimestep = 0;
    /**
     * Sentinel tariff ids that mark an unsubscribed slot or a bootstrap slot.
     */
    private final int NOT_SUBSCRIBED = -9999;
    private final int BOOTSTRAP = -9998;

    private double[] mNormalizedConsumptions;
    private double[] mAggregatedConsumptions;
    private long[] mTariffsID;
    private int[] mNbSubscribers;
    private long mCustomerId;
    private int mPrevTariffID;
    private int mPrevTimestep;

    public CustomerConsumptionHistory(long pCustomerId) {
        mCustomerId = pCustomerId;
        mNormalizedConsumptions = new double[mHorizon + mBootstrapLength];
        mAggregatedConsumptions = new double[mHorizon + mBootstrapLength];
        mTariffsID = new long[mHorizon + mBootstrapLength];
        mNbSubscribers = new int[mHorizon + mBootstrapLength];

        // mAggregatedConsumptions is not filled here and keeps Java's default of 0.0.
        Arrays.fill(mNormalizedConsumptions, 0.); // not subscribed
        Arrays.fill(mTariffsID, NOT_SUBSCRIBED);  // not subscribed
        Arrays.fill(mNbSubscribers, 0);           // not subscribed
        mPrevTariffID = NOT_SUBSCRIBED;
        mPrevTimestep = 0;
    }

    /**
     * Divides each value by nbPopulation to get the normalized value, e.g. 500 with a population
     * of 100 stores 5.0. A population of 0 yields infinity or NaN, and a series longer than 1776
     * throws.
     */
    public void storeBootstrap(double[] pConsmumptions, int nbPopulation) {
        for (int ts = 0; ts < pConsmumptions.length; ts++) {
            mNormalizedConsumptions[ts] = pConsmumptions[ts] / nbPopulation;
            mAggregatedConsumptions[ts] = pConsmumptions[ts];
            mTariffsID[ts] = BOOTSTRAP;  // bootstrap value
            mNbSubscribers[ts] = nbPopulation;
        }
    }

    /**
     * Derives the total by multiplying by nbPopulation, e.g. 2.5 × 40 = 100. pTime must be below
     * 1776.
     */
    public void store(int pTime, double pNormalizedConsumption, long pTariffId, int nbPopulation) {
        int ts = pTime - mIntialTimestep;
        mNormalizedConsumptions[ts] = pNormalizedConsumption;
        mAggregatedConsumptions[ts] = pNormalizedConsumption * nbPopulation;
        mTariffsID[ts] = pTariffId;
        mNbSubscribers[ts] = nbPopulation;
    }


    /**
     * Returns the live array, so the caller's writes change this history.
     */
    public double[] getNotmalizedConsumption() {
        return mNormalizedConsumptions;
    }

    public double[] getAggregatedConsumption() {
        return mAggregatedConsumptions;
    }

    /**
     * Copies slots 336 to 1775, the simulation range.
     */
    public double[] getSimulationNotmalizedConsumption() {
        return Arrays.copyOfRange(mNormalizedConsumptions, mBootstrapLength, mHorizon + mBootstrapLength);
    }

    public double[] getSimulationAggregatedConsumption() {
        return Arrays.copyOfRange(mAggregatedConsumptions, mBootstrapLength, mHorizon + mBootstrapLength);
    }

    public double[] getBootstrapNotmalizedConsumption() {
        return Arrays.copyOfRange(mNormalizedConsumptions, 0, mBootstrapLength);
    }

    public double[] getBootstrapAggregatedConsumption() {
        return Arrays.copyOfRange(mAggregatedConsumptions, 0, mBootstrapLength);
    }

    public long[] getTariffsID() {
        return mTariffsID;
    }

    public int[] getNbSubscribers() {
        return mNbSubscribers;
    }

    /**
     * Bootstrap slots also count as subscribed, since only the NOT_SUBSCRIBED sentinel means
     * unsubscribed.
     */
    public Boolean isSubscribed(int pTime) {
        return mTariffsID[pTime] != NOT_SUBSCRIBED;
    }

    @Override
    public String toString() {
        // Prints normalized values, tariff ids and counts, but not the aggregated totals.
        return "CustomerConsumptionHistory: customer=" + mCustomerId + "\n" +
                "    mNormalizedConsumptions=" + Arrays.toString(mNormalizedConsumptions) + "\n" +
                "    mTariffsID=" + Arrays.toString(mTariffsID)+ "\n" +
                "    mNbSubscribers=" + Arrays.toString(mNbSubscribers) + "\n";
    }
}
