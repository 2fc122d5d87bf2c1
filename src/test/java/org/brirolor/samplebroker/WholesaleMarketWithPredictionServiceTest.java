/*
 * Checks WholesaleMarketWithPredictionService in two ways. The first parses the console output and
 * prediction log of the fixture's game. The other builds a service by hand with fixed predictions
 * and a BrokerContext proxy that collects the sent orders. The game log is read once, before any
 * test builds a service, because starting a service deletes that file. Limit prices come from a
 * PriceModelServer on the configured port. With nothing listening they start at -40, and a model
 * that has seen a cleared price sets the nearest order's price.
 */
package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brirolor.common.Broker;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.core.BrokerPropertiesService;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.server.PriceModelServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WholesaleMarketWithPredictionServiceTest
{
  /**
   * Filled once by playTheGame and only read afterwards.
   */
  private static List<String> predictionLog;

  @BeforeAll
  static void playTheGame () throws IOException
  {
    GameFixture.game();
    // the tests below start the service anew, which deletes the log
    predictionLog = Files.readAllLines(Path.of("log/wholesale_price_prediction.txt"));
  }

  @Test
  void ordersEachTimeslotForConsumptionLessProductionAtTheModelsPrices ()
  {
    // Captures the consumption, wind and solar predictions, the target timeslot and the needed MWh
    // from each line that reports an order.
    Pattern order = Pattern.compile("cnsumpn +(\\S+), windp8n +(\\S+), solarp8n +(\\S+), "
                                    + "ts (\\d+), .*need +(\\S+)MWh, put order");
    Set<Integer> ordering = new TreeSet<>();
    int current = 0;
    for (String line : GameFixture.output()) {
      if (line.startsWith("Current time slot: "))
        current = Integer.parseInt(line.substring(19));
      Matcher matcher = order.matcher(line);
      if (matcher.find()) {
        ordering.add(current);
        double need = Double.parseDouble(matcher.group(1)) + Double.parseDouble(matcher.group(2))
            + Double.parseDouble(matcher.group(3));
        // For targets more than 12 timeslots ahead the logged need is the sum of the three
        // predictions moved by -5; the result must agree within 0.02.
        if (Integer.parseInt(matcher.group(4)) - current > 12)
          need -= 5;
        assertEquals(need, Double.parseDouble(matcher.group(5)), 0.02, line);
      }
    }
    Set<Integer> timeslots = new TreeSet<>();
    for (int t = GameFixture.FIRST_TIMESLOT; t < GameFixture.FIRST_TIMESLOT + GameFixture.TIMESLOTS; t++)
      timeslots.add(t);
    // Every game timeslot must have printed at least one order line.
    assertEquals(timeslots, ordering);

    // each cleared trade's history went to the model (placing timeslot, model's price, cleared
    // price); it knew nothing in the first timeslot, and answered from then on
    assertEquals(GameFixture.log(PriceModelServer.class).stream()
                     .filter(line -> line.startsWith("state history")).count(),
                 predictionLog.size());
    for (String line : predictionLog) {
      String[] fields = line.split(",");
      // The first field is the placing timeslot and the second the model's price, which must be
      // 0.0 in the first game timeslot.
      if (Integer.parseInt(fields[0]) == GameFixture.FIRST_TIMESLOT)
        assertEquals(0.0, Double.parseDouble(fields[1]));
    }
    assertTrue(predictionLog.stream().anyMatch(line -> Double.parseDouble(line.split(",")[1]) < 0));

    // the consumption has no producer in it: the broker's wind park and solar farm lessen only
    // the portfolio's net usage
    int afternoon = GameFixture.FIRST_TIMESLOT + GameFixture.TIMESLOTS + 12;
    assertTrue(GameFixture.bean(TariffMarketConsumptionService.class)
                   .predictConsumptionMWh(afternoon - 13, afternoon)
               < -GameFixture.bean(PortfolioManagerService.class).collectUsage(afternoon) / 1000);
  }

  // The service as the start joins it, with fixed predictions: the portfolio's 10 MWh consumed,
  // 2 MWh of wind and 1 MWh of solar production in every timeslot; at timeslot 400, sending its
  // orders.
  private static WholesaleMarketWithPredictionService service (int modelServerPort,
                                                               List<Order> orders)
  {
    // Dependencies are assigned directly rather than injected, so only the fields set here are
    // present.
    WholesaleMarketWithPredictionService service = new WholesaleMarketWithPredictionService();
    service.timeslotRepository = new TimeslotRepo();
    // With 400 current, orders go to 401 and onward, 24 of them.
    service.timeslotRepository.update(400, 401, 424);
    service.tariffMarketConsumptionService = new TariffMarketConsumptionService();
    service.tariffMarketConsumptionService.portfolioManager = new PortfolioManagerService() {
      @Override
      public double collectUsage (int index, boolean consumptionOnly)
      {
        // 10000 kWh is the 10 MWh of consumption; less 2 MWh of wind and 1 MWh of solar, it leaves
        // a 7 MWh need.
        return 10000.0;
      }
    };
    service.windProductionService = new TariffMarketWindProductionService() {
      @Override
      public double predictWindProductionMWh (int timeslot)
      {
        return 2.0;
      }
    };
    service.solarProductionService = new TariffMarketSolarProductionService() {
      @Override
      public double predictSolarProductionMWh (int timeslot)
      {
        return 1.0;
      }
    };
    service.propertiesService = new BrokerPropertiesService();
    Properties settings = new Properties();
    settings.setProperty("wholesaleMarketWithPredictionService.modelServerPort",
                         Integer.toString(modelServerPort));
    service.propertiesService.setProperties(settings);
    Broker broker = new Broker("test");
    // The proxy records each sendMessage argument as an Order, answers getBroker with the test
    // broker, and returns null for every other method.
    service.initialize((BrokerContext) Proxy.newProxyInstance(
        BrokerContext.class.getClassLoader(), new Class<?>[] {BrokerContext.class},
        (proxy, method, args) -> {
          if (method.getName().equals("sendMessage"))
            orders.add((Order) args[0]);
          return method.getName().equals("getBroker") ? broker : null;
        }));
    return service;
  }

  private static void assertOrder (Order order, int timeslot, double mWh, double limitPrice)
  {
    assertEquals(timeslot, order.getTimeslot().getSerialNumber());
    assertEquals(mWh, order.getMWh(), 1e-9);
    assertEquals(limitPrice, order.getLimitPrice(), 1e-9);
  }

  @Test
  void ordersBuyThePredictedConsumptionLessProduction ()
  {
    List<Order> orders = new ArrayList<>();
    service(GameFixture.freePort(), orders).activate(400);
    assertEquals(24, orders.size());
    // the next timeslot's 7 MWh in full, further ones in part and for less
    assertOrder(orders.get(0), 401, 7.0, -40.0);
    // Eleven timeslots past the first: 7 * (1 - 11/60) ≈ 5.717 MWh at -40 * (1 - 11/48) ≈ -30.83.
    assertOrder(orders.get(11), 412, 7.0 * (1 - 11 / 60.0), -40.0 * (1 - 11 / 48.0));
    // beyond 12 timeslots ahead, 5 MWh more
    assertOrder(orders.get(12), 413, 12.0 * (1 - 12 / 60.0), -40.0 * (1 - 12 / 48.0));
  }

  @Test
  void modelsPricesWhileTheModelServerIsUp () throws IOException
  {
    int port = GameFixture.freePort();
    PriceModelServer model = PriceModelServer.start(port);
    // the model saw -25 cleared for timeslot 401 when the broker was at 400
    Timeslot now = new Timeslot(400);
    Timeslot target = new Timeslot(401);
    // Reports one cleared price of -25 to the model, for a target one timeslot after the current
    // one, described by slot in day and day of week.
    new MarketTransactionModelClient("localhost", port).putStateHistory(
        0, 0, now.slotInDay(), now.dayOfWeek(), target.slotInDay(), target.dayOfWeek(),
        0.0, -25.0, false);
    List<Order> orders = new ArrayList<>();
    WholesaleMarketWithPredictionService service = service(port, orders);
    service.activate(400);
    // The nearest order takes the model's -25 in place of -40.
    assertOrder(orders.get(0), 401, 7.0, -25.0);
    // The model has no price for 402, so that order keeps the scaled -40.
    assertOrder(orders.get(1), 402, 7.0 * (1 - 1 / 60.0), -40.0 * (1 - 1 / 48.0));
    model.stop();
  }
}
