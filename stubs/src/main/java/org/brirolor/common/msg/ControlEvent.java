/*
 * Stand-in for the host library's ControlEvent: an action of the server on the customers of one
 * of a broker's tariffs in a timeslot.
 */
package org.brirolor.common.msg;

import org.brirolor.common.Broker;
import org.brirolor.common.TariffSpecification;

public abstract class ControlEvent
{
  private Broker broker;
  private TariffSpecification tariffSpec;
  private int timeslotIndex;

  protected ControlEvent (Broker broker, TariffSpecification tariffSpec, int timeslotIndex)
  {
    this.broker = broker;
    this.tariffSpec = tariffSpec;
    this.timeslotIndex = timeslotIndex;
  }

  protected ControlEvent ()
  {
  }

  public TariffSpecification getTariffSpec ()
  {
    return tariffSpec;
  }

  public int getTimeslotIndex ()
  {
    return timeslotIndex;
  }
}
