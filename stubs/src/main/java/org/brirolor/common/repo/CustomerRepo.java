/*
 * Stand-in for the host library's CustomerRepo: the customer models of the current game, kept
 * by the broker's core from the Competition message.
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

  /** Forgets the customers of an earlier game. */
  public synchronized void recycle ()
  {
    customers.clear();
  }

  public synchronized void add (CustomerInfo customer)
  {
    customers.add(customer);
  }

  public synchronized CustomerInfo findByNameAndPowerType (String name, PowerType powerType)
  {
    for (CustomerInfo customer : customers)
      if (customer.getName().equals(name) && customer.getPowerType() == powerType)
        return customer;
    return null;
  }

  public synchronized List<CustomerInfo> list ()
  {
    return new ArrayList<>(customers);
  }

  public synchronized int size ()
  {
    return customers.size();
  }
}
