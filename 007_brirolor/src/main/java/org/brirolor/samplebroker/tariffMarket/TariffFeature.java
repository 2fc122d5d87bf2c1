/*
 * Holds a tariff id and rank plus an ordered list of per-time-step mean and standard deviation
 * entries. addTimeStepData appends entries. Each getter turns the list into an array on its first
 * call and caches it, so entries added after that call are missing from that cached array.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.ArrayList;

public class TariffFeature {
    private int mTariffId = -1;
    private int mRank = -1;
    private ArrayList<TimeStepFeature> mTimeStepData = new ArrayList<TimeStepFeature>();
    private int[] mTimeSteps = null;
    private double[] mMean = null;
    private double[] mSd = null;


    public TariffFeature(int pTariffId, int pRank){
        mTariffId = pTariffId;
        mRank = pRank;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TariffFeature)) return false;

        TariffFeature that = (TariffFeature) o;

        // Identity is the id and rank pair; time step data is ignored.
        if (mRank != that.mRank) return false;
        if (mTariffId != that.mTariffId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mTariffId;
        result = 31 * result + mRank;
        return result;
    }

    /**
     * Gives the same value as hashCode: tId 3 and rank 2 give 95 either way.
     */
    public static int computeHashCode(int tId, int rank) {
        return tId * 31 + rank;
    }

    public void addTimeStepData(int pTime, double pMean, double pSd){
        mTimeStepData.add(new TimeStepFeature(pTime, pMean, pSd));
    }

    public int getTariffId() { return mTariffId; }

    public int getRank() { return mRank; }

    public int[] getTimeSteps() {
        // Built once; the three arrays share the index order of mTimeStepData.
        if (mTimeSteps == null) {
            mTimeSteps = new int[mTimeStepData.size()];
            for (int i = 0; i < mTimeStepData.size(); i++) {
                mTimeSteps[i] = mTimeStepData.get(i).timeStep;
            }
        }
        return mTimeSteps;
    }

    public double[] getMean() {
        if (mMean == null) {
            mMean = new double[mTimeStepData.size()];
            for (int i = 0; i < mTimeStepData.size(); i++) {
                mMean[i] = mTimeStepData.get(i).mean;
            }
        }
        return mMean;
    }

    public double[] getSd() {
        if (mSd == null) {
            mSd = new double[mTimeStepData.size()];
            for (int i = 0; i < mTimeStepData.size(); i++) {
                mSd[i] = mTimeStepData.get(i).sd;
            }
        }
        return mSd;
    }

    @Override
    public String toString() {
        // Arrays print through Object.toString as type and identity hash, and as null before their
        // getters have run.
        return "TariffFeature{" +
                "mTariffId=" + mTariffId +
                ", mRank=" + mRank +
                ", mTimeStepData=" + mTimeStepData +
                ", mTimeSteps=" + mTimeSteps +
                ", mMean=" + mMean +
                ", mSd=" + mSd +
                '}';
    }
}
