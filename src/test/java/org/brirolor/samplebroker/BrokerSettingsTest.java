/*
 * Checks, on the shared fixture game, that the market manager's demand agrees with the forecast
 * provider's price profile, and that the load predictor covers every customer in the repository.
 */
package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.common.repo.TimeslotRepo;
import org.junit.jupiter.api.Test;

class BrokerSettingsTest
{
  @Test
  void thePredictorsAnswerFromTheMarketsAndTheCustomersBootstrapData ()
  {
    int now = GameFixture.bean(TimeslotRepo.class).currentSerialNumber();
    MarketManagerService market = GameFixture.bean(MarketManagerService.class);
    ArrayRealVector prices = GameFixture.bean(ForecastProvider.class).getPriceProfile();
    // Entry 0 of the profile belongs to the timeslot right after the current one.
    assertEquals(market.getDemandAt(now + 1), prices.getEntry(0));
    assertTrue(market.getDemandAt(now + 1) > 0);

    HashMap<CustomerInfo, ArrayRealVector> loads =
        GameFixture.bean(CustomerLoadPredictor.class).predictAllCustomers(false, now);
    assertEquals(GameFixture.bean(CustomerRepo.class).list().size(), loads.size());
    for (CustomerInfo customer : loads.keySet()) {
      // Only consumption customers must have a positive first-hour load; the customer's name is
      // the message on failure.
      if (customer.getPowerType().isConsumption())
        assertTrue(loads.get(customer).getEntry(0) > 0, customer.getName());
    }
  }
}
