package org.brirolor.samplebroker.interfaces;

/**
 * Predicts capacity costs.
 *
 */
public interface CapacityCostPredictor
{
  /**
   * Updates capacity cost model with actual peak and costs.
   */
  void applyCapacityCost(int timeslot, double peakKw, double totalCost);

  /**
   * Estimates capacity cost (per kWh) for expected demand.
   * @param index timeslot index
   * @param expectedKwh forecast demand
   * @return cost per kWh
   */
  double computeCost(int index, double expectedKwh);

  /**
   * Applies a weighting to a raw capacity cost.
   */
  double computeWeightedCost(int index, double raw);
}
