/*
 * Stand-in for the host library's Rate: the price per kWh of a tariff, in force during part of
 * the day or all day, and above a tier threshold of the day's usage. From the customer's side: a
 * consumer's rate is negative (he pays), a producer's positive.
 */
package org.brirolor.common;

public class Rate
{
  private double value;
  private int dailyBegin = -1;
  private int dailyEnd = -1;
  private double tierThreshold = 0.0;
  private boolean fixed = true;
  private double maxCurtailment = 0.0;

  public Rate withValue (double value)
  {
    this.value = value;
    return this;
  }

  /** First hour of the day this rate is in force, or -1 for all day. */
  public Rate withDailyBegin (int hour)
  {
    dailyBegin = hour;
    return this;
  }

  /** Last hour of the day (inclusive) this rate is in force, or -1 for all day. */
  public Rate withDailyEnd (int hour)
  {
    dailyEnd = hour;
    return this;
  }

  /** The rate applies once a customer's usage that day has reached this many kWh. */
  public Rate withTierThreshold (double kWh)
  {
    tierThreshold = kWh;
    return this;
  }

  public Rate withFixed (boolean fixed)
  {
    this.fixed = fixed;
    return this;
  }

  /** Share of the usage that the tariff's broker may curtail, 0 to 1. */
  public Rate withMaxCurtailment (double share)
  {
    maxCurtailment = share;
    return this;
  }

  public double getValue ()
  {
    return value;
  }

  public int getDailyBegin ()
  {
    return dailyBegin;
  }

  public int getDailyEnd ()
  {
    return dailyEnd;
  }

  public double getTierThreshold ()
  {
    return tierThreshold;
  }

  public double getMaxCurtailment ()
  {
    return maxCurtailment;
  }

  /** Whether the rate is in force at the given hour of the day; a range may wrap midnight. */
  public boolean appliesAt (int hour)
  {
    if (dailyBegin < 0 || dailyEnd < 0)
      return true;
    if (dailyBegin <= dailyEnd)
      return hour >= dailyBegin && hour <= dailyEnd;
    return hour >= dailyBegin || hour <= dailyEnd;
  }

  boolean isValid ()
  {
    return dailyBegin < 24 && dailyEnd < 24 && tierThreshold >= 0
        && maxCurtailment >= 0 && maxCurtailment <= 1;
  }

  @Override
  public String toString ()
  {
    return "Rate(" + value + (dailyBegin < 0 ? "" : ", " + dailyBegin + "-" + dailyEnd)
        + (tierThreshold > 0 ? ", above " + tierThreshold + " kWh" : "") + ")";
  }
}
