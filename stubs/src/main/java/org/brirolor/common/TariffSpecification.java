/*
 * Stand-in for the host library's TariffSpecification: the terms of a tariff that a broker
 * offers, as published on the tariff market. Payments are from the customer's side (negative:
 * the customer pays).
 */
package org.brirolor.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.brirolor.common.enumerations.PowerType;
import org.joda.time.Instant;

public class TariffSpecification
{
  private static AtomicLong idCounter = new AtomicLong(1);

  private long id = idCounter.getAndIncrement();
  private Broker broker;
  private PowerType powerType;
  private long minDuration = 0;
  private Instant expiration = null;
  private double signupPayment = 0.0;
  private double earlyWithdrawPayment = 0.0;
  private double periodicPayment = 0.0;
  private List<Rate> rates = new ArrayList<>();
  private List<RegulationRate> regulationRates = new ArrayList<>();
  private List<Long> supersedes = new ArrayList<>();

  public TariffSpecification (Broker broker, PowerType powerType)
  {
    this.broker = broker;
    this.powerType = powerType;
  }

  public long getId ()
  {
    return id;
  }

  public Broker getBroker ()
  {
    return broker;
  }

  public PowerType getPowerType ()
  {
    return powerType;
  }

  /** Minimum subscription time in milliseconds. */
  public long getMinDuration ()
  {
    return minDuration;
  }

  public TariffSpecification withMinDuration (long minDuration)
  {
    this.minDuration = minDuration;
    return this;
  }

  /** The time the tariff stops taking new subscribers, or null for never. */
  public Instant getExpiration ()
  {
    return expiration;
  }

  public TariffSpecification withExpiration (Instant expiration)
  {
    this.expiration = expiration;
    return this;
  }

  public double getSignupPayment ()
  {
    return signupPayment;
  }

  public TariffSpecification withSignupPayment (double signupPayment)
  {
    this.signupPayment = signupPayment;
    return this;
  }

  public double getEarlyWithdrawPayment ()
  {
    return earlyWithdrawPayment;
  }

  public TariffSpecification withEarlyWithdrawPayment (double earlyWithdrawPayment)
  {
    this.earlyWithdrawPayment = earlyWithdrawPayment;
    return this;
  }

  /** Payment per day. */
  public double getPeriodicPayment ()
  {
    return periodicPayment;
  }

  public TariffSpecification withPeriodicPayment (double periodicPayment)
  {
    this.periodicPayment = periodicPayment;
    return this;
  }

  public List<Rate> getRates ()
  {
    return rates;
  }

  public TariffSpecification addRate (Rate rate)
  {
    rates.add(rate);
    return this;
  }

  /** A storage tariff's payments for regulation; they are not usage rates. */
  public TariffSpecification addRate (RegulationRate rate)
  {
    regulationRates.add(rate);
    return this;
  }

  public TariffSpecification addSupersedes (long specId)
  {
    supersedes.add(specId);
    return this;
  }

  /** A spec is valid when it has rates, all of them valid, and no negative duration. */
  public boolean isValid ()
  {
    return !rates.isEmpty() && minDuration >= 0 && rates.stream().allMatch(Rate::isValid);
  }

  @Override
  public String toString ()
  {
    return "TariffSpec(" + id + ", " + broker + ", " + powerType + ", " + rates
        + (regulationRates.isEmpty() ? "" : ", " + regulationRates) + ")";
  }
}
