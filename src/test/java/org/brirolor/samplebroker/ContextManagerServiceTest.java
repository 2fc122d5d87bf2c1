/*
 * Checks, on the shared fixture game, the values the data collector took from the server's
 * messages and the lines it logged each timeslot.
 */
package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.brirolor.common.enumerations.PowerType;
import org.junit.jupiter.api.Test;

class ContextManagerServiceTest
{
  @Test
  void serverMessagesReachTheDataCollector ()
  {
    DataCollectorService collector = GameFixture.bean(DataCollectorService.class);
    ContextManagerService context = GameFixture.bean(ContextManagerService.class);

    // Fees and the balancing cost are negative because they are charges to the broker.
    assertEquals(-500.0, collector.getPublicationFee());
    assertEquals(-100.0, collector.getRevocationFee());
    assertEquals(-0.06, collector.getBalancingCost());
    assertEquals(336, collector.getBootstrapDuration());
    assertEquals(336, ContextManagerService.bootstrapGameLength);
    assertEquals(24, ContextManagerService.bootstrapDiscardedTimeslots);
    assertEquals(2, collector.getNumberOfBrokers());
    assertEquals(context.getCashBalance(), collector.getCash());
    assertEquals(5, collector.getAllCustomersCount().size());
    // Consumption customers counted across the five customer entries are expected to total 550.
    assertEquals(500 + 50, collector.getCustomers(collector.getAllCustomersCount(),
                                                  PowerType.CONSUMPTION));
    assertTrue(GameFixture.log(DataCollectorService.class)
        .contains("Competition Duration " + GameFixture.TIMESLOTS));
  }

  @Test
  void dataCollectorReportsItsStatusEachTimeslot ()
  {
    List<String> log = GameFixture.log(DataCollectorService.class);
    // Expects one "Timeslot: n" line for each played timeslot; with 26 timeslots starting at 360
    // that covers 360 to 385.
    for (int i = 0; i < GameFixture.TIMESLOTS; i++)
      assertTrue(log.contains("Timeslot: " + (GameFixture.FIRST_TIMESLOT + i)));
    assertTrue(log.contains("Publication Fee -500.0"));
  }
}
