package org.brirolor.samplebroker.interfaces;

import org.apache.commons.math3.linear.ArrayRealVector;

/**
 * Provides the latest price profile as a real vector.
 *
 */
public interface MPM
{
  /**
   * Returns hourly price forecast.
   */
  ArrayRealVector getPriceProfile();
}
