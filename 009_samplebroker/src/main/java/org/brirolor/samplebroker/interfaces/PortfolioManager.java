/*
 * Declares per-index collected and anticipated usage queries, plus access to a market record.
 */
package org.brirolor.samplebroker.interfaces;

import org.brirolor.samplebroker.MarketRecord;

public interface PortfolioManager {

  public double collectUsage (int index);
  public double anticipateUsage (int index);
  public MarketRecord getMarketRec ();

}
