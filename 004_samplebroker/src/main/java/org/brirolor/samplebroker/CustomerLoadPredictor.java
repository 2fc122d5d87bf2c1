/*
 * Builds per-customer load vectors. Each vector is the customer's profile from the usage
 * prediction provider, with its sign set by the positive flag and shifted to a timeslot by
 * BrokerMath.shiftWeekProfile. Both batch methods walk the customer repository and call
 * predictCustomerLoad once for each selected customer. They collect the results in a new map keyed
 * by customer. initialize only stores the broker context, and activate does nothing.
 */
package org.brirolor.samplebroker;

import java.util.HashMap;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.EnergyPredictionManager;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.brirolor.samplebroker.interfaces.UsagePredictionProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Predicts customer loads from the customer profiles of the usage
 * prediction provider, shifted to the given timeslot.
 */
@Service
public class CustomerLoadPredictor
implements Initializable,Activatable, EnergyPredictionManager
{
  @Autowired
  private CustomerRepo customerRepo;
  
  @Autowired
  private TimeslotRepo timeslotRepo;
  
  @Autowired
  private UsagePredictionProvider predictor;
  
  private BrokerContext broker;

  @Override
  public void initialize (BrokerContext broker)
  {
    this.broker = broker;
  }

  @Override
  public synchronized void activate (int timeslot)
  {
  }

  @Override
  public ArrayRealVector predictCustomerLoad (CustomerInfo customer,
                                              boolean positive,
                                              int timeslot)
  {
    // A positive request negates the profile and any other request keeps it as is, so a profile
    // entry of 3.0 comes out as -3.0 when positive is true.
    int sign = positive ? -1 : 1;
    RealVector profile = predictor.getCustomerProfile(customer).mapMultiply(sign);
    if (profile.getDimension() != 168) {
    }
    return BrokerMath.shiftWeekProfile(profile, timeslot);
  }

  @Override
  public HashMap<CustomerInfo, ArrayRealVector>
  predictAllCustomers (boolean positive, int timeslot)
  {
    HashMap<CustomerInfo, ArrayRealVector> predictions =
            new HashMap<CustomerInfo, ArrayRealVector>();
    // Every customer in the repository gets an entry, so an empty repository yields an empty map.
    for (CustomerInfo customer : customerRepo.list()) {
      predictions.put(customer, predictCustomerLoad(customer, positive, timeslot));
    }
    return predictions;
  }

  @Override
  public HashMap<CustomerInfo, ArrayRealVector>
  predictCustomersByType (PowerType powerType,
                          boolean isGeneric,
                          boolean positive,
                          int timeslot)
  {
    HashMap<CustomerInfo, ArrayRealVector> predictions =
            new HashMap<CustomerInfo, ArrayRealVector>();
    for (CustomerInfo customer : customerRepo.list()) {
      // A customer is kept on an exact power-type match. When isGeneric is true, it is also kept
      // if its own power type canUse the requested one; with isGeneric false only exact matches
      // are kept.
      if (customer.getPowerType() == powerType
          || (isGeneric && customer.getPowerType().canUse(powerType))) {
        predictions.put(customer,
                        predictCustomerLoad(customer, positive, timeslot));
      }
    }
    return predictions;
  }
}
