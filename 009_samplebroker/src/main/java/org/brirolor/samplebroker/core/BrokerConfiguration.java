package org.brirolor.samplebroker.core;

import java.util.HashMap;

import org.brirolor.samplebroker.wholesaleMarket.BalancingPrice;
import org.brirolor.samplebroker.wholesaleMarket.MarketClearingPrice;
import org.brirolor.samplebroker.wholesaleMarket.PredictedClearingPrice;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The broker's Spring configuration: its own services, the host
 * library's repositories and the named maps the services share.
 */
@Configuration
@ComponentScan({"org.brirolor.samplebroker", "org.brirolor.common"})
public class BrokerConfiguration
{
  /** Clearing prices by day of the game. */
  @Bean
  public HashMap<Integer, MarketClearingPrice> priceHistory ()
  {
    return new HashMap<>();
  }

  /** Balancing prices by day of the game. */
  @Bean
  public HashMap<Integer, BalancingPrice> balancingPriceHistory ()
  {
    return new HashMap<>();
  }

  /** Predicted clearing prices by day of the game. */
  @Bean
  public HashMap<Integer, PredictedClearingPrice> pricePrediction ()
  {
    return new HashMap<>();
  }
}
