package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.CustomerPopulationModel;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Estimates how many customers of each customer model would subscribe to a
 * proposed tariff spec, from a curve of (tariff evaluation, count) pairs,
 * and scales the existing subscriptions down to make room for them.
 */
@Service
public class TariffAllocator
implements CustomerPopulationModel, Initializable
{
  /**
   * Read on every count: it switches on the regression and supplies the limit controller that runs
   * it.
   */
  @Autowired
  private BrokerSettings settings;

  @Override
  public void initialize (BrokerContext broker)
  {
  }

  @Override
  public HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>>
  allocateCustomers (TariffSpecification spec,
                     HashMap<CustomerInfo, HashMap<TariffSpecification, Double>> prices,
                     HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> current,
                     List<TariffSpecification> candidates)
  {
    // produce the customer->(tariff->value) tables
    HashMap<CustomerInfo, HashMap<TariffSpecification, Integer>> inverted =
        BrokerMath.invertNestedMap(current);

    // work on a copy of the current allocation; the spec's count is set
    // per customer and the other counts are scaled accordingly
    HashMap<CustomerInfo, HashMap<TariffSpecification, Integer>> allocation =
            copyAllocation(inverted);

    // for each customer, create a micro-economy consisting of the candidates,
    // the proposed spec, and the existing customer assignments for current brokers.
    for (CustomerInfo customer: inverted.keySet()) {
      // group prices by customer and type
      int population = customer.getPopulation();
      HashMap<TariffSpecification, Integer> customerCounts = inverted.get(customer);
      HashMap<TariffSpecification, Double> customerPrices = prices.get(customer);
      // create a sorted set from (tariff evaluation, count) pairs
      TreeMap<Double, Integer> curve =
          buildCustomerCurve(customer, population, customerCounts, candidates, customerPrices);
      // get the price for our custom tariff spec
      Double specPrice = customerPrices.get(spec);
      assignCounts(allocation, spec, specPrice, curve, customer, population);
    }
    // Turns the result back into the tariff -> (customer -> count) shape of the current
    // allocation.
    return BrokerMath.invertNestedMap(allocation);
  }

  // constructs the sorted set of (price, count) pairs
  TreeMap<Double, Integer> 
  buildCustomerCurve (CustomerInfo customer,
                      int population,
                      HashMap<TariffSpecification, Integer> counts,
                      List<TariffSpecification> candidates,
                      HashMap<TariffSpecification, Double> prices)
  {
    // Keyed by evaluation, so two tariffs with the same evaluation share one point and the later
    // put keeps its count.
    TreeMap<Double, Integer> curve = new TreeMap<Double, Integer>();
    int total = 0;

    // add the customer-model-specific competing tariffs
    for (TariffSpecification tariff : counts.keySet()) {
      int count = counts.get(tariff);
      double price = prices.get(tariff);
      // Tariffs with no subscribers add no point to the curve.
      if (count > 0) {
        curve.put(price, count);
        total += count;
      }
    }
    // the rest of the population goes to the best candidate of the generic type
    int remaining = population - total;
    // A fully subscribed customer gets no generic point.
    if (remaining > 0) {
      // find max eval for specified type
      double genericPrice =
          maxEvaluation(customer.getPowerType().getGenericType(), candidates, prices);
      // If no candidate has the generic type, this point sits at -Double.MAX_VALUE.
      curve.put(genericPrice, remaining);
    }
    return curve;
  }

  // Sets the spec's count for this customer from the curve, then scales
  // every count of the customer by population / (population + count),
  // distributing the rounding errors.
  void assignCounts (HashMap<CustomerInfo, HashMap<TariffSpecification, Integer>> allocation,
                     TariffSpecification spec, double price, TreeMap<Double, Integer> curve,
                     CustomerInfo customer, int population)
  {
    // The spec's count is stored before scaling, so it is scaled along with the other counts.
    // Example: population 100, count 25 gives fraction 100/125 = 0.8, the spec drops to 20 and a
    // tariff with 60 drops to 48.
    int count = computeCount(price, curve);
    allocation.get(customer).put(spec, count);
    double fraction = population / (double) (population + count);
    roundCountsProportionally(allocation.get(customer), fraction);
  }

  // Compute appropriate count for the microeconomy.
  private int computeCount (double price, TreeMap<Double, Integer> curve)
  {
    // The regression needs more than two points; with fewer, or when it gives no level,
    // interpolation is used.
    if (curve.size() > 2 && settings.isUseLWR()) {
      // use locally weighted regression
      Integer level = settings.getLimitController().findLevel(price, curve);
      if (null == level)
        return interpolateCount(price, curve);
      return level;
    }
    return interpolateCount(price, curve);
  }

  // Interpolates linearly where the regression is not used or fails
  private int interpolateCount (double candidateEval, TreeMap<Double, Integer> curve)
  {
    Map.Entry<Double, Integer> upper = curve.ceilingEntry(candidateEval);
    Map.Entry<Double, Integer> lower = curve.floorEntry(candidateEval);
    // An empty curve gives a count of 0.
    if (null == upper && null == lower)
      return 0;
    // Above the best evaluation on the curve: one more than that point's count.
    if (null == upper) {
      return lower.getValue() + 1;
    }
    // Below the worst evaluation: one fewer than that point's count, but never below 0.
    if (null == lower) {
      return Math.max(0, upper.getValue() - 1);
    }
    double lowerPrice = lower.getKey();
    double upperPrice = upper.getKey();
    double lowerCount = lower.getValue();
    double upperCount = upper.getValue();
    // When the eval is exactly a key, ceiling and floor return the same entry, so dividing by the
    // price gap would divide by zero.
    if (upperPrice == lowerPrice) {
      // candidateEval is exactly on a curve point
      return (int) lowerCount;
    }
    // Example: points (1.0, 10) and (3.0, 30) with eval 2.0 give 20; the cast truncates toward
    // zero.
    double interpolated = lowerCount + (upperCount - lowerCount)
                          * (candidateEval - lowerPrice) / (upperPrice - lowerPrice);
    return (int) interpolated;
  }

  // adjusts counts on a per-customer basis
  private void roundCountsProportionally (HashMap<TariffSpecification, Integer> counts,
                                          double fraction)
  {
    // Implement accumulating round-off error.
    // Set counts in ascending order by proposed count.
    double carry = 0.0;
    // Visiting counts in ascending order means any extra unit from the carried remainder goes to
    // the larger counts.
    List<TariffSpecification> sorted = new ArrayList<TariffSpecification>(counts.keySet());
    Collections.sort(sorted, new Comparator<TariffSpecification>() {
      @Override
      public int compare (TariffSpecification a, TariffSpecification b)
      {
        return counts.get(a).compareTo(counts.get(b));
      }
    });

    for (TariffSpecification tariff : sorted) {
      // proposed and rounded new count for this tariff
      int countKey = counts.get(tariff);
      double exact = ((double) countKey) * fraction;
      // Example with fraction 0.7: count 5 gives 3.5, so 3 with carry 0.5; count 8 gives 5.6, the
      // carry reaches 1.1, so 6 with carry 0.1.
      carry += (exact - ((int) exact));
      int rounded = (int) exact;
      if (carry > 1.0) {
        rounded += 1;
        carry -= 1.0;
      }
      counts.put(tariff, rounded);
    }
  }

  // returns max evaluation for given type
  private double maxEvaluation (PowerType powerType,
      List<TariffSpecification> candidates,
      HashMap<TariffSpecification, Double> prices)
  {
    // The lowest finite double, not Double.MIN_VALUE, which is positive; it is returned when no
    // candidate matches.
    double max = -Double.MAX_VALUE;
    for (TariffSpecification spec : candidates) {
      // Candidates are compared by generic type, so any specific type under that generic type
      // counts.
      if (spec.getPowerType().getGenericType() != powerType) {
        continue;
      }
      double value = prices.get(spec);
      if (value > max) {
        max = value;
      }
    }
    return max;
  }

  /**
   * Returns a copy of the supplied allocation.
   */
  private HashMap<CustomerInfo, HashMap<TariffSpecification, Integer>>
  copyAllocation (HashMap<CustomerInfo, HashMap<TariffSpecification, Integer>> allocation)
  {
    HashMap<CustomerInfo, HashMap<TariffSpecification, Integer>> copy =
            new HashMap<CustomerInfo, HashMap<TariffSpecification, Integer>>();
    for (CustomerInfo customer : allocation.keySet()) {
      // Inner maps are copied, so scaling the allocation leaves the inverted current counts
      // untouched.
      copy.put(customer, new HashMap<TariffSpecification, Integer>(allocation.get(customer)));
    }
    return copy;
  }
}
