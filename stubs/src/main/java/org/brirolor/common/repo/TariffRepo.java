/*
 * Stand-in for the host library's TariffRepo: the tariff specifications the broker knows of,
 * its own and those published by others, each with its tariff.
 */
package org.brirolor.common.repo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brirolor.common.Broker;
import org.brirolor.common.Tariff;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.springframework.stereotype.Service;

@Service
public class TariffRepo
{
  private Map<Long, TariffSpecification> specs = new LinkedHashMap<>();

  // the tariff of each specification added, until it is removed
  private Map<Long, Tariff> tariffs = new LinkedHashMap<>();

  public synchronized void addSpecification (TariffSpecification spec)
  {
    specs.put(spec.getId(), spec);
    tariffs.put(spec.getId(), new Tariff(spec));
  }

  public synchronized TariffSpecification findSpecificationById (long id)
  {
    return specs.get(id);
  }

  public synchronized void removeSpecification (long id)
  {
    specs.remove(id);
  }

  public synchronized List<TariffSpecification> findTariffSpecificationsByBroker (Broker broker)
  {
    List<TariffSpecification> result = new ArrayList<>();
    for (TariffSpecification spec : specs.values())
      if (spec.getBroker() == broker)
        result.add(spec);
    return result;
  }

  public synchronized List<TariffSpecification> findTariffSpecificationsByPowerType (PowerType type)
  {
    List<TariffSpecification> result = new ArrayList<>();
    for (TariffSpecification spec : specs.values())
      if (spec.getPowerType() == type)
        result.add(spec);
    return result;
  }

  public synchronized Tariff findTariffById (long id)
  {
    return tariffs.get(id);
  }

  public synchronized void removeTariff (Tariff tariff)
  {
    if (tariff != null)
      tariffs.remove(tariff.getTariffSpec().getId());
  }

  public synchronized void deleteTariff (Tariff tariff)
  {
    removeTariff(tariff);
  }
}
