/*
 * Builds single-rate, fixed-price CONSUMPTION tariffs whose price is capped by the portfolio's
 * minimum price minus minimumMargin. A tariff can be built from the market mean, from a given
 * price, or in reply to a competitor's first rate. Every builder stores its result in spec. update
 * compares against that stored spec, so one of the setTariff methods must run first.
 */
package org.brirolor.samplebroker.tariffs;

import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.samplebroker.PortfolioManagerService;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.MarketManager;

/* Makes a fixed price tariff based on the MarketManager's
guidance for customer's minimum payment */
public class FixedPriceTariff extends FIMTariff {

  public FixedPriceTariff (BrokerContext broker, 
                            MarketManager marketManager, 
                            PortfolioManagerService portfolio) {
    super(broker, marketManager, portfolio);
  }

  @Override
  public TariffSpecification update() {
    double marketPrice = marketManager.getMeanMarketPrice()/1000;
    /* Undercut the current rate when it is above the market price minus the margin */
    if (spec.getRates().get(0).getValue() > marketPrice - minimumMargin) {
      
      // Example: a mean of 80 gives 0.08 and 0.08 − 0.05 = 0.03; with a minimum price of 0.06,
      // min(0.03, 0.01) = 0.01.
      double price = Math.min(marketPrice - minimumMargin ,getMinPrice() - minimumMargin);
      
      Rate rate = new Rate().withFixed(true).withValue(price);

      TariffSpecification specAnswer = new TariffSpecification(broker.getBroker(), PowerType.CONSUMPTION);
      specAnswer.addRate(rate);
      spec = specAnswer;
      return specAnswer;
    }
     // Returns null when the current rate is already at or below market − margin, and spec stays
     // unchanged.
     return null;
    
  }
  
  @Override
  public TariffSpecification setTariff () {
    double marketPrice = marketManager.getMeanMarketPrice()/1000;

    // Uses initialMargin (0.25) against the market, but minimumMargin against the minimum price.
    double price = Math.min(marketPrice - initialMargin, getMinPrice() - minimumMargin);

    Rate rate = new Rate().withFixed(true).withValue(price);
    TariffSpecification specAnswer = new TariffSpecification(broker.getBroker(), PowerType.CONSUMPTION);
    specAnswer.addRate(rate);
    if (withEarlyWithdraw) {
      specAnswer.withEarlyWithdrawPayment(withDrawFee);
    }
    this.spec = specAnswer;
    return specAnswer;
  }


  /**
   * Takes the price exactly as given, with no market or minimum-price cap.
   */
  public TariffSpecification setTariff (double price) {
    Rate rate = new Rate().withFixed(true).withValue(price);
    TariffSpecification specAnswer = new TariffSpecification(broker.getBroker(), PowerType.CONSUMPTION);
    specAnswer.addRate(rate);
    if (withEarlyWithdraw) {
      specAnswer.withEarlyWithdrawPayment(withDrawFee);
    }
    spec = specAnswer;
    return specAnswer;
  }

  @Override
  public TariffSpecification setTariff(TariffSpecification spec) {
    double marketPrice = marketManager.getMeanMarketPrice()/1000.0;
    TariffSpecification specAnswer = new TariffSpecification(broker.getBroker(), PowerType.CONSUMPTION);

    // Only the competitor's first rate is read, so any further rates or tiers are ignored.
    double competingPrice = spec.getRates().get(0).getValue();
    
    // Example: a competing rate of 0.20 gives 0.20 + 0.1 = 0.30; with a minimum price of 0.30,
    // min(0.30, 0.25) = 0.25.
    double price = Math.min(competingPrice - getResponsiveMargin(competingPrice), getMinPrice() - minimumMargin); 
    Rate rate = new Rate().withFixed(true).withValue(price);
    // TODO Better competing offer function, maybe nonlinear?
    if (withEarlyWithdraw) {
      specAnswer.withEarlyWithdrawPayment(withDrawFee);
    }
    specAnswer.addRate(rate);
    
    this.spec = specAnswer;
    return specAnswer;
  }

  @Override
  public TariffSpecification getSpec() {
    return spec;
  }

  public TariffSpecification setTariffWithWithdraw (TariffSpecification spec) {
    TariffSpecification specAnswer = setTariff(spec);
    // Recomputes the price from the raw competing rate, not the raised one set by setTariff(spec).
    // Example: min(0.20, 0.25) × 0.95 = 0.19.
    double price = Math.min(spec.getRates().get(0).getValue(), getMinPrice() - minimumMargin);
    // The result of withValue is discarded, so this relies on changing the rate object inside
    // specAnswer, which is also the object now held in spec.
    specAnswer.getRates().get(0).withValue(price*0.95);
    // Adds the withdraw fee whatever withEarlyWithdraw holds.
    specAnswer.withEarlyWithdrawPayment(withDrawFee);
    return specAnswer;
  }

}
