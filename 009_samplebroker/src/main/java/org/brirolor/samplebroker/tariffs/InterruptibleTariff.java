/*
 * Builds single-rate INTERRUPTIBLE_CONSUMPTION tariffs that pair a price with a maximum
 * curtailment share. The initial and update paths price from the market mean minus
 * initialPriceMargin and use initialCurtailment. The competitive path copies the curtailment from
 * the competitor, or from our own stored spec. Every path replaces spec, and update needs a prior
 * setTariff so that spec is non-null.
 */
package org.brirolor.samplebroker.tariffs;

import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.samplebroker.PortfolioManagerService;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.MarketManager;

// Creates an interruptible tariff
public class InterruptibleTariff extends FIMTariff {
  
  /**
   * Maximum curtailment set on new and updated rates.
   */
  double initialCurtailment = 0.7;
  double initialPriceMargin = 0.03;


  public InterruptibleTariff (BrokerContext broker, 
                            MarketManager marketManager, 
                            PortfolioManagerService portfolio) {
    super(broker, marketManager, portfolio);
  }

  @Override
  public TariffSpecification setTariff() {
    TariffSpecification spec = new TariffSpecification(broker.getBroker(),
                                                       PowerType.INTERRUPTIBLE_CONSUMPTION);
    double marketPrice = marketManager.getMeanMarketPrice()/1000;

    // Example: a mean of 50 gives 0.05 − 0.03 = 0.02; with a minimum price of 0.10, min(0.02,
    // 0.05) = 0.02.
    double price = Math.min(marketPrice - initialPriceMargin, getMinPrice() - minimumMargin); 
    Rate rate = new Rate().withMaxCurtailment(initialCurtailment).withValue(price);
    spec.addRate(rate);
    this.spec = spec;
    return spec;
  }

  @Override
  public TariffSpecification setTariff(TariffSpecification spec) {
    TariffSpecification specAnswer = new TariffSpecification(broker.getBroker(), 
                                                             PowerType.INTERRUPTIBLE_CONSUMPTION);
    double competingPrice = spec.getRates().get(0).getValue();

    // Unlike the other paths, caps at the plain minimum price without subtracting minimumMargin.
    double price = Math.min(competingPrice - getResponsiveMargin(competingPrice), getMinPrice()); 
    Rate rate = new Rate();
    // An interruptible competitor supplies its own curtailment. For any other power type, our
    // current spec's first rate supplies it, which needs spec to be set already.
    if (spec.getPowerType() == PowerType.INTERRUPTIBLE_CONSUMPTION) {
      rate = new Rate().withMaxCurtailment(spec.getRates().get(0).getMaxCurtailment()).withValue(price);
    } else {
      rate = new Rate().withMaxCurtailment(this.spec.getRates().get(0).getMaxCurtailment()).withValue(price);
    }
    specAnswer.addRate(rate);
    this.spec = specAnswer;
    return specAnswer;
  }

  @Override
  public TariffSpecification update() {
    double marketPrice = marketManager.getMeanMarketPrice()/1000;
    /* Undercut the current rate when it is above the market price minus the margin */
    if (this.spec.getRates().get(0).getValue() > marketPrice - minimumMargin) {
      TariffSpecification spec = new TariffSpecification(broker.getBroker(), 
                                                         PowerType.INTERRUPTIBLE_CONSUMPTION);
      double price = Math.min(marketPrice - initialPriceMargin, getMinPrice() - minimumMargin);
      // Resets curtailment to initialCurtailment, dropping any value copied from a competitor.
      Rate rate = new Rate().withMaxCurtailment(initialCurtailment).withValue(price);
      spec.addRate(rate);
      this.spec = spec;
      return spec;
    }
    // Returns null, leaving spec unchanged, when the current rate is already at or below the
    // threshold.
    return null;
  }

  @Override
  public TariffSpecification getSpec() {
    return this.spec;
  }
  
}
