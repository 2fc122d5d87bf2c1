/*
 * Publishes a BATTERY_STORAGE tariff in timeslot 360, combining a seconds-response regulation rate
 * with a fixed -0.4 rate. When the server echoes that specification back, handleMessage keeps it
 * if it is ours. In timeslot 362 two balancing orders are sent that reference the kept
 * specification, so it must arrive between those two timeslots.
 */
package org.brirolor.samplebroker;

import org.brirolor.common.Rate;
import org.brirolor.common.RegulationRate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.XMLMessageConverter;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.BalancingOrder;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service // Spring creates a single instance at startup
public class TariffMarketStorageService
  implements Activatable, Initializable
{

  // ----------- Fields ------------ //
  BrokerContext broker;
  
  @Autowired
  XMLMessageConverter converter;
  
  /**
   * Set only by handleMessage and null until our own battery specification has been received.
   */
  private TariffSpecification batteryStorageTariffSpecification;
  
  @Override
  public void initialize(BrokerContext broker)
  {
    this.broker = broker;
  }
  
  @Override
  public void activate(int timeslot)
  {
    if (timeslot == 360) {
      RegulationRate secondsRegulationRate = new RegulationRate()
        .withResponse(RegulationRate.ResponseTime.SECONDS)
        .withUpRegulationPayment(0.6)    //regulation capacity per kW up
        .withDownRegulationPayment(-0.15);  //regulation capacity per kW down
      Rate normalRate = new Rate().withFixed(true).withValue(-0.4);
      TariffSpecification spec = 
        new TariffSpecification(broker.getBroker(), PowerType.BATTERY_STORAGE)
        .withMinDuration(14L)
        .withEarlyWithdrawPayment(-20.0)
        .withSignupPayment(10.0)
        .addRate(secondsRegulationRate)
        .addRate(normalRate);
      broker.sendMessage(spec);
    }
    // Both orders use whatever specification handleMessage stored after the timeslot-360
    // publication.
    if (timeslot == 362) {
      BalancingOrder regulatedOrderUpUpgradePayment = new BalancingOrder(broker.getBroker(), 
          batteryStorageTariffSpecification, 1.4, 0.6);
      BalancingOrder regulatedOrderDownUpgradePayment = new BalancingOrder(broker.getBroker(), 
          batteryStorageTariffSpecification, -0.4, -0.15);
      broker.sendMessage(regulatedOrderUpUpgradePayment);
      broker.sendMessage(regulatedOrderDownUpgradePayment);
    }
  }
  
  public synchronized void handleMessage(TariffSpecification tariffSpecification)
  {
    if (tariffSpecification.getPowerType()!=PowerType.BATTERY_STORAGE) {
      return;
    }
    // Ownership is decided by comparing usernames, not broker objects.
    if (!broker.getBroker().getUsername().equals(tariffSpecification.getBroker().getUsername())) {
      return;
    }
    // Only our own specs are accepted, and the most recent BATTERY_STORAGE spec replaces the
    // earlier one.
    batteryStorageTariffSpecification = tariffSpecification;
  }
}
