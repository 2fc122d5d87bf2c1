/*
 * Checks MarketManagerService on the shared game that GameFixture plays. It covers the orders sent
 * by one activate call after the last game timeslot, the probabilities from the inner price and
 * amount histograms, and how the Speculator filters successes. Orders already sent for LAST are
 * counted first and cut off, so only the orders from this activate call are inspected.
 */
package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.brirolor.common.Broker;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.Order;
import org.brirolor.samplebroker.core.BrokerContextService;
import org.junit.jupiter.api.Test;

class MarketManagerServiceTest
{
  /**
   * Serial number of the last timeslot the fixture played: FIRST_TIMESLOT + TIMESLOTS - 1.
   */
  private static final int LAST = GameFixture.FIRST_TIMESLOT + GameFixture.TIMESLOTS - 1;

  @Test
  void ordersThePredictedNeedLessThePositionHeldAndHoldsWhatCleared ()
  {
    MarketManagerService market = GameFixture.bean(MarketManagerService.class);
    PortfolioManagerService portfolio = GameFixture.bean(PortfolioManagerService.class);
    assertTrue(market.getMeanMarketPrice() < 0, "bootstrap prices taken");
    Broker broker = GameFixture.bean(BrokerContextService.class).getBroker();
    assertTrue(broker.findMarketPositionByTimeslot(LAST).getOverallBalance() > 0);
    // Read before activate, so its balance is the position the broker held when the order was
    // computed.
    MarketPosition near = broker.findMarketPositionByTimeslot(LAST + 1);
    int before = GameFixture.sent(Order.class, LAST).size();

    market.activate(LAST);

    List<Order> orders = GameFixture.sent(Order.class, LAST);
    // Drops the orders that were already sent for LAST before this call.
    orders = orders.subList(before, orders.size());
    for (Order order : orders) {
      int timeslot = order.getTimeslot().getSerialNumber();
      assertTrue(timeslot > LAST && timeslot <= LAST + 24, "enabled timeslot");
      // A buy (positive MWh) must carry a negative limit price; a sell or zero amount passes
      // unchecked.
      assertTrue(order.getMWh() <= 0 || order.getLimitPrice() < 0, "a bid pays");
      // For the farthest enabled timeslot the order equals the predicted usage converted from kWh
      // to MWh, with nothing subtracted.
      if (timeslot == LAST + 24)
        assertEquals(portfolio.collectUsage(timeslot) / 1000, order.getMWh(), 1e-9);
      // For the nearest timeslot the position already held is subtracted from the predicted need.
      if (timeslot == LAST + 1)
        assertEquals(portfolio.collectUsage(timeslot) / 1000 - near.getOverallBalance(),
                     order.getMWh(), 1e-9);
    }
    assertTrue(orders.stream().anyMatch(o -> o.getTimeslot().getSerialNumber() == LAST + 24));
  }

  @Test
  void aValueJustBelowTheLowestBinCountsLikeAnyOther ()
  {
    MarketManagerService market = GameFixture.bean(MarketManagerService.class);
    // Inner classes need an enclosing MarketManagerService, hence market.new; this histogram spans
    // 10 to 12 in bins of 0.5.
    MarketManagerService.PriceHistogram prices = market.new PriceHistogram(10.0, 12.0, 0.5);
    prices.addPrice(11.0, 5.0);
    prices.addPrice(9.8, 5.0);
    // Both prices count: had 9.8 entered the total but not a bin, the probability at 12.5 would be
    // 0.5 instead of 1.0.
    assertEquals(1.0, prices.getProbability(12.5), 1e-9);

    MarketManagerService.AmountHistogram amounts = market.new AmountHistogram(3.0);
    amounts.addAmount(5.0);
    amounts.addAmount(-2.5);
    // One of the two amounts matches 5.0, giving 0.5; after a second 5.0 it is two of three.
    assertEquals(0.5, amounts.getProbability(5.0), 1e-9);
    amounts.addAmount(5.0);
    assertEquals(2.0 / 3, amounts.getProbability(5.0), 1e-9);
  }

  @Test
  void aTransactionForATimeslotLeftWithoutAnOrderThisRoundIsNoSuccess ()
  {
    MarketManagerService market = GameFixture.bean(MarketManagerService.class);
    MarketManagerService.Speculator speculator = market.new Speculator(20.0, 40.0, 3.0);
    // The key is present but maps to null, which stands for no order placed for that timeslot this
    // round.
    speculator.lastRoundOrders.put(LAST + 5, null);
    speculator.addSuccess(LAST + 5, 1.0, -30.0);
    assertFalse(speculator.lastRoundSuccesses.containsKey(LAST + 5));
  }
}
