package org.brirolor.samplebroker.interfaces;

import java.util.HashSet;
import java.util.List;

import org.brirolor.common.Tariff;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;

/**
 * Provides access to known tariff specifications.
 *
 */
public interface TRM
{
  /**
   * Indicates whether a tariff has been registered.
   */
  boolean isRegistered(TariffSpecification spec);

  /**
   * Removes a tariff from the local registry.
   */
  void removeTariff(TariffSpecification spec);

  /**
   * Removes multiple tariffs from the local registry.
   */
  void removeTariffs(HashSet<TariffSpecification> specs);

  /**
   * Retrieves a tariff specification by id.
   */
  TariffSpecification getTariffSpecification(long id);

  /**
   * Retrieves a tariff instance by id.
   */
  Tariff findTariff(long id);

  /**
   * Obtains all tariffs supporting a given power type.
   */
  List<TariffSpecification> getTariffsByType(PowerType type);
}
