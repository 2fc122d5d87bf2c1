/*
 * Checks PortfolioManagerService's bookkeeping of tariff transactions and its usage prediction.
 * The first test recomputes two values from every received TariffTransaction: the usage posted in
 * one timeslot and the net subscribed count, signups less withdrawals. It compares both with the
 * service's records. The second test builds a separate service, so the shared one keeps its state,
 * and feeds it a bootstrap, a signup and two consumptions before tracing collectUsage.
 */
package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.brirolor.common.Broker;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.TariffTransaction;
import org.brirolor.common.Timeslot;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.CustomerBootstrapData;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.junit.jupiter.api.Test;

class PortfolioManagerServiceTest
{
  @Test
  void recordsSubscriptionsAndUsageFromTheTariffTransactions ()
  {
    PortfolioManagerService portfolio = GameFixture.bean(PortfolioManagerService.class);
    int timeslot = GameFixture.FIRST_TIMESLOT + 5;
    double usage = 0.0;
    int subscribed = 0;
    // Usage sums CONSUME and PRODUCE kWh for the chosen timeslot only, while subscriptions are
    // netted over every timeslot.
    for (TariffTransaction ttx : GameFixture.received(TariffTransaction.class)) {
      TariffTransaction.Type type = ttx.getTxType();
      if (ttx.getPostedTimeslotIndex() == timeslot
          && (type == TariffTransaction.Type.CONSUME || type == TariffTransaction.Type.PRODUCE))
        usage += ttx.getKWh();
      if (type == TariffTransaction.Type.SIGNUP)
        subscribed += ttx.getCustomerCount();
      if (type == TariffTransaction.Type.WITHDRAW)
        subscribed -= ttx.getCustomerCount();
    }
    assertTrue(usage < 0, "the broker's customers consume");
    assertEquals(usage, portfolio.getActualUsage(timeslot), 1e-9);
    int population = 0;
    // The subscriptions map groups customer records per tariff; summing every record's population
    // must match the net signups.
    for (Map<CustomerInfo, CustomerRecord> customers : portfolio.getCustomerSubscriptions().values())
      for (CustomerRecord record : customers.values())
        population += record.getCurrentSubscribedPopulation();
    assertEquals(subscribed, population);
  }

  @Test
  void predictsAnHoursUsageFromTheSameHourElseFromTheBootstrap ()
  {
    // createBean returns a new instance with its dependencies injected, not the shared singleton,
    // so these messages do not disturb other tests.
    PortfolioManagerService portfolio = GameFixture.game().getAutowireCapableBeanFactory()
        .createBean(PortfolioManagerService.class);
    portfolio.initialize(GameFixture.bean(BrokerContext.class));
    CustomerInfo village = GameFixture.bean(CustomerRepo.class)
        .findByNameAndPowerType("Village-1", PowerType.CONSUMPTION);
    double[] bootstrap = new double[336];
    Arrays.fill(bootstrap, -1000.0);
    portfolio.handleMessage(new CustomerBootstrapData("Village-1", PowerType.CONSUMPTION, bootstrap));
    TariffSpecification spec = new TariffSpecification(new Broker("Sample"), PowerType.CONSUMPTION);
    portfolio.handleMessage(ttx(spec, village, TariffTransaction.Type.SIGNUP, 400, 10, 0.0));
    // Timeslots 389 and 413 are 24 apart and share the hour of 437 (437 - 389 = 48); collectUsage
    // reports consumption as a positive amount, whereas getActualUsage keeps the transactions'
    // negative sign.
    portfolio.handleMessage(ttx(spec, village, TariffTransaction.Type.CONSUME, 389, 10, -30.0));
    portfolio.handleMessage(ttx(spec, village, TariffTransaction.Type.CONSUME, 413, 10, -50.0));

    // hour 5: the mean of 3 and 5 kWh a member, for 10 members
    assertEquals(40.0, portfolio.collectUsage(437), 1e-9);
    // hour 6: nothing recorded, so the bootstrap's 2 kWh a member
    assertEquals(20.0, portfolio.collectUsage(438), 1e-9);
    assertEquals(-50.0, portfolio.getActualUsage(413), 1e-9);
  }

  /**
   * Builds a transaction for the spec's broker at the given timeslot with the given customer count
   * and kWh.
   */
  private TariffTransaction ttx (TariffSpecification spec, CustomerInfo customer,
                                 TariffTransaction.Type type, int timeslot, int count, double kWh)
  {
    return new TariffTransaction(spec.getBroker(), new Timeslot(timeslot), type, spec, customer,
                                 count, kWh, 0.0);
  }
}
