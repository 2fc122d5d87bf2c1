package org.brirolor.samplebroker.interfaces;

import java.util.HashSet;
import java.util.List;

import org.brirolor.common.Tariff;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;

/**
 * Keeps the broker's tariff specifications and their tariffs.
 *
 */
public interface TariffRegistry
{
  /**
   * Registers a specification and its tariff; false if it is refused.
   */
  boolean addTariff(TariffSpecification spec);

  /**
   * Removes a tariff and its specification for good.
   */
  void removeTariff(TariffSpecification spec);

  /**
   * Deletes the tariffs of the given specifications.
   */
  void deleteTariffs(HashSet<TariffSpecification> specs);

  TariffSpecification findSpecification(long id);

  Tariff findTariff(long id);

  List<TariffSpecification> findSpecificationsByPowerType(PowerType type);
}
