package org.brirolor.samplebroker.interfaces;

import java.util.HashMap;
import java.util.List;

import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;

/**
 * Updates the customer allocation across tariffs.
 *
 */
public interface CustomerPopulationModel
{
  /**
   * Allocates customers among tariffs based on utilities.
   *
   * @param baseTariff reference tariff
   * @param utilities per-customer tariff utilities
   * @param previous current distribution
   * @param tariffs candidate tariffs
   */
  HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> allocateCustomers(
    TariffSpecification baseTariff, HashMap<CustomerInfo, HashMap<TariffSpecification, Double>> utilities,
    HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> previous,
    List<TariffSpecification> tariffs);
}
