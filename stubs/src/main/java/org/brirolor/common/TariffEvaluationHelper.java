/*
 * Stand-in for the host library's TariffEvaluationHelper: what a tariff would charge for a
 * usage profile.
 */
package org.brirolor.common;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;

public class TariffEvaluationHelper
{
  /**
   * The usage charges of the tariff for a profile of hourly kWh whose first
   * entry is at midnight, from the customer's side.
   */
  public double estimateCost (Tariff tariff, double[] usage)
  {
    return estimateCost(tariff, usage, null, false);
  }

  /** The stand-in's helper has no settings to set up. */
  public void init ()
  {
  }

  /** As above; with includePeriodic, the periodic payment (per day) for the profile's hours too. */
  public double estimateCost (Tariff tariff, double[] usage, boolean includePeriodic)
  {
    return estimateCost(tariff, usage, null, includePeriodic);
  }

  /** As above, for a profile whose first entry is at the hour of start (midnight if null). */
  public double estimateCost (Tariff tariff, double[] usage, Instant start, boolean includePeriodic)
  {
    int first = start == null ? 0 : start.toDateTime(DateTimeZone.UTC).getHourOfDay();
    double cost = 0.0;
    double dayUsage = 0.0;
    for (int i = 0; i < usage.length; i++) {
      if ((first + i) % 24 == 0)
        dayUsage = 0.0;
      cost += tariff.getUsageCharge(first + i, usage[i], dayUsage);
      dayUsage += usage[i];
    }
    if (includePeriodic)
      cost += tariff.getTariffSpec().getPeriodicPayment() / 24 * usage.length;
    return cost;
  }
}
