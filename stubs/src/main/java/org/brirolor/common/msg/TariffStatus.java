/*
 * Stand-in for the host library's TariffStatus: the tariff market's answer to a broker's
 * publication or revocation.
 */
package org.brirolor.common.msg;

import org.brirolor.common.Broker;

public class TariffStatus
{
  public enum Status { success, invalidTariff, noSuchTariff }

  private Broker broker;
  private long tariffId;
  private Status status;

  public TariffStatus (Broker broker, long tariffId, Status status)
  {
    this.broker = broker;
    this.tariffId = tariffId;
    this.status = status;
  }

  @Override
  public String toString ()
  {
    return "TariffStatus(" + broker + ", " + tariffId + ", " + status + ")";
  }
}
