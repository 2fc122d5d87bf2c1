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
 * Spring-managed service; the broker context arrives through initialize, not the constructor.
 */
@Service
public class ContextManagerService implements Initializable
{
  private static Logger log =
      Logger.getLogger(ContextManagerService.class);

  
  BrokerContext master;

  private double cash = 0.0;  // current cash balance based on local info only

  public ContextManagerService ()
  {
    super();
  }

  /**
   * Last balance reported by the server; 0.0 until the first CashPosition arrives.
   */
  public double getCashBalance ()
  {
    return cash;
  }

  @Override
  public void initialize (BrokerContext broker)
  {
    master = broker;
  }

  // ------------ message receivers ----------------

  public void handleMessage (BankTransaction btx)
  {
  }

  // message conveys cash balance in our bank account
  public void handleMessage(CashPosition cp)
  {
    // Overwrites rather than adds, so each report replaces the local balance completely.
    cash = cp.getBalance();
  }

  public void handleMessage (DistributionReport dr)
  {
  }

  // receives the Competition instance
  public void handleMessage (Competition comp)
  {
  }

  // receives server configuration properties
  public void handleMessage (Properties serverProps)
  {
    // this could extract the bootstrap parameters
  }

}
