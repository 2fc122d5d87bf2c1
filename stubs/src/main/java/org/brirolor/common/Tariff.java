/*
 * Stand-in for the host library's Tariff: a published tariff, which prices usage by its
 * specification's rates.
 */
package org.brirolor.common;

import org.brirolor.common.enumerations.PowerType;

public class Tariff
{
  private TariffSpecification spec;

  public Tariff (TariffSpecification spec)
  {
    this.spec = spec;
  }

  /** Checks the specification; a tariff prices usage only by a valid one. */
  public boolean init ()
  {
    return spec.isValid();
  }

  public TariffSpecification getTariffSpec ()
  {
    return spec;
  }

  public PowerType getPowerType ()
  {
    return spec.getPowerType();
  }

  public long getMinDuration ()
  {
    return spec.getMinDuration();
  }

  public double getSignupPayment ()
  {
    return spec.getSignupPayment();
  }

  public double getEarlyWithdrawPayment ()
  {
    return spec.getEarlyWithdrawPayment();
  }

  /**
   * The rate in force at the hour for a customer who has used dayUsage kWh
   * that day: of the rates for that hour, the one with the highest tier
   * threshold reached; null where no rate applies.
   */
  public Rate getRate (int hour, double dayUsage)
  {
    Rate result = null;
    for (Rate rate : spec.getRates()) {
      if (rate.appliesAt(hour % 24) && rate.getTierThreshold() <= dayUsage
          && (result == null || rate.getTierThreshold() > result.getTierThreshold()))
        result = rate;
    }
    return result;
  }

  /** The charge for kWh used at the hour, after dayUsage kWh that day, from the customer's side. */
  public double getUsageCharge (int hour, double kWh, double dayUsage)
  {
    Rate rate = getRate(hour, dayUsage);
    return rate == null ? 0.0 : rate.getValue() * kWh;
  }

  /** Whether some rate applies only above a daily usage threshold. */
  public boolean isTiered ()
  {
    for (Rate rate : spec.getRates())
      if (rate.getTierThreshold() > 0.0)
        return true;
    return false;
  }

  @Override
  public String toString ()
  {
    return "Tariff(" + spec + ")";
  }
}
