/*
 * Keeps one customer's per-timestep consumption record in four parallel arrays of 1776 slots: 1440
 * simulation slots after 336 bootstrap slots. storeBootstrap fills the leading slots and marks
 * them with the bootstrap code. store then writes single slots, and because the initial offset is
 * zero, time is used directly as the index. Getters either return the live arrays or copy out the
 * bootstrap or simulation range.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.Arrays;

public class CustomerConsumptionHystory
{
  private final int mHorizon = 1440;
  private final int mBootstrapLength = 336; // TODO Automatically set based on bootstrap
  private final int mIntialTimestep = 0; // TODO Automatically set based on bootstrap

  /**
   * Sentinel tariff codes stored in the long tariff array; every slot starts as not subscribed
   * until a bootstrap or store write replaces it.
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

  public CustomerConsumptionHystory(long pCustomerId)
  {
    mCustomerId = pCustomerId;
    mNormalizedConsumptions = new double[mHorizon + mBootstrapLength];
    mAggregatedConsumptions = new double[mHorizon + mBootstrapLength];
    mTariffsID = new long[mHorizon + mBootstrapLength];
    mNbSubscribers = new int[mHorizon + mBootstrapLength];

    Arrays.fill(mNormalizedConsumptions, 0.0);
    Arrays.fill(mTariffsID, NOT_SUBSCRIBED);
    Arrays.fill(mNbSubscribers, 0);
    mPrevTariffID = NOT_SUBSCRIBED;
    mPrevTimestep = 0;
  }

  /**
   * Takes whole-population totals and derives the per-customer value, e.g. 500.0 over 50 customers
   * gives 10.0; a zero population yields Infinity or NaN, and more than 1776 values throws.
   */
  public void storeBootstrap(double[] pConsmumptions, int nbPopulation)
  {
    for (int ts = 0; ts < pConsmumptions.length; ++ts) {
      mNormalizedConsumptions[ts] = pConsmumptions[ts] / nbPopulation;
      mAggregatedConsumptions[ts] = pConsmumptions[ts];
      mTariffsID[ts] = BOOTSTRAP;
      mNbSubscribers[ts] = nbPopulation;
    }
  }

  /**
   * Works the other way round from storeBootstrap, e.g. 2.5 with 40 subscribers stores 100.0; a
   * time outside 0 to 1775 throws ArrayIndexOutOfBoundsException.
   */
  public void store(int pTime, double pNormalizedConsumption, long pTariffId, int nbPopulation)
  {
    int ts = (int) pTime - mIntialTimestep;
    mNormalizedConsumptions[ts] = pNormalizedConsumption;
    mAggregatedConsumptions[ts] = pNormalizedConsumption * nbPopulation;
    mTariffsID[ts] = pTariffId;
    mNbSubscribers[ts] = nbPopulation;
  }

  /**
   * Returns the backing array itself, so caller writes change this history; the range getters
   * return copies.
   */
  public double[] getNotmalizedConsumption()
  {
    return mNormalizedConsumptions;
  }
  public double[] getAggregatedConsumption()
  {
    return mAggregatedConsumptions;
  }

  public double[] getSimulationNotmalizedConsumption()
  {
    return Arrays.copyOfRange(mNormalizedConsumptions, mBootstrapLength, mHorizon + mBootstrapLength);
  }
  public double[] getSimulationAggregatedConsumption()
  {
    return Arrays.copyOfRange(mAggregatedConsumptions, mBootstrapLength, mHorizon + mBootstrapLength);
  }

  public double[] getBootstrapNotmalizedConsumption()
  {
    return Arrays.copyOfRange(mNormalizedConsumptions, 0, mBootstrapLength);
  }
  public double[] getBootstrapAggregatedConsumption()
  {
    return Arrays.copyOfRange(mAggregatedConsumptions, 0, mBootstrapLength);
  }

  public long[] getTariffsID()
  {
    return mTariffsID;
  }

  public int[] getNbSubscribers()
  {
    return mNbSubscribers;
  }

  /**
   * Bootstrap slots hold the bootstrap code, so they count as subscribed.
   */
  public Boolean isSubscribed( int pTime ) {
    return mTariffsID[pTime] != -9999;
  }

  @Override
  public String toString()
  {
     return "CustomerConsumptionHystory: customer=" + mCustomerId + "\n" +
       "    mNormalizedConsumptions=" + Arrays.toString(mNormalizedConsumptions) + "\n" +
       "    mTariffsID=" + Arrays.toString(mTariffsID) + "\n" +
       "    mNbSubscribers=" + Arrays.toString(mNbSubscribers) + "\n";
  }
}
