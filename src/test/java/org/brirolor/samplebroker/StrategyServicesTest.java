package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.brirolor.common.Competition;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.samplebroker.qLearning.QLearning;
import org.brirolor.samplebroker.tariffMarket.CustomerPredictionAnalysisService;
import org.brirolor.samplebroker.tariffMarket.CustomerPredictionV3;
import org.brirolor.samplebroker.tariffMarket.CustomersHistoryService;
import org.brirolor.samplebroker.tariffMarket.TariffStrategy.SpecialTariffs;
import org.brirolor.samplebroker.tariffMarket.TariffStrategy.TariffStrategy;
import org.brirolor.samplebroker.wholesaleMarket.WholesaleBiddingStrategyV0;
import org.brirolor.samplebroker.wholesaleMarket.WholesaleBiddingStrategyV6;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

class StrategyServicesTest
{
  @Test
  void theStartCreatesTheStrategyServicesOnSharedPriceMaps ()
  {
    ApplicationContext context = GameFixture.game();
    for (Class<?> service : new Class<?>[] {QLearning.class, CustomersHistoryService.class,
        CustomerPredictionV3.class, CustomerPredictionAnalysisService.class,
        TariffStrategy.class, SpecialTariffs.class})
      context.getBean(service);
    WholesaleBiddingStrategyV0 v0 = context.getBean(WholesaleBiddingStrategyV0.class);
    WholesaleBiddingStrategyV6 v6 = context.getBean(WholesaleBiddingStrategyV6.class);
    assertSame(context.getBean("priceHistory"), v0.marketClearingPriceHistory);
    assertSame(v0.marketClearingPriceHistory, v6.marketClearingPriceHistory);
    assertSame(context.getBean("balancingPriceHistory"), v6.balancingPriceHistory);
    assertSame(context.getBean("pricePrediction"), v6.marketClearingPricePrediction);
    assertEquals(Competition.currentCompetition().getCustomers(),
                 context.getBean(CustomerRepo.class).list());
  }
}
