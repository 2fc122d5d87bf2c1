package org.brirolor.samplebroker.interfaces;

import java.util.HashMap;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.enumerations.PowerType;

/**
 * Provides per-customer energy predictions as real vectors.
 *
 */
public interface EnergyPredictionManager
{
  /**
   * Predicts energy usage for a customer.
   *
   * @param customer target customer
   * @param production include production matrix
   * @param horizon number of hours to forecast
   */
  ArrayRealVector predictCustomerLoad(CustomerInfo customer, boolean production, int horizon);

  /**
   * Aggregates energy predictions for all customers.
   *
   * @param production include production
   * @param horizon number of hours
   */
  HashMap<CustomerInfo, ArrayRealVector> predictAllCustomers(boolean production, int horizon);

  /**
   * Predicts energy for a specific power type.
   *
   * @param type customer power type
   * @param production include production matrix
   * @param internal internal matrix flag
   * @param horizon number of hours
   */
  HashMap<CustomerInfo, ArrayRealVector> predictCustomersByType(PowerType type, boolean production,
    boolean internal, int horizon);
}
