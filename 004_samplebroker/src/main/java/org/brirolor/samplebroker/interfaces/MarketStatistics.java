package org.brirolor.samplebroker.interfaces;

import org.apache.commons.math3.linear.ArrayRealVector;

/**
 * Provides aggregated statistics about market prices and demand.
 *
 */
public interface MarketStatistics
{
  /**
   * Average market price over the horizon.
   */
  double getAveragePrice();

  /**
   * Variance of recent prices.
   */
  double getPriceVariance();

  /**
   * Total forecast demand across all customers.
   */
  double getTotalDemand();

  /**
   * Predicted usage at a specific hour in the horizon.
   */
  double getDemandAt(int hour);

  /**
   * Hourly total demand profile.
   */
  ArrayRealVector getDemandProfile();
}
