/*
 * Checks the TE3DM tariff expert as the shared game left it: the initial tariffs sent in the first
 * timeslot, the improvement one day later, the Q-learning store and the tracking of competitor
 * tariffs. The expert is read by reflection from PortfolioManagerService's private tariffExpert
 * field, so the tests see the same instance the game ran. The store test also checks that a second
 * TE3DM, after init, reports the same Q-value for every state and action held in the store.
 */
package org.brirolor.samplebroker.TariffExpert.TE3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.TariffTransaction;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.TariffRevoke;
import org.brirolor.samplebroker.GameFixture;
import org.brirolor.samplebroker.PortfolioManagerService;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.TariffExpertTools;
import org.junit.jupiter.api.Test;

class TE3DMTest
{
  @Test
  void publishesInitialTariffsPerProfileGroupAndCustomersTakeThem ()
  {
    List<TariffSpecification> initial =
        GameFixture.sent(TariffSpecification.class, GameFixture.FIRST_TIMESLOT);
    // two for each power type's profile group, and the fossil and wind production tariffs;
    // and 012's wind, solar and battery tariffs
    assertEquals(2 * 4 + 2 + 3, initial.size());
    assertEquals(Set.of(PowerType.CONSUMPTION, PowerType.INTERRUPTIBLE_CONSUMPTION,
                        PowerType.WIND_PRODUCTION, PowerType.SOLAR_PRODUCTION,
                        PowerType.FOSSIL_PRODUCTION, PowerType.BATTERY_STORAGE),
                 initial.stream().map(TariffSpecification::getPowerType).collect(Collectors.toSet()));
    // At least one customer signed up to one of the initial tariffs.
    assertTrue(GameFixture.received(TariffTransaction.class).stream().anyMatch(
        ttx -> ttx.getTxType() == TariffTransaction.Type.SIGNUP && initial.contains(ttx.getTariffSpec())));
    // producers are paid, consumers pay
    for (TariffSpecification spec : initial)
      for (Rate rate : spec.getRates())
        if (spec.getPowerType() != PowerType.BATTERY_STORAGE)
          assertEquals(spec.getPowerType().isProduction(), rate.getValue() > 0, spec.toString());
  }

  private static TE3DM expert () throws Exception
  {
    // Reflection reaches the private field; the cast throws ClassCastException if the field holds
    // another expert type.
    Field field = PortfolioManagerService.class.getDeclaredField("tariffExpert");
    field.setAccessible(true);
    return (TE3DM) field.get(GameFixture.bean(PortfolioManagerService.class));
  }

  @Test
  void improvesTheTariffsOnItsScheduleAndKeepsTheQStore () throws Exception
  {
    List<TariffSpecification> improved =
        GameFixture.sent(TariffSpecification.class, GameFixture.FIRST_TIMESLOT + 24);
    // every action but maintaining the prices publishes new ones
    assertEquals(!"maintain".equals(expert().status.getCurrentAction()), !improved.isEmpty());
    // a new price goes to every group of its kind: both consumption groups, or neither
    long consumption = improved.stream().filter(spec -> spec.getPowerType().isConsumption()).count();
    assertTrue(consumption == 0 || consumption == 2, improved.toString());
    // The shared store is looked up under the key qlearning and maps each state to a map of action
    // to value.
    HashMap<?, ?> store = TariffExpertTools.getObj("qlearning");
    assertFalse(store.isEmpty());

    // Created with new, outside the bean factory, so its Q-values can only come from what init
    // loads.
    TE3DM second = new TE3DM();
    second.init();
    for (Object state : store.keySet())
      for (Object action : ((HashMap<?, ?>) store.get(state)).keySet())
        assertEquals(((HashMap<?, ?>) store.get(state)).get(action),
                     second.qlearning.getQ((String) state, (String) action));
  }

  @Test
  void competitorTariffsAndRevokesReachTheExpert () throws Exception
  {
    PortfolioManagerService portfolio = GameFixture.bean(PortfolioManagerService.class);
    TE3DM expert = expert();
    // The default broker's tariffs as received during the game; exactly four are expected.
    List<TariffSpecification> defaults = GameFixture.received(TariffSpecification.class).stream()
        .filter(spec -> spec.getBroker().getUsername().equals("default broker"))
        .collect(Collectors.toList());
    assertEquals(4, defaults.size());
    for (TariffSpecification spec : defaults)
      assertTrue(expert.competitorByTimeslot.isInIndex(spec.getId()));
    // The expert keeps the default broker's production rate as it found it in those tariffs.
    assertEquals(0.008, expert.defaultBrokerProdRateValue);

    // A revoke routed through the portfolio service must remove the tariff from the expert's
    // competitor index.
    portfolio.handleMessage(new TariffRevoke(defaults.get(0).getBroker(), defaults.get(0)));
    assertFalse(expert.competitorByTimeslot.isInIndex(defaults.get(0).getId()));
  }
}
