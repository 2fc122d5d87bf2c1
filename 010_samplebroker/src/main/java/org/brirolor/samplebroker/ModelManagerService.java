package org.brirolor.samplebroker;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.brirolor.common.Tariff;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.CustomerBootstrapData;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Manages the usage predicting models of individual customers and of the total usage.
 *
 */

public class ModelManagerService 
	implements Initializable, Activatable
{
	
  static private Logger log = Logger.getLogger(ModelManagerService.class);
  
  private BrokerContext brokerContext; // master
  
  /**
   * Field injection happens after construction, so this is still null inside the constructor.
   */
  @Autowired
  private TimeslotRepo timeslotRepo;
  
  /**
   * Stays null until assigned; no method of this class allocates the array.
   */
  double[] totalUsage;
  
  /**
   * Null until assigned, because no method here creates the outer map, the inner maps or the
   * lists.
   */
  private HashMap<String, HashMap<PowerType, LinkedList<Tariff>>> competitorsTariffs;
  /**
   * Default constructor.
   */
  public ModelManagerService ()
  {
	super();
  }
  
  /**
   * CustomerBootstrapData is used to pre-populate the customer model
   * in order to avoid the cold-start problem.
   */
  public void handleMessage (CustomerBootstrapData cbd) 
  { 
  }

  
  /**
   * Standard initialization
   */
	@Override
	public void initialize(BrokerContext context) {
		
	}
	
	@Override
	public void activate(int timeslot) {
		
	}
}
