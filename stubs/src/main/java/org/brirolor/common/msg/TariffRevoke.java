/*
 * Stand-in for the host library's TariffRevoke: a broker withdraws one of its tariffs, named by
 * the tariff's id.
 */
package org.brirolor.common.msg;

import org.brirolor.common.Broker;
import org.brirolor.common.TariffSpecification;

public class TariffRevoke
{
  private Broker broker;
  private long tariffId;

  public TariffRevoke (Broker broker, TariffSpecification spec)
  {
    this.broker = broker;
    this.tariffId = spec.getId();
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
}
