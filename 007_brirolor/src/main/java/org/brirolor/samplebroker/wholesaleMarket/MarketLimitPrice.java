/*
 * Result record for a row summary: min, max, mean and non-zero price count.
 */
package org.brirolor.samplebroker.wholesaleMarket;

public class MarketLimitPrice {
      public double meanprice = 0;
      public double maxprice = 0;
      public double minprice = 0;
      public int availablepricecount = 0;
      
      public MarketLimitPrice( ) {}
}
