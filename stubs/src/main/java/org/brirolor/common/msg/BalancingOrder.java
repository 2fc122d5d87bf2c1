/*
 * Stand-in for the host library's BalancingOrder: a broker offers the balancing market the
 * regulation of one of its tariffs' customers, the given share of it at the given price.
 */
package org.brirolor.common.msg;

import org.brirolor.common.Broker;
import org.brirolor.common.TariffSpecification;

public class BalancingOrder
{
  private Broker broker;
  private long tariffId;
  private double exerciseRatio;
  private double price;

  public BalancingOrder (Broker broker, TariffSpecification tariff, double exerciseRatio,
                         double price)
  {
    this.broker = broker;
    this.tariffId = tariff.getId();
    this.exerciseRatio = exerciseRatio;
    this.price = price;
  }

  @Override
  public String toString ()
  {
    return "BalancingOrder(" + broker + ", tariff " + tariffId + ", ratio " + exerciseRatio
        + ", price " + price + ")";
  }
}
