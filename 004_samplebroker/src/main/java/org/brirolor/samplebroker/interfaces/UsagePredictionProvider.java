package org.brirolor.samplebroker.interfaces;

import java.util.HashMap;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;

/**
 * Supplies customer usage predictions and allocation mappings.
 *
 */
public interface UsagePredictionProvider
{
  /**
   * Predicted total market usage at a specific hour.
   */
  double getUsageAt(int hour);

  /**
   * Usage profile for a customer as a vector.
   */
  ArrayRealVector getCustomerProfile(CustomerInfo customer);

  /**
   * Current allocation of customers across tariffs for a power type.
   */
  HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> getTariffShares(PowerType type);
}
