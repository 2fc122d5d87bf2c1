/*
 * Stand-in for the host library's CustomerRepo: the game's customers, kept current by the
 * broker's core from the Competition.
 */
package org.brirolor.common.repo;

import java.util.ArrayList;
import java.util.List;

import org.brirolor.common.CustomerInfo;
import org.brirolor.common.enumerations.PowerType;
import org.springframework.stereotype.Service;

@Service
public class CustomerRepo
{
  private List<CustomerInfo> customers = new ArrayList<>();

  public void add (CustomerInfo customer)
  {
    customers.add(customer);
  }

  public CustomerInfo findByNameAndPowerType (String name, PowerType powerType)
  {
    for (CustomerInfo customer : customers)
      if (customer.getName().equals(name) && customer.getPowerType() == powerType)
        return customer;
    return null;
  }

  public void recycle ()
  {
    customers.clear();
  }
}
