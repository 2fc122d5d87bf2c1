/*
 * Stand-in for the host library's CustomerBootstrapData: a customer's net usage (whole
 * population) in each timeslot of the bootstrap period, as its broker sees it: kWh consumed
 * negative, produced positive.
 */
package org.brirolor.common.msg;

import org.brirolor.common.enumerations.PowerType;

public class CustomerBootstrapData
{
  private String customerName;
  private PowerType powerType;
  private double[] netUsage;

  public CustomerBootstrapData (String customerName, PowerType powerType, double[] netUsage)
  {
    this.customerName = customerName;
    this.powerType = powerType;
    this.netUsage = netUsage;
  }

  public String getCustomerName ()
  {
    return customerName;
  }

  public PowerType getPowerType ()
  {
    return powerType;
  }

  public double[] getNetUsage ()
  {
    return netUsage;
  }
}
