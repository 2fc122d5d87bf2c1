/*
 * Declares a single setTariff that always returns null and builds nothing.
 */
package org.brirolor.samplebroker.tariffs;

import org.brirolor.common.TariffSpecification;

public class VariableTariffs 
{
  public TariffSpecification setTariff () {
    return null;
  }
}
