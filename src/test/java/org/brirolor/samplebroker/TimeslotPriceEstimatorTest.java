/*
 * Checks TimeslotPriceEstimator's cost estimates. Over the fixture's game every timeslot gets a
 * finite positive cost. Fresh estimators show the two regimes: with little history the estimate is
 * the mean price paid per MWh. With three weeks of the same hour it is the mean cost of filling
 * the quantity from each week's trades. trade posts a purchase or sale for a timeslot as made in
 * the timeslot before.
 */
package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brirolor.common.Broker;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.Timeslot;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.junit.jupiter.api.Test;

class TimeslotPriceEstimatorTest
{
  @Test
  void theEstimatorPricesEveryTimeslotOfTheGameFromTheMarketData ()
  {
    TimeslotPriceEstimator estimator = GameFixture.bean(TimeslotPriceEstimator.class);
    for (int i = 0; i < GameFixture.TIMESLOTS; i++) {
      double cost = estimator.computeCost(GameFixture.FIRST_TIMESLOT + i, 1.0);
      assertTrue(cost > 0 && cost < Double.MAX_VALUE, "timeslot " + i + ": " + cost);
    }
  }

  // an estimator of the program's making with nothing recorded yet
  private TimeslotPriceEstimator freshEstimator ()
  {
    TimeslotPriceEstimator estimator = GameFixture.game().getAutowireCapableBeanFactory()
        .createBean(TimeslotPriceEstimator.class);
    estimator.initialize(GameFixture.bean(BrokerContext.class));
    return estimator;
  }

  private void trade (TimeslotPriceEstimator estimator, int timeslot, double mWh, double price)
  {
    // The transaction is posted one timeslot before the one it delivers in.
    estimator.handleMessage(new MarketTransaction(new Broker("Sample"), timeslot - 1,
                                                  new Timeslot(timeslot), mWh, price));
  }

  @Test
  void withFewTimeslotsRecordedTheEstimateIsTheMeanPricePaidPerMWh ()
  {
    TimeslotPriceEstimator estimator = freshEstimator();
    trade(estimator, 400, 2.0, -40.0);
    trade(estimator, 400, 2.0, -60.0);
    trade(estimator, 400, -5.0, 10.0); // a sale is not recorded
    // 2 MWh at 40 plus 2 MWh at 60 cost 200 for 4 MWh, which is 50 per MWh; the sale is left out,
    // and the estimate comes back positive.
    assertEquals(50.0, estimator.computeCost(400, 1.0), 1e-9);
    // 0.05 equals the 50 above divided by 1000.
    assertEquals(0.05, estimator.computeWeightedCost(400, 1000.0), 1e-9);
  }

  @Test
  void withEnoughWeeksRecordedTheEstimateIsTheMeanCostOfFillingTheQuantity ()
  {
    TimeslotPriceEstimator estimator = freshEstimator();
    // the same hour of three weeks
    trade(estimator, 400, 2.0, -40.0);
    // Week one fills 3 MWh from 2 at 40 and then 1 of these 5 at 50.
    trade(estimator, 400, 5.0, -50.0);
    trade(estimator, 400 + 168, 3.0, -30.0);
    trade(estimator, 400 + 336, 1.0, -60.0);
    // 3 MWh: (2 at 40 + 1 at 50) / 3 and 30; the third week has too little
    assertEquals((130.0 / 3 + 30.0) / 2, estimator.computeCost(400, 3.0), 1e-9);
    // no week has 10 MWh: the highest last price of the weeks
    assertEquals(60.0, estimator.computeCost(400, 10.0), 1e-9);
  }
}
