package org.brirolor.samplebroker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.log4j.Logger;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.TariffTransaction;
import org.brirolor.common.config.ConfigurableValue;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.BalancingControlEvent;
import org.brirolor.common.msg.CustomerBootstrapData;
import org.brirolor.common.msg.TariffRevoke;
import org.brirolor.common.msg.TariffStatus;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.common.repo.TariffRepo;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.TariffExpert.TE3.TE3DM;
import org.brirolor.samplebroker.core.BrokerPropertiesService;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.brirolor.samplebroker.interfaces.MarketManager;
import org.brirolor.samplebroker.interfaces.PortfolioManager;
import org.brirolor.samplebroker.interfaces.UsagePredictionProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the broker's portfolio: the customers subscribed to each of its
 * tariffs and their usage per timeslot, from which it predicts the energy
 * the market manager must buy. Its tariff expert (TE3DM) makes and improves
 * the tariffs: it gets every customer-side message and is activated each
 * timeslot, with this service as its data source.
 */
@Service
public class PortfolioManagerService
  implements PortfolioManager, Initializable, Activatable, UsagePredictionProvider
{
  private static Logger log = Logger.getLogger(PortfolioManagerService.class);

  private BrokerContext brokerContext;

  @Autowired
  private BrokerPropertiesService propertiesService;

  @Autowired
  private CustomerRepo customerRepo;

  @Autowired
  private TimeslotRepo timeslotRepo;

  @Autowired
  private TariffRepo tariffRepo;

  @Autowired
  private MarketManager marketManager;

  @ConfigurableValue(valueType = "Double", description = "Fixed cost/kWh")
  private double fixedPerKwh = -0.06;

  @ConfigurableValue(valueType = "Double", description = "Default margin")
  private double defaultMargin = 0.5;

  @ConfigurableValue(valueType = "Double", description = "Default daily meter charge")
  private double defaultPeriodicPayment = -1.0;

  private TE3DM tariffExpert;

  // customers subscribed to each of our tariffs, with their usage records
  private Map<TariffSpecification, Map<CustomerInfo, CustomerRecord>> customerSubscriptions;

  // each customer's usage over the bootstrap period
  private Map<CustomerInfo, CustomerRecord> bootstrapRecords;

  // net kWh of our customers per timeslot, as the tariff transactions report them
  private Map<Integer, Double> actualUsage;

  @Override
  public void initialize (BrokerContext context)
  {
    brokerContext = context;
    customerSubscriptions = new HashMap<>();
    bootstrapRecords = new HashMap<>();
    actualUsage = new HashMap<>();
    propertiesService.configureMe(this);
    tariffExpert = new TE3DM();
    propertiesService.configureMe(tariffExpert);
    tariffExpert.init();
  }

  // -------------- data access ------------------

  /**
   * The net usage (kWh consumed less produced) that our customers are
   * expected to have in the timeslot, from the usage they had at the same
   * hour of the day.
   */
  @Override
  public double collectUsage (int index)
  {
    return collectUsage(index, false);
  }

  /**
   * As collectUsage, of the customers on consumption power types only if
   * consumptionOnly.
   */
  public double collectUsage (int index, boolean consumptionOnly)
  {
    double result = 0.0;
    for (Map<CustomerInfo, CustomerRecord> customers : customerSubscriptions.values()) {
      for (CustomerRecord record : customers.values()) {
        if (consumptionOnly && !record.getCustomerInfo().getPowerType().isConsumption())
          continue;
        result += record.getCurrentSubscribedPopulation()
            * usagePerMember(record, bootstrapRecords.get(record.getCustomerInfo()), index);
      }
    }
    return result;
  }

  /**
   * The kWh that our customers' tariff transactions reported for the
   * timeslot: consumption negative, production positive.
   */
  @Override
  public double getActualUsage (int index)
  {
    return actualUsage.getOrDefault(index, 0.0);
  }

  /**
   * The least a consumer must pay per kWh (a negative rate) to cover the
   * mean market price and the fixed cost per kWh.
   */
  public double getMinPrice ()
  {
    return marketManager.getMeanMarketPrice() / 1000.0 + fixedPerKwh;
  }

  public static Logger getLog ()
  {
    return log;
  }

  public BrokerContext getBrokerContext ()
  {
    return brokerContext;
  }

  public TimeslotRepo getTimeslotRepo ()
  {
    return timeslotRepo;
  }

  public CustomerRepo getCustomerRepo ()
  {
    return customerRepo;
  }

  public TariffRepo getTariffRepo ()
  {
    return tariffRepo;
  }

  public MarketManager getMarketManager ()
  {
    return marketManager;
  }

  public double getFixedPerKwh ()
  {
    return fixedPerKwh;
  }

  public double getDefaultMargin ()
  {
    return defaultMargin;
  }

  public double getDefaultPeriodicPayment ()
  {
    return defaultPeriodicPayment;
  }

  public Map<TariffSpecification, Map<CustomerInfo, CustomerRecord>> getCustomerSubscriptions ()
  {
    return customerSubscriptions;
  }

  /** Starts an empty subscription list for a tariff we publish. */
  public void T_putCustomerSubscriptions (TariffSpecification spec)
  {
    customerSubscriptions.put(spec, new HashMap<>());
  }

  public void T_addSpecification (TariffSpecification spec)
  {
    tariffRepo.addSpecification(spec);
  }

  // Mean kWh per member at the timeslot's hour: from the record's own
  // timeslots if it has any at that hour, else from the bootstrap period.
  double usagePerMember (CustomerRecord record, CustomerRecord bootstrap, int index)
  {
    for (CustomerRecord source : new CustomerRecord[] {record, bootstrap}) {
      double sum = 0.0;
      int count = 0;
      if (source == null)
        continue;
      for (Map.Entry<Integer, Double> entry : source.getUsage().entrySet()) {
        Integer population = source.getSubscribedPopulation().get(entry.getKey());
        if (entry.getKey() % 24 == index % 24 && population != null && population > 0) {
          sum += entry.getValue() / population;
          count++;
        }
      }
      if (count > 0)
        return sum / count;
    }
    return 0.0;
  }

  // -------------- message handlers -------------------

  /**
   * Keeps each customer's bootstrap usage; the bootstrap period starts at
   * midnight, so entry i falls at hour i % 24.
   */
  public synchronized void handleMessage (CustomerBootstrapData cbd)
  {
    CustomerInfo customer =
        customerRepo.findByNameAndPowerType(cbd.getCustomerName(), cbd.getPowerType());
    if (customer == null) {
      log.warn("bootstrap data for unknown customer " + cbd.getCustomerName());
      return;
    }
    // records keep net usage with consumption positive; the bootstrap data has it negative
    bootstrapRecords.put(customer, new CustomerRecord(customer,
        Arrays.stream(cbd.getNetUsage()).map(kWh -> -kWh).toArray()));
    tariffExpert.handleMessageCustomerBootstrapData(cbd, this);
  }

  /**
   * Another broker's tariff goes to the tariff repo; every tariff goes to
   * the expert.
   */
  public synchronized void handleMessage (TariffSpecification spec)
  {
    if (!spec.getBroker().getUsername().equals(brokerContext.getBrokerUsername()))
      tariffRepo.addSpecification(spec);
    tariffExpert.handleMessageSpec(spec, this);
  }

  public synchronized void handleMessage (TariffStatus status)
  {
    log.info(status.toString());
    tariffExpert.handleMessageStatus(status, this);
  }

  /**
   * Signups and withdrawals change a tariff's subscribed population;
   * consumption and production are recorded per timeslot.
   */
  public synchronized void handleMessage (TariffTransaction ttx)
  {
    tariffExpert.handleMessageTransaction(ttx, this);
    TariffTransaction.Type type = ttx.getTxType();
    if (type != TariffTransaction.Type.SIGNUP && type != TariffTransaction.Type.WITHDRAW
        && type != TariffTransaction.Type.CONSUME && type != TariffTransaction.Type.PRODUCE)
      return;
    CustomerRecord record = customerSubscriptions
        .computeIfAbsent(ttx.getTariffSpec(), spec -> new HashMap<>())
        .computeIfAbsent(ttx.getCustomerInfo(), CustomerRecord::new);
    if (type == TariffTransaction.Type.SIGNUP) {
      record.signup(ttx.getCustomerCount());
    }
    else if (type == TariffTransaction.Type.WITHDRAW) {
      record.withdraw(ttx.getCustomerCount());
    }
    else {
      int index = ttx.getPostedTimeslot().getSerialNumber();
      // records keep net usage, consumption positive
      record.produceConsume(index, -ttx.getKWh());
      actualUsage.merge(index, ttx.getKWh(), Double::sum);
    }
  }

  /**
   * A revoked tariff of ours has no customers left; another broker's leaves
   * the tariff repo.
   */
  public synchronized void handleMessage (TariffRevoke revoke)
  {
    customerSubscriptions.keySet().removeIf(spec -> spec.getId() == revoke.getId());
    tariffRepo.removeSpecification(revoke.getId());
    tariffExpert.handleMessageRevoke(revoke, this);
  }

  public synchronized void handleMessage (BalancingControlEvent bce)
  {
    log.info("curtailed " + bce.getKwh() + " kWh on tariff " + bce.getTariffSpec().getId()
             + " in timeslot " + bce.getTimeslotIndex());
    tariffExpert.handleMessageBalance(bce, this);
  }

  /**
   * The tariff expert publishes or improves the tariffs.
   */
  @Override
  public void activate (int timeslotIndex)
  {
    log.info("timeslot " + timeslotIndex + ": " + customerSubscriptions.size()
             + " tariffs, actual usage " + getActualUsage(timeslotIndex));
    tariffExpert.activate(timeslotIndex, this);
  }

  // -------------- usage predictions (UsagePredictionProvider) ----------

  /**
   * The net kWh that all customers of the game are expected to use in the
   * timeslot, from their usage at that hour over the bootstrap period.
   */
  @Override
  public double getUsageAt (int index)
  {
    double result = 0.0;
    for (CustomerRecord bootstrap : bootstrapRecords.values()) {
      result += bootstrap.getCustomerInfo().getPopulation() * usagePerMember(null, bootstrap, index);
    }
    return result;
  }

  /**
   * A member's net kWh in each timeslot of a week (from the week's first
   * timeslot), from the customer's usage over the bootstrap period.
   */
  @Override
  public ArrayRealVector getCustomerProfile (CustomerInfo customer)
  {
    ArrayRealVector profile = new ArrayRealVector(7 * 24);
    for (int i = 0; i < profile.getDimension(); i++) {
      profile.setEntry(i, usagePerMember(null, bootstrapRecords.get(customer), i));
    }
    return profile;
  }

  /**
   * Our tariffs of the power type, with the customers subscribed to each.
   */
  @Override
  public HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> getTariffShares (PowerType type)
  {
    HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> result = new HashMap<>();
    for (Map.Entry<TariffSpecification, Map<CustomerInfo, CustomerRecord>> tariff
         : customerSubscriptions.entrySet()) {
      if (tariff.getKey().getPowerType() != type)
        continue;
      HashMap<CustomerInfo, Integer> counts = new HashMap<>();
      for (CustomerRecord record : tariff.getValue().values()) {
        counts.put(record.getCustomerInfo(), record.getCurrentSubscribedPopulation());
      }
      result.put(tariff.getKey(), counts);
    }
    return result;
  }
}
