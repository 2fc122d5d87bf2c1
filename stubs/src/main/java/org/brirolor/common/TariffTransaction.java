/*
 * Stand-in for the host library's TariffTransaction: money and energy that move between a broker
 * and its customers under a tariff, from the broker's side (a consumer's kWh are negative, the
 * charge he pays positive).
 */
package org.brirolor.common;

public class TariffTransaction
{
  public enum Type { PUBLISH, REVOKE, SIGNUP, WITHDRAW, CONSUME, PRODUCE, PERIODIC }

  private Broker broker;
  private Timeslot postedTimeslot;
  private Type txType;
  private TariffSpecification tariffSpec;
  private CustomerInfo customerInfo;
  private int customerCount;
  private double kWh;
  private double charge;

  public TariffTransaction (Broker broker, Timeslot postedTimeslot, Type txType,
                            TariffSpecification tariffSpec, CustomerInfo customerInfo,
                            int customerCount, double kWh, double charge)
  {
    this.broker = broker;
    this.postedTimeslot = postedTimeslot;
    this.txType = txType;
    this.tariffSpec = tariffSpec;
    this.customerInfo = customerInfo;
    this.customerCount = customerCount;
    this.kWh = kWh;
    this.charge = charge;
  }

  public Timeslot getPostedTimeslot ()
  {
    return postedTimeslot;
  }

  public int getPostedTimeslotIndex ()
  {
    return postedTimeslot.getSerialNumber();
  }

  public Type getTxType ()
  {
    return txType;
  }

  public TariffSpecification getTariffSpec ()
  {
    return tariffSpec;
  }

  public CustomerInfo getCustomerInfo ()
  {
    return customerInfo;
  }

  public int getCustomerCount ()
  {
    return customerCount;
  }

  public double getKWh ()
  {
    return kWh;
  }

  public double getCharge ()
  {
    return charge;
  }

  @Override
  public String toString ()
  {
    return "TariffTx(" + broker + ", " + postedTimeslot + ", " + txType + ", " + customerInfo
        + ", " + customerCount + ", " + kWh + " kWh, " + charge + ")";
  }
}
