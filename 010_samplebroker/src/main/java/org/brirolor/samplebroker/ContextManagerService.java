package org.brirolor.samplebroker;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.brirolor.common.BankTransaction;
import org.brirolor.common.CashPosition;
import org.brirolor.common.Competition;
import org.brirolor.common.msg.DistributionReport;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.stereotype.Service;

/**
 * Handles incoming messages that are relevant to overall context, as
 * opposed to just a particular domain.
 *
 */
@Service // Spring creates a single instance at startup
public class ContextManagerService
  implements Initializable
{
  static private Logger log = Logger.getLogger(ContextManagerService.class);

  /**
   * Null until initialize is called. After that it holds the broker context passed in.
   */
  BrokerContext master;

  /**
   * Stays 0.0 until the first CashPosition arrives. Each report overwrites it, and BankTransaction
   * messages leave it unchanged.
   */
  private double cash = 0.0;

  /**
   * Default constructor.
   */
  public ContextManagerService()
  {
    super();
  }

  /**
   * Standard initialization
   */
  @Override
  public void initialize (BrokerContext broker)
  {
    // Keeps only the reference, so a second call replaces the earlier context.
    master = broker;
  }
  
  /**
   * BankTransaction represents an interest payment. Value can be positive or
   * negative.
   */
  public void handleMessage(BankTransaction tx)
  {
    // In this sample code, we only track cash position, so tx data can be
    // ignored here.
    // Should we be making use of this interest information?
  }

  /**
   * CashPosition captures the current bank balance.
   */
  public void handleMessage(CashPosition cp)
  {
    // Replaces the stored balance rather than adding to it, so cash always equals the latest
    // reported balance.
    cash = cp.getBalance();
    log.info("Cash position: " + cash);
  }

  /**
   * DistributionReport contains data for all brokers relating to the currently- 
   * active timeslot. 
   */
  public void handleMessage(DistributionReport dr)
  {
	  //current subs. report each broker's total consume/produce power and total
	  // negatively impact distribution network
	  // allocation of fees/credits would be effected by the distributionreport
	  // need to subscribe to this message!
  }

  /**
   * Competition describes the current game.
   */
  public void handleMessage(Competition comp)
  {
	  //this data allows the broker to adjust its own tariff cost parameters (eg. scale up or down) in the event its currently 
	  //implemented tariff cost structure is too exorbitant (eg. cap on total daily deviation from expected usage)
  }

  /**
   * Properties of the server, as broadcast at beginning of session.
   */
  public void handleMessage (Properties serverProps)
  {
    // we don't care about this now
  }
}
