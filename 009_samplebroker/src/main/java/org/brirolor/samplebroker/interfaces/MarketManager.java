/*
 * Declares three market queries: a mean market price, a boolean tariff-update call and a total of
 * balancing costs.
 */
package org.brirolor.samplebroker.interfaces;

public interface MarketManager {
  
  public double getMeanMarketPrice();

  boolean updateTariffs();

  double getTotalBalancingCosts ();

}
