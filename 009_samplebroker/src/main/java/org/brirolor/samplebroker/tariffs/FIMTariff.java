/*
 * Base for tariff builders that share pricing inputs: the market manager's mean price and the
 * portfolio's minimum price. Subclasses build a TariffSpecification from scratch, in reply to a
 * competitor's spec, or as an update, and store the result in spec. The margins here are added to
 * or subtracted from prices by every subclass.
 */
package org.brirolor.samplebroker.tariffs;

import org.brirolor.common.TariffSpecification;
import org.brirolor.samplebroker.PortfolioManagerService;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.MarketManager;

public abstract class FIMTariff {
  
  protected MarketManager marketManager;

  protected BrokerContext broker;
  protected TariffSpecification spec;

  /**
   * Negative, so subtracting it from a competing price raises that price by 0.1.
   */
  protected double responsiveMargin = -0.1;
  protected double minimumMargin= 0.05;

  protected boolean withEarlyWithdraw = false;
  protected double withDrawFee = -200.0;
  

  protected double initialMargin = 0.25;

  protected PortfolioManagerService
    portfolio;
  
  public FIMTariff(BrokerContext broker, 
                    MarketManager marketManager,
                    PortfolioManagerService portfolio)
  {
    this.broker = broker;
    this.marketManager = marketManager;
    // Stays null until a subclass setTariff stores a spec; update and getSpec depend on that first
    // call.
    this.spec = null;
    this.portfolio = portfolio;
  }
  
  public abstract TariffSpecification setTariff ();
  public abstract TariffSpecification update ();
  public abstract TariffSpecification setTariff(TariffSpecification spec);
  public abstract TariffSpecification getSpec ();

  /**
   * Ignores the price and always returns the fixed responsiveMargin.
   */
  public double getResponsiveMargin (double price)
  {
    return this.responsiveMargin;
  }

  public double getAveragePrice() {
    // Example: a mean of 50 becomes 0.05, and 0.05 minus the 0.05 minimumMargin gives 0.0.
    double marketPrice = marketManager.getMeanMarketPrice()/1000;
    return marketPrice - minimumMargin;
  }

  public double getMinPrice ()
  {
    return portfolio.getMinPrice();
  }

 }
