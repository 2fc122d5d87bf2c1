/*
 * Holds the broker's view of the current game state as a Spring service. initialize stores the
 * parent broker context. Of the message handlers, only the CashPosition one changes state: it
 * records the latest cash balance and logs it.
 */
package org.brirolor.samplebroker;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.BankTransaction;
import org.brirolor.common.CashPosition;
import org.brirolor.common.Competition;
import org.brirolor.common.msg.DistributionReport;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.stereotype.Service;

/**
 * This class manages the context - the current state of the game.
 */
@Service
public class ContextManagerService implements Initializable {
	  private static Logger log =
		      LogManager.getLogger(ContextManagerService.class);

	  //reference to parent broker
	  BrokerContext master;
	  
	  // context variables
	  private double cash = 0.0;

	  // start a new game
	  @Override
	  public void initialize (BrokerContext broker)
	  {
	    master = broker;
	  }
	  
	  
	// message handlers
	  public void handleMessage(BankTransaction btx)
	  {
	   
	  }

	  public void handleMessage(CashPosition cp)
	  {
	    // The balance is replaced rather than accumulated, so each CashPosition overwrites the
	    // previous one.
	    cash = cp.getBalance();
	    log.info("Cash position: " + cash);
	  }

	  public void handleMessage(DistributionReport dr)
	  {
	    
	  }

	  public void handleMessage(Competition comp)
	  {
	    
	  }
	  
	  public void handleMessage(Properties serverProps) {
		    
	  }
	  

}
