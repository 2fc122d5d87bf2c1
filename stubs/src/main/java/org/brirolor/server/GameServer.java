/*
 * Stand-in for the game server, which is not rebuilt: it plays a short game with the brokers
 * that log in, in this JVM and through messages only. Its values follow from the game's simple
 * rules (seeded weather, customer load shapes, a supply curve, tariff choice by cost, balancing
 * and bank interest) and from what the brokers send.
 */
package org.brirolor.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.BalancingTransaction;
import org.brirolor.common.BankTransaction;
import org.brirolor.common.Broker;
import org.brirolor.common.CashPosition;
import org.brirolor.common.Competition;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.DistributionTransaction;
import org.brirolor.common.Order;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.Timeslot;
import org.brirolor.common.WeatherReport;
import org.brirolor.common.msg.BalancingOrder;
import org.brirolor.common.msg.CustomerBootstrapData;
import org.brirolor.common.msg.DistributionReport;
import org.brirolor.common.msg.MarketBootstrapData;
import org.brirolor.common.msg.TariffRevoke;
import org.brirolor.common.msg.TimeslotComplete;
import org.brirolor.common.msg.TimeslotUpdate;
import org.joda.time.Instant;

public class GameServer
{
  static Logger log = LogManager.getLogger(GameServer.class);

  static final String DEFAULT_BROKER = "default broker";
  static final int BOOTSTRAP_TIMESLOTS = 336;
  static final int DISCARDED_TIMESLOTS = 24;
  static final int TIMESLOTS_OPEN = 24;
  // demand (MWh per timeslot) of the market's customers that the stand-in does not model
  static final double BACKGROUND_MWH = 0.4;

  /** The properties the server publishes; a setting of the same name overrides each. */
  private static final String[][] SERVER_PROPERTIES = {
    {"tariffmarket.tariffMarketService.publicationFee", "-500.0"},
    {"tariffmarket.tariffMarketService.revocationFee", "-100.0"},
    {"auctioneer.auctionService.sellerSurplusRatio", "0.5"},
    {"auctioneer.auctionService.defaultClearingPrice", "40.0"},
    {"auctioneer.auctionService.defaultMargin", "0.05"},
    {"accounting.accountingService.bankInterest", "0.1"},
    {"distributionutility.distributionUtilityService.defaultSpotPrice", "50.0"},
    {"distributionutility.distributionUtilityService.settlementProcess", "static"},
    {"distributionutility.distributionUtilityService.balancingCost", "-0.06"},
    {"distributionutility.distributionUtilityService.distributionFee", "-0.01"},
    {"balancemkt.balancingMarketService.balancingCost", "-0.06"},
    {"balancemkt.balancingMarketService.defaultSpotPrice", "50.0"},
    {"balancemkt.balancingMarketService.settlementProcess", "static"},
    {"balancemkt.balancingMarketService.pPlusPrime", "0.0001"},
    {"balancemkt.balancingMarketService.pMinusPrime", "-0.0001"}};

  private Properties settings;
  private Properties serverProperties = new Properties();
  private Map<String, BrokerLink> brokers = new LinkedHashMap<>();
  private WeatherModel weather;
  private CustomerModel customers = new CustomerModel();
  private WholesaleMarket wholesale;
  private TariffMarket tariffMarket;
  private int firstTimeslot = DISCARDED_TIMESLOTS + BOOTSTRAP_TIMESLOTS;
  private int timeslotCount;

  /**
   * A logged-in broker: its inbox, the messages it sent, its bank account
   * and its wholesale positions.
   */
  static class BrokerLink
  {
    Broker broker;
    Consumer<Object> inbox;
    List<Object> received = new ArrayList<>();
    double cash = 0.0;
    Map<Integer, Double> positions = new HashMap<>();

    BrokerLink (Broker broker, Consumer<Object> inbox)
    {
      this.broker = broker;
      this.inbox = inbox;
    }
  }

  public GameServer (Properties settings)
  {
    this.settings = settings;
    Random random = new Random(Long.parseLong(setting("server.seed", "42")));
    weather = new WeatherModel(random, DISCARDED_TIMESLOTS);
    timeslotCount = Integer.parseInt(setting("server.timeslots", "48"));
    for (String[] property : SERVER_PROPERTIES)
      serverProperties.setProperty(property[0], setting(property[0], property[1]));
    wholesale = new WholesaleMarket(this, random, property("auctioneer.auctionService.defaultClearingPrice"));
    tariffMarket = new TariffMarket(this, customers, weather,
                                    property("tariffmarket.tariffMarketService.publicationFee"),
                                    property("tariffmarket.tariffMarketService.revocationFee"));
  }

  private double property (String name)
  {
    return Double.parseDouble(serverProperties.getProperty(name));
  }

  private String setting (String name, String defaultValue)
  {
    return settings.getProperty(name, defaultValue).trim();
  }

  /**
   * Logs a broker in. The server sends its messages to the inbox; the
   * returned consumer takes the broker's messages to the server.
   */
  public Consumer<Object> login (String username, Consumer<Object> inbox)
  {
    BrokerLink link = new BrokerLink(new Broker(username), inbox);
    brokers.put(username, link);
    log.info("broker " + username + " logged in");
    return message -> link.received.add(message);
  }

  /** Plays the game from its start to its last timeslot. */
  public void play ()
  {
    Competition competition = new Competition("stand-in game")
        .withBootstrapTimeslotCount(BOOTSTRAP_TIMESLOTS)
        .withBootstrapDiscardedTimeslots(DISCARDED_TIMESLOTS)
        .withExpectedTimeslotCount(timeslotCount)
        .withTimeslotsOpen(TIMESLOTS_OPEN)
        .withDeactivateTimeslotsAhead(1)
        .withTimeslotLength(60)
        .withSimulationBaseTime(Instant.parse("2026-01-05T00:00:00Z"));
    for (String username : brokers.keySet())
      competition.addBroker(username);
    competition.addBroker(DEFAULT_BROKER);
    customers.getCustomers().forEach(competition::addCustomer);
    broadcast(competition);
    broadcast(serverProperties.clone());
    sendBootstrapData();

    for (int timeslot = firstTimeslot; timeslot < firstTimeslot + timeslotCount; timeslot++)
      playTimeslot(timeslot);
  }

  // The weather, the customers' net usage and the market's trades over the bootstrap period.
  private void sendBootstrapData ()
  {
    for (int i = 0; i < BOOTSTRAP_TIMESLOTS; i++)
      broadcast(weather.report(DISCARDED_TIMESLOTS + i));
    for (CustomerInfo customer : customers.getCustomers()) {
      double[] netUsage = new double[BOOTSTRAP_TIMESLOTS];
      for (int i = 0; i < BOOTSTRAP_TIMESLOTS; i++) {
        int timeslot = DISCARDED_TIMESLOTS + i;
        double kWh = customers.usage(customer, timeslot, weather.report(timeslot));
        netUsage[i] = customer.getPowerType().isProduction() ? kWh : -kWh;
      }
      broadcast(new CustomerBootstrapData(customer.getName(), customer.getPowerType(), netUsage));
    }
    double[][] market = wholesale.bootstrap(DISCARDED_TIMESLOTS, BOOTSTRAP_TIMESLOTS,
        timeslot -> netUsage(customers.getCustomers(), timeslot) / 1000 + BACKGROUND_MWH);
    broadcast(new MarketBootstrapData(market[0], market[1]));
  }

  // The net kWh (consumption less production) of the customers in the timeslot, at least 0.
  private double netUsage (List<CustomerInfo> group, int timeslot)
  {
    double result = 0.0;
    for (CustomerInfo customer : group) {
      double kWh = customers.usage(customer, timeslot, weather.report(timeslot));
      result += customer.getPowerType().isProduction() ? -kWh : kWh;
    }
    return Math.max(0.0, result);
  }

  private void playTimeslot (int timeslot)
  {
    broadcast(new TimeslotUpdate(timeslot + 1, timeslot + TIMESLOTS_OPEN));
    if (timeslot == firstTimeslot)
      tariffMarket.start(timeslot);
    for (BrokerLink link : brokers.values()) {
      List<Object> messages = new ArrayList<>(link.received);
      link.received.clear();
      for (Object message : messages)
        receive(link, message, timeslot);
    }
    // the default broker buys for its customers and for the rest of the market; the first
    // clearing follows the brokers' first activation
    List<CustomerInfo> defaultCustomers = tariffMarket.defaultCustomers();
    if (timeslot > firstTimeslot)
      wholesale.clearAll(timeslot, t -> netUsage(defaultCustomers, t) / 1000 + BACKGROUND_MWH);
    WeatherReport report = weather.report(timeslot);
    broadcast(report);
    broadcast(weather.forecast(timeslot));
    tariffMarket.chooseTariffs(timeslot);
    Map<BrokerLink, double[]> usage = tariffMarket.consume(timeslot, report);

    double consumption = 0.0;
    double production = 0.0;
    for (CustomerInfo customer : customers.getCustomers()) {
      double kWh = customers.usage(customer, timeslot, report);
      if (customer.getPowerType().isProduction())
        production += kWh;
      else
        consumption += kWh;
    }
    broadcast(new DistributionReport(timeslot, consumption, production));

    double distributionFee =
        property("distributionutility.distributionUtilityService.distributionFee");
    double interest = property("accounting.accountingService.bankInterest");
    Timeslot slot = new Timeslot(timeslot);
    for (BrokerLink link : brokers.values()) {
      double[] own = usage.getOrDefault(link, new double[2]);
      double fee = distributionFee * own[0];
      credit(link, fee);
      send(link, new DistributionTransaction(link.broker, slot, own[0], fee));
      // the imbalance is settled at a premium over the timeslot's market price when short,
      // at a discount when long
      double imbalance = link.positions.getOrDefault(timeslot, 0.0) * 1000 - own[0] + own[1];
      double price = wholesale.lastPrice(timeslot) / 1000 * (imbalance < 0 ? 1.5 : 0.5);
      credit(link, imbalance * price);
      send(link, new BalancingTransaction(link.broker, slot, imbalance, imbalance * price));
      double amount = link.cash * interest / (365 * 24);
      credit(link, amount);
      send(link, new BankTransaction(link.broker, amount, timeslot));
      send(link, new CashPosition(link.broker, link.cash, timeslot));
    }
    broadcast(new TimeslotComplete(timeslot));
    log.info("timeslot " + timeslot + " complete");
  }

  // A message a broker sent during the last timeslot.
  private void receive (BrokerLink link, Object message, int timeslot)
  {
    if (message instanceof Order)
      wholesale.addOrder(link, (Order) message);
    else if (message instanceof TariffSpecification)
      tariffMarket.publish(link, (TariffSpecification) message, timeslot);
    else if (message instanceof TariffRevoke)
      tariffMarket.revoke(link, (TariffRevoke) message, timeslot);
    else if (message instanceof BalancingOrder)
      log.info("accepted from " + link.broker + ": " + message);
    else
      log.warn("ignored from " + link.broker + ": " + message);
  }

  void credit (BrokerLink link, double amount)
  {
    link.cash += amount;
  }

  void send (BrokerLink link, Object message)
  {
    link.inbox.accept(message);
  }

  void broadcast (Object message)
  {
    for (BrokerLink link : brokers.values())
      send(link, message);
  }
}
