/*
 * Builds two-rate, time-of-use CONSUMPTION tariffs, each rate covering a daily hour span taken
 * from times. The initial path uses prices computed once at construction. The competitive path
 * scales the competitor's first rate by two per-period factors and caps it at the minimum price
 * minus minimumMargin. update reprices each rate above the minimum price while keeping its hours,
 * so a setTariff call must come first to fill spec.
 */
package org.brirolor.samplebroker.tariffs;

import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.samplebroker.PortfolioManagerService;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.MarketManager;

// Implements a time-of-use fee
public class TimeOfUseTariffs extends FIMTariff {

  /**
   * Begin/end hour pairs: indices 0–1 set the first rate's span, and 2–3 set the second span,
   * which runs past midnight from 22 to 5.
   */
  private int[] times = {6, 21, 22, 5};
  
  
  /**
   * Evaluated once, after the super constructor sets portfolio, so these prices do not follow
   * later changes in the minimum price.
   */
  private double[] prices = {getMinPrice() * 1.5, getMinPrice() * 1.2};

  private double[] priceMargin = {0.99, 1.05};

  private boolean withWithdrawFee = false;

  public TimeOfUseTariffs (BrokerContext broker, 
                            MarketManager marketManager, 
                            PortfolioManagerService portfolio) {
    super(broker, marketManager, portfolio);
  }

  @Override
  public TariffSpecification setTariff () {
    
    TariffSpecification touTariff = new TariffSpecification(broker.getBroker(), PowerType.CONSUMPTION);

    // Uses the stored prices directly, with no cap against the current minimum price.
    Rate rate = new Rate().withDailyBegin(times[0]).withDailyEnd(times[1]).withValue(prices[0]).withFixed(true);

    touTariff.addRate(rate); 
    
    Rate rate1 = new Rate().withDailyBegin(times[2]).withDailyEnd(times[3]).withValue(prices[1]).withFixed(true);
    touTariff.addRate(rate1); 

    if (withWithdrawFee) {
      touTariff.withEarlyWithdrawPayment(withDrawFee);
    } 

    System.out.println("TOU Tariff created from initial: " + touTariff.getRates());

    this.spec = touTariff;
    return touTariff;
  }

  @Override
  public TariffSpecification setTariff (TariffSpecification spec) {
    TariffSpecification touTariff = new TariffSpecification(broker.getBroker(), PowerType.CONSUMPTION);
    // Note that this assumes there are only 2 times to shift the demand with
    double competingPrice = spec.getRates().get(0).getValue();

    // Reads the responsiveMargin field directly, so an override of getResponsiveMargin has no
    // effect here. Example: a competing rate of 0.20 gives (0.20 + 0.1) × 0.99 = 0.297, then
    // capped at minimum price − 0.05.
    double price = Math.min((competingPrice - responsiveMargin) * priceMargin[0],
                            getMinPrice() - minimumMargin); 

    Rate rate = new Rate().withDailyBegin(times[0]).withDailyEnd(times[1]).withValue(price).withFixed(true);

    touTariff.addRate(rate); 

    // Same base scaled by 1.05 for the overnight span, e.g. 0.30 × 1.05 = 0.315 before the cap.
    double price1 = Math.min((competingPrice - responsiveMargin) * priceMargin[1],
                            getMinPrice() - minimumMargin); 

    Rate rate1 = new Rate().withDailyBegin(times[2]).withDailyEnd(times[3]).withValue(price1).withFixed(true);

    touTariff.addRate(rate1); 

    if (withWithdrawFee) {
      touTariff.withEarlyWithdrawPayment(withDrawFee);
    } 
    this.spec = touTariff;
    System.out.println("TOU Tariff created from responsive: " + touTariff.getRates());
    return touTariff;
  }

  @Override
  public TariffSpecification update() {
    double marketPrice = marketManager.getMeanMarketPrice()/1000;
    /* Lower the prices above the minimum, keeping the daily periods */
    TariffSpecification specAnswer = new TariffSpecification(broker.getBroker(), PowerType.CONSUMPTION);

    

    // Walks every stored rate, so the result keeps the same count and order as spec.
    for (int i = 0; i < spec.getRates().size(); i++) {
      if (spec.getRates().get(i).getValue() > getMinPrice()) {

        // Both periods get the same price, min(market − 0.05, minimum − 0.05), so the 0.99/1.05
        // spread is lost.
        double price = Math.min(marketPrice - minimumMargin,
                               getMinPrice() - minimumMargin); 
        // The new rate copies only the daily hours, not the fixed flag, and no withdraw fee is
        // carried over.
        Rate rate = new Rate().withDailyBegin(spec.getRates().get(i).getDailyBegin())
                              .withDailyEnd(spec.getRates().get(i).getDailyEnd())
                              .withValue(price);
        specAnswer.addRate(rate);
      } else {
        // Rates at or below the minimum price are reused as the same objects.
        specAnswer.addRate(spec.getRates().get(i));
      }
    }

    spec = specAnswer;
    return specAnswer;
  }

  @Override
  public TariffSpecification getSpec() {
    return this.spec;
  }
}
