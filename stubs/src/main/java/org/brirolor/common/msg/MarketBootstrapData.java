/*
 * Stand-in for the host library's MarketBootstrapData: the wholesale market's traded MWh and mean
 * price for each timeslot of the bootstrap period.
 */
package org.brirolor.common.msg;

public class MarketBootstrapData
{
  private double[] mwh;
  private double[] marketPrice;

  public MarketBootstrapData (double[] mwh, double[] marketPrice)
  {
    this.mwh = mwh;
    this.marketPrice = marketPrice;
  }

  public double[] getMwh ()
  {
    return mwh;
  }

  public double[] getMarketPrice ()
  {
    return marketPrice;
  }
}
