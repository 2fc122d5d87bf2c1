package org.brirolor.samplebroker.interfaces;

import java.util.TreeMap;

/**
 * Retrieves a mapped level from a map of price thresholds.
 *
 */
public interface PriceLevelLookup
{
  /**
   * Finds the level associated with a price.
   *
   * @param price current price
   * @param levels map of thresholds
   */
  Integer findLevel(double price, TreeMap<Double, Integer> levels);
}
