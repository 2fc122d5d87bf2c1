/*
 * Supplies the price profile as the market statistics' demand profile, shifted by the current
 * timeslot serial number through BrokerMath.shiftWeekProfile. initialize does nothing, so the
 * result depends only on the two injected services at call time.
 */
package org.brirolor.samplebroker;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.brirolor.samplebroker.interfaces.MarketStatistics;
import org.brirolor.samplebroker.interfaces.PriceProfileModel;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Provides the price profile: the demand profile of the market statistics,
 * shifted by the current timeslot.
 */
@Service
public class ForecastProvider
  implements Initializable, PriceProfileModel
{
  @Autowired
  private MarketStatistics forecaster;

  @Autowired
  private TimeslotRepo timeslotRepo;

  @Override
  public void initialize (BrokerContext broker)
  {
  }

  @Override
  public ArrayRealVector getPriceProfile ()
  {
    ArrayRealVector demand = forecaster.getDemandProfile();
    // The serial number is read on every call, so calls made in different timeslots return
    // differently aligned vectors.
    int serial = timeslotRepo.currentSerialNumber();
    return BrokerMath.shiftWeekProfile(demand, serial);
  }

}
