/*
 * Stand-in for the host library's BankTransaction: the interest the bank credits or debits.
 */
package org.brirolor.common;

public class BankTransaction
{
  private Broker broker;
  private double amount;
  private int postedTimeslot;

  public BankTransaction (Broker broker, double amount, int postedTimeslot)
  {
    this.broker = broker;
    this.amount = amount;
    this.postedTimeslot = postedTimeslot;
  }

  public double getAmount ()
  {
    return amount;
  }

  @Override
  public String toString ()
  {
    return "BankTx(" + broker + ", ts" + postedTimeslot + ", " + amount + ")";
  }
}
