package org.brirolor.samplebroker.interfaces;

import java.util.HashMap;
import java.util.List;

import org.brirolor.common.Broker;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;

/**
 * Generates and mutates candidate tariffs.
 *
 */
public interface TariffGenerator
{
  /**
   * Generates tariffs based on customer allocations and market statistics.
   *
   * @param first iteration flag
   * @param allocations prior customer allocation
   * @param tariffs existing tariffs
   * @param stats market statistics
   * @param context runtime context
   * @param capacityCost capacity cost predictor
   * @param count number of tariffs to produce
   * @param self broker the tariffs are created for
   */
  List<TariffSpecification> generateTariffs(boolean first,
    HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> allocations,
    List<TariffSpecification> tariffs,
    MarketStatistics stats,
    ContextManager context,
    CapacityCostPredictor capacityCost,
    int count,
    Broker self);

  /**
   * Creates refined variations of provided tariffs.
   */
  List<TariffSpecification> refineTariffs(List<TariffSpecification> baseTariffs,
    double variability,
    MarketStatistics stats,
    ContextManager context,
    Broker self);

  /**
   * Creates mutated offspring of provided tariffs.
   */
  List<TariffSpecification> mutateTariffs(List<TariffSpecification> baseTariffs,
    double mutationRate,
    MarketStatistics stats,
    ContextManager context,
    Broker self);
}
