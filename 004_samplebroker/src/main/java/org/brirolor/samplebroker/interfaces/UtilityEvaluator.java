package org.brirolor.samplebroker.interfaces;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.brirolor.common.Broker;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;

/**
 * Scores candidate tariffs.
 *
 */
public interface UtilityEvaluator
{
  /**
   * Scores the given tariffs and returns them keyed by score.
   *
   * @param tariffs candidate tariffs
   * @param allocations customer allocations for tariffs
   * @param revoked further list of tariffs
   * @param predictions usage predictions
   * @param profile price profile model
   * @param capacityCost capacity cost predictor
   * @param timeslot current timeslot
   * @param self broker instance
   */
  TreeMap<Double, TariffSpecification> evaluateTariffs(List<TariffSpecification> tariffs,
    HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> allocations,
    List<TariffSpecification> revoked,
    HashMap<CustomerInfo, ArrayRealVector> predictions,
    PriceProfileModel profile,
    CapacityCostPredictor capacityCost,
    int timeslot,
    Broker self);
}
