/*
 * Stand-in for the host library's Rate: the price per kWh of a tariff, in force during part of
 * the day or all day, and above a tier threshold of the day's usage. From the customer's side: a
 * consumer's rate is negative (he pays), a producer's positive. Weekly bounds and the
 * variable-rate values are kept on the rate; the stand-in's Tariff prices usage by hour of day.
 */
package org.brirolor.common;

public class Rate
{
  private double value;
  private int dailyBegin = -1;
  private int dailyEnd = -1;
  private double tierThreshold = 0.0;
  private double maxCurtailment = 0.0;
  private int weeklyBegin = -1;
  private int weeklyEnd = -1;
  private boolean fixed = true;
  private double minValue = 0.0;
  private double maxValue = 0.0;
  private double expectedMean = 0.0;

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

  /** First day of the week (1 Monday .. 7 Sunday) this rate is in force, or -1 for every day. */
  public Rate withWeeklyBegin (int day)
  {
    weeklyBegin = day;
    return this;
  }

  /** Last day of the week (inclusive) this rate is in force, or -1 for every day. */
  public Rate withWeeklyEnd (int day)
  {
    weeklyEnd = day;
    return this;
  }

  /** A fixed rate charges its value; a variable one moves between its min and max values. */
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

  public Rate withMinValue (double minValue)
  {
    this.minValue = minValue;
    return this;
  }

  public Rate withMaxValue (double maxValue)
  {
    this.maxValue = maxValue;
    return this;
  }

  public Rate withExpectedMean (double expectedMean)
  {
    this.expectedMean = expectedMean;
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

  public int getWeeklyBegin ()
  {
    return weeklyBegin;
  }

  public int getWeeklyEnd ()
  {
    return weeklyEnd;
  }

  public boolean isFixed ()
  {
    return fixed;
  }

  public double getMinValue ()
  {
    return minValue;
  }

  public double getMaxValue ()
  {
    return maxValue;
  }

  public double getExpectedMean ()
  {
    return expectedMean;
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
