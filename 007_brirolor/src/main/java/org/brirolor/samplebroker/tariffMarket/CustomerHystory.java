/*
 * Keeps one customer's per-timestep consumption record over a 3000-step horizon plus a bootstrap
 * block, with a second subscriber count driven by signup and withdrawal events. storeBootstrap
 * fills the leading slots and resets the bootstrap length from its input. store, signup and widraw
 * then write by time, used directly as the index because the initial offset is zero. The slice
 * getters read that length, so they depend on storeBootstrap having run.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomerHystory
{

  private static Logger debugLog = LogManager.getLogger("debugLogger");

  private int mHorizon = 3000;
  private int mBootstrapLength = 336; // TODO Automatically set based on bootstrap
  private int mIntialTimestep = 0; // TODO Automatically set based on bootstrap

  private final int NOT_SUBSCRIBED = -9999;
  private final int BOOTSTRAP = -9998;

  private int mStartWeekDay = 0;
  private int mStartDayHour = 0;
  private int mStartTimeStep = 0;

  private double[] mNormalizedConsumptions;
  private double[] mAggregatedConsumptions;
  private long[] mTariffsID;
  private int[] mNbSubscribers;
  /**
   * Changes only through signup and widraw, each of which carries its new value forward to all
   * later slots, whereas store overwrites mNbSubscribers one slot at a time.
   */
  private int[] mNbSubscribers_v2;


  private long mCustomerId;
  private int mPrevTariffID;
  private int mPrevTimestep;

  public CustomerHystory(long pCustomerId, int pStartDay, int pStartHour, int pStartTimeStep)
  {
    mCustomerId = pCustomerId;
    mStartWeekDay = pStartDay;
    mStartDayHour = pStartHour;
    mStartTimeStep = pStartTimeStep;
    mNormalizedConsumptions = new double[mHorizon + mBootstrapLength];
    mAggregatedConsumptions = new double[mHorizon + mBootstrapLength];
    mTariffsID = new long[mHorizon + mBootstrapLength];
    mNbSubscribers = new int[mHorizon + mBootstrapLength];
    mNbSubscribers_v2 = new int[mHorizon + mBootstrapLength];

    Arrays.fill(mNormalizedConsumptions, 0.0);
    Arrays.fill(mTariffsID, NOT_SUBSCRIBED);
    Arrays.fill(mNbSubscribers, 0);
    Arrays.fill(mNbSubscribers_v2, 0);
    mPrevTariffID = NOT_SUBSCRIBED;
    mPrevTimestep = 0;
  }

  public void storeBootstrap(double[] pConsmumptions, int nbPopulation)
  {
    // Arrays were sized with the default 336 at construction, so a longer bootstrap leaves fewer
    // simulation slots, and more than 3336 values throws.
    mBootstrapLength = pConsmumptions.length;
    for (int ts = 0; ts < pConsmumptions.length; ++ts) {
      mNormalizedConsumptions[ts] = pConsmumptions[ts] / nbPopulation;
      mAggregatedConsumptions[ts] = pConsmumptions[ts];
      mTariffsID[ts] = BOOTSTRAP;
      mNbSubscribers[ts] = nbPopulation;
      mNbSubscribers_v2[ts] = nbPopulation;
    }
  }

  public void store(int pTime, double pNormalizedConsumption, long pTariffId, int nbPopulation)
  {
    int ts = (int) pTime - mIntialTimestep;
    mNormalizedConsumptions[ts] = pNormalizedConsumption;
    mAggregatedConsumptions[ts] = pNormalizedConsumption * nbPopulation;
    mTariffsID[ts] = pTariffId;
    mNbSubscribers[ts] = nbPopulation;
  }

  /**
   * Adds to the count at pTime, capped at max_population: with 5 held, signup(t, 4, 7) gives
   * min(7, 9) = 7. Since later slots are overwritten, events must arrive in time order or a later
   * event's effect is lost.
   */
  public void signup(int pTime, int nbPopulation, int max_population)
  {
    mNbSubscribers_v2[pTime] = Math.min(max_population, mNbSubscribers_v2[pTime] + nbPopulation);
    // Copies the new count into every later slot, so reads see it until the next event. The fill
    // runs to the end of the array.
    Arrays.fill(mNbSubscribers_v2, pTime, mNbSubscribers_v2.length, mNbSubscribers_v2[pTime]);
  }

  /**
   * Subtracts and floors at zero, e.g. 3 held minus 5 gives 0, then carries that count forward.
   */
  public void widraw(int pTime, int nbPopulation)
  {
    mNbSubscribers_v2[pTime] = Math.max(0, mNbSubscribers_v2[pTime] - nbPopulation);
    Arrays.fill(mNbSubscribers_v2, pTime, mNbSubscribers_v2.length, mNbSubscribers_v2[pTime]);
  }

  public double[] getNotmalizedConsumption()
  {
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

  /**
   * Copies mHorizon values starting at mBootstrapLength, e.g. slots 336 to 3335; any end past the
   * array is padded with zeros.
   */
  public double[] getSimulationNotmalizedConsumption()
  {
    return Arrays.copyOfRange(mNormalizedConsumptions, mBootstrapLength, mHorizon + mBootstrapLength);
  }
  public double getSimulationNotmalizedConsumption(int pTime)
  {
      int ts = (int) pTime - mIntialTimestep;
      return mNormalizedConsumptions[ts];
  }
  public double[] getSimulationAggregatedConsumption()
  {
    return Arrays.copyOfRange(mAggregatedConsumptions, mBootstrapLength, mHorizon + mBootstrapLength);
  }
  public double getSimulationAggregatedConsumption(int pTime)
  {
    int ts = (int) pTime - mIntialTimestep;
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
  /**
   * Maps to an hour-of-week slot, e.g. day 1 hour 5 gives 29, and averages slots 29 and 197, the
   * same hour in the first two bootstrap weeks. Java's remainder keeps the sign, so a negative
   * input can make time negative, which returns 0.
   */
  public double getAvgBootstrapNotmalizedConsumption(int pWeekDay, int pDayHour)
  {
    int day = pWeekDay % 7;
    int hour = pDayHour % 24;
    int time = day * 24 + hour;

    if (time > 3000 || time < 0)
      return 0;
    else
      return 0.5 * (mNormalizedConsumptions[time] + mNormalizedConsumptions[168 + time]);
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
    int ts = (int) pTime - mIntialTimestep;
    return mNbSubscribers[ts];
  }

  public int getNbSubscribers_v2(int pTime)
  {
    int ts = (int) pTime - mIntialTimestep;
    return mNbSubscribers_v2[ts];
  }

  public Boolean isSubscribed(int pTime)
  {
    return mTariffsID[pTime] != NOT_SUBSCRIBED;
  }

  /**
   * Reads the event-driven count, not the tariff array; true when it is nonzero.
   */
  public Boolean isSubscribed_v2(int pTime)
  {
    return mNbSubscribers_v2[pTime] != 0;
  }

  @Override
  public String toString()
  {
    return "CustomerConsumptionHystory: customer=" + mCustomerId + "\n"
       + "    mNormalizedConsumptions=" + Arrays.toString(mNormalizedConsumptions) + "\n"
       + "    mTariffsID=" + Arrays.toString(mTariffsID) + "\n"
       + "    mNbSubscribers=" + Arrays.toString(mNbSubscribers) + "\n";
  }
}
