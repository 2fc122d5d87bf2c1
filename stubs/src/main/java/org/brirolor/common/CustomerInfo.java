/*
 * Stand-in for the host library's CustomerInfo: a customer model (a population of like
 * consumers or producers) as the brokers see it.
 */
package org.brirolor.common;

import java.util.concurrent.atomic.AtomicLong;

import org.brirolor.common.enumerations.PowerType;

public class CustomerInfo
{
  private static AtomicLong idCounter = new AtomicLong(1);

  private long id = idCounter.getAndIncrement();
  private String name;
  private int population;
  private PowerType powerType = PowerType.CONSUMPTION;

  public CustomerInfo (String name, int population)
  {
    this.name = name;
    this.population = population;
  }

  public CustomerInfo withPowerType (PowerType powerType)
  {
    this.powerType = powerType;
    return this;
  }

  public String getName ()
  {
    return name;
  }

  public int getPopulation ()
  {
    return population;
  }

  public PowerType getPowerType ()
  {
    return powerType;
  }

  @Override
  public String toString ()
  {
    return name;
  }
}
