/*
 * Stand-in for the host library's TariffRevoke: a broker's notice that one of its published
 * tariffs is withdrawn from the tariff market.
 */
package org.brirolor.common.msg;

import org.brirolor.common.Broker;
import org.brirolor.common.TariffSpecification;

public class TariffRevoke
{
  private Broker broker;
  private long tariffId;

  public TariffRevoke (Broker broker, TariffSpecification tariff)
  {
    this.broker = broker;
    this.tariffId = tariff.getId();
  }

  public Broker getBroker ()
  {
    return broker;
  }

  /** The id of the revoked tariff. */
  public long getId ()
  {
    return tariffId;
  }

  @Override
  public String toString ()
  {
    return "TariffRevoke(" + broker + ", " + tariffId + ")";
  }
}
