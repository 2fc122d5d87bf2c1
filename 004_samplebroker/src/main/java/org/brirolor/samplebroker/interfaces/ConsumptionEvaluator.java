package org.brirolor.samplebroker.interfaces;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;

/**
 * Evaluates how tariffs affect consumption for a customer.
 *
 */
public interface ConsumptionEvaluator
{
  /**
   * Computes tariff utilities across all customers and candidate tariffs.
   *
   * @param candidates list of tariff specifications
   * @param predictions hourly consumption per customer
   */
  HashMap<CustomerInfo, HashMap<TariffSpecification, Double>> computeTariffUtilities(
    List<TariffSpecification> candidates, HashMap<CustomerInfo, ArrayRealVector> predictions);

  /**
   * Calculates the utility score of a tariff for a specific consumption vector.
   *
   * @param demand hourly consumption vector
   * @param tariff tariff to score
   */
  double scoreTariff(ArrayRealVector demand, TariffSpecification tariff);
}
