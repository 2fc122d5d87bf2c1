/*
 * Stand-in for the host library's CashPosition: the broker's bank balance.
 */
package org.brirolor.common;

public class CashPosition
{
  private Broker broker;
  private double balance;
  private int postedTimeslot;

  public CashPosition (Broker broker, double balance, int postedTimeslot)
  {
    this.broker = broker;
    this.balance = balance;
    this.postedTimeslot = postedTimeslot;
  }

  public double getBalance ()
  {
    return balance;
  }

  @Override
  public String toString ()
  {
    return "CashPosition(" + broker + ", ts" + postedTimeslot + ", " + balance + ")";
  }
}
