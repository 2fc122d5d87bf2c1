/*
 * Stand-in for the host library's Tariff: a published tariff, which prices usage by its
 * specification's rates.
 */
package org.brirolor.common;

import org.brirolor.common.enumerations.PowerType;

public class Tariff
{
  private TariffSpecification spec;
  private Rate[] rateByHour;

  public Tariff (TariffSpecification spec)
  {
    this.spec = spec;
  }

  /** Works out which rate is in force at each hour of the day; the first that applies wins. */
  public boolean init ()
  {
    rateByHour = new Rate[24];
    for (int hour = 0; hour < 24; hour++) {
      for (Rate rate : spec.getRates()) {
        if (rate.appliesAt(hour)) {
          rateByHour[hour] = rate;
          break;
        }
      }
    }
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

  /** The charge for kWh used at the given hour of the day: rate times kWh, 0 where no rate applies. */
  public double getUsageCharge (int hour, double kWh)
  {
    if (rateByHour == null)
      init();
    Rate rate = rateByHour[hour % 24];
    return rate == null ? 0.0 : rate.getValue() * kWh;
  }

  @Override
  public String toString ()
  {
    return "Tariff(" + spec + ")";
  }
}
