/*
 * Stand-in for the host library's RegulationRate: what a storage tariff pays its customers per
 * kWh of regulation the broker may use, up (the customer gives energy) or down (it takes it).
 */
package org.brirolor.common;

public class RegulationRate
{
  /** How fast the customers answer a regulation request. */
  public enum ResponseTime { SECONDS }

  private ResponseTime response;
  private double upRegulationPayment = 0.0;
  private double downRegulationPayment = 0.0;

  public RegulationRate withResponse (ResponseTime response)
  {
    this.response = response;
    return this;
  }

  public RegulationRate withUpRegulationPayment (double payment)
  {
    upRegulationPayment = payment;
    return this;
  }

  public RegulationRate withDownRegulationPayment (double payment)
  {
    downRegulationPayment = payment;
    return this;
  }

  @Override
  public String toString ()
  {
    return "RegulationRate(" + response + ", up " + upRegulationPayment + ", down "
        + downRegulationPayment + ")";
  }
}
