package org.brirolor.samplebroker.tariffs;

import java.util.ArrayList;
import java.util.List;

import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.samplebroker.PortfolioManagerService;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.MarketManager;

// Implements a tier based consumption fee
public class TieredTariffs extends FIMTariff {

  /**
   * Index i pairs a threshold with prices[i] and compPriceDifferences[i]. Our spec must hold at
   * most four rates, or the factor lookup overruns.
   */
  private double[] tiers = {0, 50, 100, 200};
  
  /**
   * These are multiples of the average price. For example, an average of 0.10 gives 0.15, 0.20,
   * 0.30 and 0.40 before the cap.
   */
  private double[] prices = {getAveragePrice() * 1.5, getAveragePrice() * 2.0, getAveragePrice() * 3.0, getAveragePrice() * 4.0};
  private double[] compPriceDifferences = {.99, 2.0, 3.0, 2.0};
  
  private boolean withWithdrawFee = false; 

  public TieredTariffs (BrokerContext broker, 
                            MarketManager marketManager, 
                            PortfolioManagerService portfolio) {
    super(broker, marketManager, portfolio);
  }
  
  @Override
  public TariffSpecification setTariff () {
    TariffSpecification tierTariff = new TariffSpecification(broker.getBroker(), PowerType.CONSUMPTION);
    ArrayList<Rate> rates = new ArrayList<Rate>();

    // Iterate through and simplify
    for (int i = 0; i < prices.length; i++) {
     // Each tier is capped at the portfolio minimum less 0.05.
     double price = Math.min(prices[i], getMinPrice() - minimumMargin); 
     rates.add(new Rate().withTierThreshold(tiers[i]).withValue(price).withFixed(true));
    }

    for (int i = 0; i < rates.size(); i++) {
      tierTariff.addRate(rates.get(i));
    }

    if (withWithdrawFee) {
      tierTariff.withEarlyWithdrawPayment(withDrawFee);
    } 
    this.spec = tierTariff;
    return tierTariff;
  }

  @Override
  public TariffSpecification setTariff (TariffSpecification spec) {
    TariffSpecification tierTariff = new TariffSpecification(broker.getBroker(), PowerType.CONSUMPTION);
    ArrayList<Rate> rates = new ArrayList<Rate>();

    // Iterate through and simplify
    List<Rate> compRates = spec.getRates();
    // A multi-rate competitor has up to four of its thresholds copied, with each tier priced from
    // its own rate.
    // A single-rate competitor has its one price scaled per our own tiers, which needs spec set
    // already.
    if (compRates.size() > 1) {
      for (int i = 0; i < Math.min(compRates.size(), compPriceDifferences.length); i++) {
        double compTier = spec.getRates().get(i).getTierThreshold();
        double competingPrice = spec.getRates().get(i).getValue();
        double price = Math.min(competingPrice - getResponsiveMargin(competingPrice), getMinPrice() - minimumMargin); 
        rates.add(new Rate().withTierThreshold(compTier).withValue(price).withFixed(true));
      }
      for (int j = 0; j < rates.size(); j++) {
        tierTariff.addRate(rates.get(j));
      }
    }
    else {
      // Assumes that the states of both tariffs are the same, which is false
      // but must be true anyways
      double competingPrice = spec.getRates().get(0).getValue();  
      List<Rate> ourTariffs = this.spec.getRates(); 
      for (int i = 0; i < ourTariffs.size(); i++) {
        // For example, competing 0.20 gives 0.198, 0.40, 0.60 and 0.40 before the cap.
        double price = Math.min(competingPrice * compPriceDifferences[i],
                               getMinPrice() - minimumMargin);
        // Rates built in this branch are not marked fixed.
        Rate rate = new Rate().withTierThreshold(ourTariffs.get(i).getTierThreshold()).withValue(price);
        tierTariff.addRate(rate);
      }
      // TODO Could have a more complex function for better negotiation strategies
    }
    if (withWithdrawFee) {
      tierTariff.withEarlyWithdrawPayment(withDrawFee);
    }
    this.spec = tierTariff;
    return tierTariff;
  }

  /**
   * Requires spec to be set, and always returns a new specification, never null. The withdraw fee
   * is not reapplied.
   */
  @Override
  public TariffSpecification update() {
    double marketPrice = marketManager.getMeanMarketPrice()/1000;
    /* Lower the prices above the minimum, keeping the tier thresholds */
    TariffSpecification specAnswer = new TariffSpecification(broker.getBroker(), PowerType.CONSUMPTION);

    for (int i = 0; i < spec.getRates().size(); i++) {
      // Only rates above the portfolio minimum are repriced. All others are copied as they are.
      if (spec.getRates().get(i).getValue() > getMinPrice()) {

        // For example, market 0.05 at index 1 gives 0.05 × 1.99 = 0.0995 before the cap.
        double price = Math.min(marketPrice * (compPriceDifferences[i] - 0.01),
                               getMinPrice() - minimumMargin); 
        // withValue is applied to the existing rate object, and that same object goes into the new
        // spec.
        Rate rate = spec.getRates().get(i).withValue(price);
        specAnswer.addRate(rate);
      } else {
        specAnswer.addRate(spec.getRates().get(i));
      }
    }

    spec = specAnswer;
    return specAnswer;
  }

  @Override
  public TariffSpecification getSpec() {
    return spec;
  }

  
}
