package org.brirolor.common.msg;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.state.Domain;
import org.brirolor.common.state.StateLogging;

/**
 * Brirolor-balancing-control-event type.
 * 
 * @see org.brirolor.common.TariffSpecification
 * @see org.brirolor.common.msg.ControlEvent
 */
@Domain
@XStreamAlias("balancing-control")
public class BalancingControlEvent extends ControlEvent
{

  // CONSTRUCTOR
  public BalancingControlEvent (TariffSpecification spec,
                                double kwh, double payment, int timeslotIndex)
  {
    // spec must not be null: the broker is taken from the tariff specification, so the event
    // always belongs to the broker that offered the tariff.
    super(spec.getBroker(), spec, timeslotIndex);
    this.kwh = kwh;
    this.payment = payment;
  }

  // ------- Fields ----------
  @XStreamAsAttribute
  private double kwh = 0.0;

  /**
   * Both amounts are written as XML attributes by XStream rather than as child elements.
   */
  @XStreamAsAttribute
  private double payment = 0.0;

  // -------- Accessors --------
  /**
   * The amount of kWh for which this event represents a reduction from
   * the expected target.
   */
  public double getKwh ()
  {
    return kwh;
  }
  

  /**
   * The amount paid to the broker for curtailing.
   */
  public double getPayment()
  {
    return payment;
  }


  // ------------ Constructor used by XStream --------------
  protected BalancingControlEvent ()
  {
    // Used only by XStream; kwh and payment keep their 0.0 defaults until deserialization fills
    // them.
    super();
  }
}
