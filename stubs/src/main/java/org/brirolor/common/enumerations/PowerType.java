/*
 * Stand-in for the host library's PowerType: the kind of load or source a customer or tariff is
 * for. A type is of its generic group (consumption, production, storage) and may be a special
 * kind of it.
 */
package org.brirolor.common.enumerations;

public enum PowerType
{
  CONSUMPTION, INTERRUPTIBLE_CONSUMPTION, THERMAL_STORAGE_CONSUMPTION,
  PRODUCTION, WIND_PRODUCTION, SOLAR_PRODUCTION, FOSSIL_PRODUCTION, PUMPED_STORAGE_PRODUCTION,
  STORAGE, BATTERY_STORAGE, ELECTRIC_VEHICLE;

  public PowerType getGenericType ()
  {
    if (isStorage())
      return STORAGE;
    return isProduction() ? PRODUCTION : CONSUMPTION;
  }

  public boolean isConsumption ()
  {
    return this == CONSUMPTION || this == INTERRUPTIBLE_CONSUMPTION
        || this == THERMAL_STORAGE_CONSUMPTION;
  }

  public boolean isProduction ()
  {
    return this == PRODUCTION || this == WIND_PRODUCTION || this == SOLAR_PRODUCTION
        || this == FOSSIL_PRODUCTION || this == PUMPED_STORAGE_PRODUCTION;
  }

  public boolean isInterruptible ()
  {
    return this == INTERRUPTIBLE_CONSUMPTION || this == THERMAL_STORAGE_CONSUMPTION;
  }

  public boolean isStorage ()
  {
    return this == STORAGE || this == BATTERY_STORAGE || this == ELECTRIC_VEHICLE;
  }

  /** Whether a customer of this type may take a tariff of the given type: its own or its generic one. */
  public boolean canUse (PowerType tariffType)
  {
    return tariffType == this || tariffType == getGenericType();
  }
}
