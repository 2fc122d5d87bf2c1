package org.brirolor.samplebroker.interfaces;

import java.util.HashMap;
import java.util.List;

import org.brirolor.common.Broker;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;

/**
 * Defines how tariffs are created and tuned.
 *
 */
public interface TariffGenerationModel
{
  /**
   * Generates tariffs from the current customer allocation.
   *
   * @param allocations customer allocation for tariffs
   * @param tariffs current tariffs
   * @param stats market statistics
   * @param context runtime context
   * @param self broker for which tariffs are generated
   */
  List<TariffSpecification> createTariffs(HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> allocations,
    List<TariffSpecification> tariffs,
    MarketStatistics stats,
    ContextManager context,
    Broker self);

  /**
   * Adjusts rates of provided tariffs.
   *
   * @param tariffs     list of tariffs
   * @param intensity   strength of the adjustment
   * @param stats       market statistics
   * @param context     runtime context
   * @param broker      owner of tariffs
   */
  List<TariffSpecification> adjustTariffs(List<TariffSpecification> tariffs,
    double intensity,
    MarketStatistics stats,
    ContextManager context,
    Broker broker);

  /**
   * Produces variants of the provided tariffs.
   *
   * @param base        parent tariffs
   * @param intensity   variation strength
   * @param stats       market statistics
   * @param context     runtime context
   * @param broker      owner of tariffs
   */
  List<TariffSpecification> rebalanceTariffs(List<TariffSpecification> base,
    double intensity,
    MarketStatistics stats,
    ContextManager context,
    Broker broker);
}
