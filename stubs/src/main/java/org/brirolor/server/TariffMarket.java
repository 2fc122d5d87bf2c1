/*
 * Part of the game-server stand-in: the tariff market and the customers' side of it. The default
 * broker always offers a tariff for each kind of customer; the brokers publish and revoke
 * tariffs; each customer takes the tariff that is worth most to it over a typical day, and pays
 * or is paid for its usage under that tariff.
 */
package org.brirolor.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brirolor.common.Broker;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Rate;
import org.brirolor.common.Tariff;
import org.brirolor.common.TariffEvaluationHelper;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.TariffTransaction;
import org.brirolor.common.Timeslot;
import org.brirolor.common.WeatherReport;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.TariffRevoke;
import org.brirolor.common.msg.TariffStatus;
import org.brirolor.server.GameServer.BrokerLink;

class TariffMarket
{
  // a customer changes tariff only for a gain of more than this share
  static final double INERTIA = 0.05;

  private GameServer server;
  private CustomerModel customers;
  private WeatherModel weather;
  private double publicationFee;
  private double revocationFee;
  private Broker defaultBroker = new Broker(GameServer.DEFAULT_BROKER);
  private Map<Long, Tariff> offered = new LinkedHashMap<>();
  private Map<Long, BrokerLink> owners = new HashMap<>();
  private Map<CustomerInfo, Tariff> subscriptions = new HashMap<>();
  private Map<CustomerInfo, Integer> since = new HashMap<>();
  private Map<CustomerInfo, Double> dayUsage = new HashMap<>();

  TariffMarket (GameServer server, CustomerModel customers, WeatherModel weather,
                double publicationFee, double revocationFee)
  {
    this.server = server;
    this.customers = customers;
    this.weather = weather;
    this.publicationFee = publicationFee;
    this.revocationFee = revocationFee;
  }

  /** Publishes the default broker's tariffs; every customer starts on its default tariff. */
  void start (int timeslot)
  {
    publishDefault(PowerType.CONSUMPTION, -0.15);
    publishDefault(PowerType.INTERRUPTIBLE_CONSUMPTION, -0.13);
    publishDefault(PowerType.PRODUCTION, 0.008);
    publishDefault(PowerType.BATTERY_STORAGE, -0.12);
    for (CustomerInfo customer : customers.getCustomers()) {
      subscriptions.put(customer, best(customer, timeslot));
      since.put(customer, timeslot);
    }
  }

  private void publishDefault (PowerType powerType, double rate)
  {
    TariffSpecification spec = new TariffSpecification(defaultBroker, powerType)
        .addRate(new Rate().withValue(rate));
    offered.put(spec.getId(), new Tariff(spec));
    server.broadcast(spec);
  }

  /** A broker publishes a tariff: it pays the fee, and the valid tariff is offered to all. */
  void publish (BrokerLink link, TariffSpecification spec, int timeslot)
  {
    Tariff tariff = new Tariff(spec);
    if (!tariff.init() || offered.containsKey(spec.getId())) {
      server.send(link, new TariffStatus(link.broker, spec.getId(),
                                         TariffStatus.Status.invalidTariff));
      return;
    }
    offered.put(spec.getId(), tariff);
    GameServer.log.info("published " + spec);
    owners.put(spec.getId(), link);
    charge(link, timeslot, TariffTransaction.Type.PUBLISH, spec, null, 0, 0.0, publicationFee);
    server.send(link, new TariffStatus(link.broker, spec.getId(), TariffStatus.Status.success));
    server.broadcast(spec);
  }

  /** A broker revokes one of its tariffs: it pays the fee, and the customers on it choose again. */
  void revoke (BrokerLink link, TariffRevoke revoke, int timeslot)
  {
    Tariff tariff = offered.get(revoke.getId());
    if (tariff == null || owners.get(revoke.getId()) != link) {
      server.send(link, new TariffStatus(link.broker, revoke.getId(),
                                         TariffStatus.Status.noSuchTariff));
      return;
    }
    offered.remove(revoke.getId());
    charge(link, timeslot, TariffTransaction.Type.REVOKE, tariff.getTariffSpec(), null, 0, 0.0,
           revocationFee);
    server.send(link, new TariffStatus(link.broker, revoke.getId(), TariffStatus.Status.success));
    server.broadcast(revoke);
    for (CustomerInfo customer : customers.getCustomers()) {
      if (subscriptions.get(customer) == tariff)
        move(customer, best(customer, timeslot), timeslot, false);
    }
  }

  /** Each customer moves to the tariff worth most to it, if that beats its own by enough. */
  void chooseTariffs (int timeslot)
  {
    for (CustomerInfo customer : customers.getCustomers()) {
      Tariff current = subscriptions.get(customer);
      Tariff best = best(customer, timeslot);
      double now = value(current, customer, timeslot);
      if (best != current && value(best, customer, timeslot) > now + INERTIA * Math.abs(now))
        move(customer, best, timeslot, true);
    }
  }

  // the tariffs a customer may take: of its own power type, or of its generic type
  private boolean fits (Tariff tariff, CustomerInfo customer)
  {
    PowerType type = tariff.getPowerType();
    return type == customer.getPowerType() || type == customer.getPowerType().getGenericType();
  }

  private Tariff best (CustomerInfo customer, int timeslot)
  {
    Tariff best = null;
    double bestValue = Double.NEGATIVE_INFINITY;
    for (Tariff tariff : offered.values()) {
      if (!fits(tariff, customer))
        continue;
      double value = value(tariff, customer, timeslot);
      if (best == null || value > bestValue) {
        best = tariff;
        bestValue = value;
      }
    }
    return best;
  }

  /**
   * What a tariff is worth to one member of the customer over a day like the
   * last one (customer's side: negative when he pays): the usage charges,
   * the daily payment and a week's share of the signup payment.
   */
  double value (Tariff tariff, CustomerInfo customer, int timeslot)
  {
    double[] profile = new double[24];
    for (int i = 0; i < 24; i++) {
      int slot = timeslot - 24 + i;
      profile[slot % 24] = customers.usagePerMember(customer, slot, weather.report(slot));
    }
    TariffSpecification spec = tariff.getTariffSpec();
    return new TariffEvaluationHelper().estimateCost(tariff, profile)
        + spec.getPeriodicPayment() + spec.getSignupPayment() / 7;
  }

  // Moves a customer's whole population to another tariff.
  private void move (CustomerInfo customer, Tariff to, int timeslot, boolean penalty)
  {
    Tariff from = subscriptions.get(customer);
    int count = customer.getPopulation();
    BrokerLink oldOwner = owners.get(from.getTariffSpec().getId());
    if (oldOwner != null) {
      boolean early = (timeslot - since.get(customer)) * 3600000L < from.getMinDuration();
      double payment = penalty && early ? -from.getEarlyWithdrawPayment() * count : 0.0;
      charge(oldOwner, timeslot, TariffTransaction.Type.WITHDRAW, from.getTariffSpec(), customer,
             count, 0.0, payment);
    }
    BrokerLink newOwner = owners.get(to.getTariffSpec().getId());
    if (newOwner != null) {
      charge(newOwner, timeslot, TariffTransaction.Type.SIGNUP, to.getTariffSpec(), customer,
             count, 0.0, -to.getSignupPayment() * count);
    }
    GameServer.log.info(customer + " moves to " + to.getTariffSpec());
    subscriptions.put(customer, to);
    since.put(customer, timeslot);
  }

  /**
   * The customers use (or make) their energy in the timeslot: each broker is
   * told its customers' usage and charges. Returns each broker's customers'
   * consumption and production in kWh.
   */
  Map<BrokerLink, double[]> consume (int timeslot, WeatherReport report)
  {
    Map<BrokerLink, double[]> result = new HashMap<>();
    int hour = timeslot % 24;
    for (CustomerInfo customer : customers.getCustomers()) {
      double perMember = customers.usagePerMember(customer, timeslot, report);
      double used = hour == 0 ? 0.0 : dayUsage.getOrDefault(customer, 0.0);
      dayUsage.put(customer, used + perMember);
      Tariff tariff = subscriptions.get(customer);
      BrokerLink owner = owners.get(tariff.getTariffSpec().getId());
      if (owner == null)
        continue;
      int count = customer.getPopulation();
      double kWh = perMember * count;
      double charge = -tariff.getUsageCharge(hour, perMember, used) * count;
      double[] totals = result.computeIfAbsent(owner, o -> new double[2]);
      if (customer.getPowerType().isProduction()) {
        totals[1] += kWh;
        charge(owner, timeslot, TariffTransaction.Type.PRODUCE, tariff.getTariffSpec(), customer,
               count, kWh, charge);
      }
      else {
        totals[0] += kWh;
        charge(owner, timeslot, TariffTransaction.Type.CONSUME, tariff.getTariffSpec(), customer,
               count, -kWh, charge);
      }
      charge(owner, timeslot, TariffTransaction.Type.PERIODIC, tariff.getTariffSpec(), customer,
             count, 0.0, -tariff.getTariffSpec().getPeriodicPayment() / 24 * count);
    }
    return result;
  }

  /** The customers whose tariff is the default broker's. */
  List<CustomerInfo> defaultCustomers ()
  {
    List<CustomerInfo> result = new ArrayList<>();
    for (CustomerInfo customer : customers.getCustomers())
      if (!owners.containsKey(subscriptions.get(customer).getTariffSpec().getId()))
        result.add(customer);
    return result;
  }

  private void charge (BrokerLink link, int timeslot, TariffTransaction.Type type,
                       TariffSpecification spec, CustomerInfo customer, int count, double kWh,
                       double charge)
  {
    server.credit(link, charge);
    server.send(link, new TariffTransaction(link.broker, new Timeslot(timeslot), type, spec,
                                            customer, count, kWh, charge));
  }
}
