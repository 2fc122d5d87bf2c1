/*
 * Stand-in for the host library's TariffEvaluationHelper: what a tariff would charge for a
 * usage profile.
 */
package org.brirolor.common;

public class TariffEvaluationHelper
{
  /**
   * The usage charges of the tariff for a profile of hourly kWh whose first
   * entry is at midnight, from the customer's side.
   */
  public double estimateCost (Tariff tariff, double[] usage)
  {
    double cost = 0.0;
    double dayUsage = 0.0;
    for (int i = 0; i < usage.length; i++) {
      if (i % 24 == 0)
        dayUsage = 0.0;
      cost += tariff.getUsageCharge(i, usage[i], dayUsage);
      dayUsage += usage[i];
    }
    return cost;
  }
}
