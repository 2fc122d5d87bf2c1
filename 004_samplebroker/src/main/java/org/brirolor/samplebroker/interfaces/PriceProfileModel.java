package org.brirolor.samplebroker.interfaces;

import org.apache.commons.math3.linear.ArrayRealVector;

/**
 * Provides the latest price profile as a real vector.
 *
 */
public interface PriceProfileModel
{
  /**
   * Returns hourly price forecast.
   */
  ArrayRealVector getPriceProfile();
}
