/*
 * Part of the game-server stand-in: a few simulated customers with daily load shapes. Each
 * timeslot's usage follows from the hour, the day of the week and the weather.
 */
package org.brirolor.server;

import java.util.ArrayList;
import java.util.List;

import org.brirolor.common.CustomerInfo;
import org.brirolor.common.WeatherReport;
import org.brirolor.common.enumerations.PowerType;

class CustomerModel
{
  private List<CustomerInfo> customers = new ArrayList<>();

  CustomerModel ()
  {
    customers.add(new CustomerInfo("Village-1", 500));
    customers.add(new CustomerInfo("Office-1", 50));
    customers.add(new CustomerInfo("Factory-1", 2)
        .withPowerType(PowerType.INTERRUPTIBLE_CONSUMPTION));
    customers.add(new CustomerInfo("WindPark-1", 1).withPowerType(PowerType.WIND_PRODUCTION));
    customers.add(new CustomerInfo("SolarFarm-1", 40).withPowerType(PowerType.SOLAR_PRODUCTION));
  }

  List<CustomerInfo> getCustomers ()
  {
    return customers;
  }

  /**
   * The energy one member of the customer uses (or, for a producer, makes)
   * in the timeslot, in kWh, never negative. Timeslot 0 starts on a Monday
   * at midnight.
   */
  double usagePerMember (CustomerInfo customer, int timeslot, WeatherReport weather)
  {
    int hour = timeslot % 24;
    boolean workday = (timeslot / 24) % 7 < 5;
    double heating = Math.max(0, 15 - weather.getTemperature());
    switch (customer.getPowerType()) {
    case WIND_PRODUCTION:
      return 600 * Math.min(1, Math.pow(weather.getWindSpeed() / 12, 3));
    case SOLAR_PRODUCTION:
      return 5 * Math.max(0, Math.sin(Math.PI * (hour - 6) / 12))
          * (1 - 0.75 * weather.getCloudCover());
    case INTERRUPTIBLE_CONSUMPTION:
      return (hour >= 6 && hour < 22) ? 150 : 80;
    default:
      if (customer.getName().startsWith("Office"))
        return (workday && hour >= 8 && hour < 18 ? 3.0 : 0.5) + 0.1 * heating;
      double peak = (hour >= 7 && hour < 9) || (hour >= 17 && hour < 22) ? 0.5 : 0.0;
      return 0.4 + peak + 0.03 * heating;
    }
  }

  /** The whole population's usage in the timeslot, in kWh. */
  double usage (CustomerInfo customer, int timeslot, WeatherReport weather)
  {
    return customer.getPopulation() * usagePerMember(customer, timeslot, weather);
  }
}
