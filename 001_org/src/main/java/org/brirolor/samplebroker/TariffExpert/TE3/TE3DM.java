/*
 * Builds usage profiles for customer groups from bootstrap data, publishes starting tariffs for
 * each group, and then, on a schedule, publishes new tariffs at prices picked by a Q-learning
 * step. Bootstrap messages fill powerTypeProfilesMap, one single-customer profile per customer,
 * and this data must arrive before the first activate call. That call clusters each power type,
 * builds population-weighted average profiles, forms the group collection and publishes initial
 * tariffs, while later calls go to improveTariffs. Our transactions are filed per group in
 * tariffByGroup to measure utility and volume. Competitor specs kept in competitorByTimeslot
 * supply the min/max market prices that feed the learner's state and the new prices. init must run
 * before activate.
 */
package org.brirolor.samplebroker.TariffExpert.TE3;

import garmevia.profilecollection.BlockNumberGreedyReducer;
import garmevia.profilecollection.CreateProfileCollection;
import garmevia.profilecollection.IBlockReducer;
import garmevia.profilecollection.Profile;
import garmevia.profilecollection.ProfileCollection;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.ellarix.energymarket.algorithms.datamining.clustering.IClusteringAlgorithm;
import org.ellarix.energymarket.algorithms.datamining.clustering.SimpleClusteringAlgorithmFactory;
import org.ellarix.energymarket.datastructures.profiles.GroupProfile;
import org.ellarix.energymarket.datastructures.profiles.GroupProfileMultiplier;
import org.ellarix.energymarket.datastructures.profiles.IBinaryOperator;
import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.SimpleGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.SimpleProfile;
import org.ellarix.energymarket.datastructures.profiles.utils.ProfileImage;
import org.brirolor.common.Broker;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.TariffTransaction;
import org.brirolor.common.config.ConfigurableValue;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.BalancingControlEvent;
import org.brirolor.common.msg.CustomerBootstrapData;
import org.brirolor.common.msg.TariffRevoke;
import org.brirolor.common.msg.TariffStatus;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.Common.TariffExpertAbstract;
import org.brirolor.samplebroker.PortfolioManagerService;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.CompetitorList;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.QLearning;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.SpecList;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.StatusMng;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.TariffBySpec;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.Utility;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.improvementSchedules.ConstImprovementShedule;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.improvementSchedules.IImprovementSchedule;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.improvementSchedules.ImprovementScheduleFactory;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.improvementSchedules.SimpleImprovementScheduleFactory;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.probabilitySchedules.ConstProbabilityShedule;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.probabilitySchedules.IProbabilitySchedule;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.probabilitySchedules.ProbabilityScheduleFactory;
import org.brirolor.samplebroker.TariffExpert.TE3.Tools.probabilitySchedules.SimpleProbabilityScheduleFactory;
import org.brirolor.samplebroker.interfaces.BrokerContext;

/**
 * Shared state is guarded by synchronized message handlers and activate, but improveTariffs and
 * the initial tariff builders rely on being called from activate.
 */
public class TE3DM extends TariffExpertAbstract {

  /**
   * Passed unchanged to utility.getNormalizedUtility on every improvement round; set to "TE3-" by
   * the constructor.
   */
  protected String prefix;
  /**
   * Counts activate calls since the last improvement round: incremented on every call, reset to 0
   * when new tariffs are published, and handed to the utility calculation.
   */
  protected int updateCounter = 0;

  @ConfigurableValue(valueType = "Integer", description = "Update Threshold")
  protected int updateThres = 24;
  
  /**
   * When true, init loads the stored Q table named "qlearning"; improveTariffs reloads that table
   * every round whatever this flag says.
   */
  @ConfigurableValue(valueType = "Boolean", description = "Read from Q")
  protected boolean readfromQ = true;
  
  /**
   * Only the starting learn probability set in init; each improvement round replaces it with the
   * probability schedule's value for the elapsed time.
   */
  @ConfigurableValue(valueType = "Double", description = "Learn Probability")
  protected double problearn = 0.5;
  
  /**
   * This and the next two defaults apply only to specs published by improveTariffs; the initial
   * tariffs use their own fixed payments and durations.
   */
  @ConfigurableValue(valueType = "Double", description = "Default Signup Payment")
  protected double defaultSignupPayment = .20;

  @ConfigurableValue(valueType = "Double", description = "Default Early Withdraw Payment")
  protected double defaultEarlyWithdrawPayment = -5.0;

  @ConfigurableValue(valueType = "Long", description = "Default Min Duration")
  protected long defaultMinDuration = 1000;
  
  /**
   * This and the next three values are passed by position with the names Period,
   * ExpectedFinalTime, NumberOfImprovements and LogBase to the improvement schedule factory, and
   * the same four are given to the probability schedule factory.
   */
  @ConfigurableValue(valueType = "int", description = "improvementSchedulePeriod")
  protected int improvementSchedulePeriod = 24;
  
  @ConfigurableValue(valueType = "int", description = "improvementScheduleExpectedFinalTime")
  protected int improvementScheduleExpectedFinalTime = 1500;

  @ConfigurableValue(valueType = "int", description = "improvementScheduleNumberOfImprovements")
  protected int improvementScheduleNumberOfImprovements = 62;

  @ConfigurableValue(valueType = "int", description = "improvementScheduleLogBase")
  protected int improvementScheduleLogBase = 2;

  /**
   * Fully qualified class name the improvement schedule factory instantiates; defaults to the
   * constant schedule.
   */
  @ConfigurableValue(valueType = "String", description = "improvementScheduleClassName")
  protected String improvementScheduleClassName = ConstImprovementShedule.class.getName();

  @ConfigurableValue(valueType = "Double", description = "probabilityScheduleClassName")
  protected double probabilityScheduleBase = 0.9;
  
  /**
   * Fully qualified class name the probability schedule factory instantiates; defaults to the
   * constant schedule.
   */
  @ConfigurableValue(valueType = "String", description = "probabilityScheduleClassName")
  protected String probabilityScheduleClassName = ConstProbabilityShedule.class.getName();

  /**
   * Keyed by profile group name plus the extra "PRODUCTION_TARIFFS" group; holds every spec we
   * publish and lets incoming transactions be traced back to the group that published their spec.
   */
  protected HashMap<String, SpecList> specByGroup;
  /**
   * Has entries only for profile groups, not for "PRODUCTION_TARIFFS"; collects our transactions
   * per group and is cleared for a group each time it gets a new tariff.
   */
  protected HashMap<String, TariffBySpec> tariffByGroup;
  /**
   * Ids of the newest specs: initial setup adds the second spec of each group, and an improvement
   * round clears the set before adding each spec it publishes.
   */
  protected Set<Long> mostRecentTariffSpecId;

  /**
   * Specs of other brokers keyed with the timeslot they arrived in; revoked ones are removed, and
   * the rest give the min/max prices per generic power type.
   */
  protected CompetitorList competitorByTimeslot;
  
  protected Utility utility;

  /**
   * Holds the current consumption and production prices, the last market state and the current
   * action used by the learner.
   */
  protected StatusMng status;
  /**
   * Serial number of the timeslot of the first activate call; improveTariffs measures schedule
   * time as the distance from it.
   */
  protected int firstTimeSlot;

  protected IImprovementSchedule improvementSchedule;
  protected IProbabilitySchedule probabilitySchedule;

  /**
   * Value of the first rate of the latest production spec from "default broker"; stays 0.0 until
   * such a spec arrives.
   */
  protected double defaultBrokerProdRateValue = 0.0;

  /**
   * Append-only price histories checked before publishing; the initial builders append one entry
   * per call, so equal values can repeat.
   */
  protected List<Double> allProdPrices;
  protected List<Double> allConsPrices;

  protected QLearning qlearning;

  List<String> actionslist;

  /**
   * Replaced in activate and again in every improvement round by a fresh collection built from the
   * current group profiles.
   */
  ProfileCollection profilecollection;

  /**
   * Creates only the empty containers; the profile maps stay null until bootstrap data arrives,
   * and the learner, schedules and price lists are built by init.
   */
  public TE3DM() {
    super();
    prefix = "TE3-";
    updateCounter = 0;
    
    competitorByTimeslot = new CompetitorList();
    utility = new Utility();
    status = new StatusMng();
    specByGroup = new HashMap<String, SpecList>();
    tariffByGroup = new HashMap<String, TariffBySpec>();
    mostRecentTariffSpecId = new HashSet<Long>();
  }

  @Override
  public void init() {

    // action list
    List<String> aclist = new ArrayList<String>();
    // These four strings are the action names chooseAction can return and status.newAction turns
    // into prices.
    aclist.add("maintain");
    aclist.add("bottom");
    aclist.add("inline");
    aclist.add("minmax");
    qlearning = new QLearning(0.5, 0.8, 0.9, aclist);
    // Loads a stored table only when configured; updateProbLearn then applies the configured
    // probability either way.
    if (readfromQ) qlearning.readQLearning("qlearning");
    qlearning.updateProbLearn(problearn);

    // Names pair with the values array by position, so both arrays must keep the same order.
    String[] improvementScheduleParamsName = new String[] {
        "Period", "ExpectedFinalTime", "NumberOfImprovements", "LogBase"
    };
    Object[] improvementScheduleParamsValue = new Object[] {
        improvementSchedulePeriod, improvementScheduleExpectedFinalTime,
        improvementScheduleNumberOfImprovements, improvementScheduleLogBase
    };
    ImprovementScheduleFactory improvementScheduleFactory = new SimpleImprovementScheduleFactory();
    improvementSchedule = improvementScheduleFactory.getImprovementSchedule(improvementScheduleClassName, improvementScheduleParamsName, improvementScheduleParamsValue);

    // The probability schedule receives the same names and the same improvement-schedule values.
    String[] probabilityScheduleParamsName = new String[] {
        "Period", "ExpectedFinalTime", "NumberOfImprovements", "LogBase"
    };
    Object[] probabilityScheduleParamsValue = new Object[] {
        improvementSchedulePeriod, improvementScheduleExpectedFinalTime,
        improvementScheduleNumberOfImprovements, improvementScheduleLogBase
    };
    ProbabilityScheduleFactory probabilityScheduleFactory = new SimpleProbabilityScheduleFactory();
    probabilitySchedule = probabilityScheduleFactory.getProbabilitySchedule(probabilityScheduleClassName, probabilityScheduleParamsName, probabilityScheduleParamsValue);

    // Price histories start empty on each init call, so a re-init forgets prices used before.
    allProdPrices = new LinkedList<Double>();
    allConsPrices = new LinkedList<Double>();
  }

  /**
   * Setup runs whenever the portfolio reports no customer subscriptions; otherwise the call only
   * checks for a tariff improvement, and the counter grows on both paths.
   */
  public synchronized void activate (int timeslotIndex, PortfolioManagerService data) {
    if (data.getCustomerSubscriptions ().size () == 0) {
      this.firstTimeSlot = data.getTimeslotRepo().currentTimeslot().getSerialNumber();

      // For every power type with bootstrap data, clustering fills powerTypeGroupProfiles and the
      // population-weighted average becomes that type's full profile; the map must already hold
      // bootstrap data here.
      powerTypeFullProfiles = new HashMap<PowerType, IGroupProfile<String, String>>();
      for (PowerType powerType : powerTypeProfilesMap.keySet()) {
        Clusterize(powerType);
        IGroupProfile<String, String> fullProfile = makeAFullProfile(powerType, data.getCustomerRepo(), powerTypeProfilesMap.get(powerType));
        powerTypeFullProfiles.put(powerType, fullProfile);
      }

      // Index 0 holds the consumption average and index 1 the production average, matching the
      // order makeAFullProductionComsuptionProfiles fills.
      Object[] consumptionProductionFullProfiles = makeAFullProductionComsuptionProfiles(data.getCustomerRepo(), powerTypeProfilesMap);
      this.consumptionFullProfile = (IGroupProfile<String, String>) consumptionProductionFullProfiles[0];
      this.productionFullProfile = (IGroupProfile<String, String>) consumptionProductionFullProfiles[1];

      CreateProfileCollection pc = new CreateProfileCollection();
      profilecollection = new ProfileCollection();
      IBlockReducer reducer = new BlockNumberGreedyReducer();
      IBinaryOperator<GroupProfile<String,String>> op = new GroupProfileMultiplier<GroupProfile<String,String>>();
      // The collection created just above is replaced by the one built from the clustered and full
      // profiles.
      profilecollection = pc.fillRealProfileCollectionOneForPowerType(this.powerTypeGroupProfiles, this.powerTypeFullProfiles, consumptionFullProfile, productionFullProfile, reducer, op, true);

      // The SpecList must exist before createInitialTariffs, because publishNewTariff records each
      // spec under the group's list.
      for (String g : profilecollection.getProfiles().keySet()) {
        specByGroup.put(g, new SpecList());
        tariffByGroup.put(g, new TariffBySpec());
        createInitialTariffs(data, g);
      }

      // production initial tariffs
      String productionGroupName = "PRODUCTION_TARIFFS";
      specByGroup.put(productionGroupName, new SpecList());
      createInitialFixedProductionTariffs(data, productionGroupName);

    }
    else {
      // Check For improvements
      improveTariffs(data);
    }
    updateCounter++;
  }

  @Override
  public void createInitialTariffs (PortfolioManagerService data,
      String group) {
    //
    // create the initial tariffs for the profile of this group
    // and publish them
    //
    Profile profile = profilecollection.getProfile(group);
    // The profile's "PowerType" property decides the sign of the base price and the type of both
    // specs.
    PowerType powerType = (PowerType)profile.getProperty("PowerType");
    Double fixedPerKwh = data.getFixedPerKwh();
    Double defaultMargin = data.getDefaultMargin();
    Double defaultPeriodicPayment = data.getDefaultPeriodicPayment();
    BrokerContext brokerContext = data.getBrokerContext();
    // Example: a mean market price of 40.0 gives 0.04, and with fixedPerKwh 0.06 the base below is
    // 0.10.
    double marketPrice = data.getMarketManager().getMeanMarketPrice() / 1000.0;

    HashMap<Integer, TariffSpecification> initialSpecs;
    HashMap<Integer, HashMap<Integer, Rate>> initialRates;
    HashMap<Integer, Boolean> revokeList;

    // Create initial specs
    initialSpecs = new HashMap<Integer, TariffSpecification>();

    TariffSpecification spec1 = new TariffSpecification(
        brokerContext.getBroker(),
        (PowerType)profile.getProperty("PowerType"))
        .withPeriodicPayment(-.02)
        .withSignupPayment(.15)
        .withEarlyWithdrawPayment(-100.0)
        .withMinDuration(5000);

    TariffSpecification spec2 = new TariffSpecification(
        brokerContext.getBroker(),
        (PowerType) profile.getProperty("PowerType"))
        .withPeriodicPayment(-.03)
        .withSignupPayment(0.1)
        .withEarlyWithdrawPayment(-100.0)
        .withMinDuration(5000);

    // Keys 1 and 2 link each spec to its rate map and revoke flag in the maps below.
    initialSpecs.put(1, spec1);
    initialSpecs.put(2, spec2);

    // Only the second spec's id is recorded as most recent.
    mostRecentTariffSpecId.add(spec2.getId());

    double base = marketPrice + fixedPerKwh ;

    // consumption prices are negative, production prices positive
    base = (powerType.getGenericType().equals(PowerType.CONSUMPTION) ? -1.0 : 1.0) * Math.abs(base);

    /*
    * Each spec can have multiple rates:
    * outer key = spec key, inner key = rate index
    */

    initialRates = new HashMap<Integer, HashMap<Integer, Rate>>();

    // Create initial rates
    HashMap<Integer, Rate> rate1 = new HashMap<Integer, Rate>();
    // Example: with base -0.10 the first spec's rate is -0.07 and the second spec's rate is
    // -0.065.
    rate1.put(1, new Rate().withValue (base * 0.7));

    HashMap<Integer, Rate> rate2 = new HashMap<Integer, Rate>();
    rate2.put(2, new Rate().withValue (base * 0.65));

    initialRates.put(1, rate1);
    initialRates.put(2, rate2);

    revokeList = new HashMap<Integer, Boolean>();
    boolean revoke1 = false;
    boolean revoke2 = true;

    // Each flag is passed as the modify argument of publishNewTariff and stored with the spec in
    // the group's SpecList.
    revokeList.put(1, revoke1);
    revokeList.put(2, revoke2);

    // publish initial specs
    for (Integer Key : initialSpecs.keySet()) {
      TariffSpecification spec = initialSpecs.get (Key);
      HashMap<Integer, Rate> rate = initialRates.get (Key);
      boolean permRevoke = revokeList.get (Key);

      // A null old spec means nothing is superseded or revoked.
      publishNewTariff (spec, rate, base, null, permRevoke, group, data);
    }

    // Called once per group, so after the loop in activate the status holds the base of the last
    // group handled.
    status.setNewPrices (base, this.defaultBrokerProdRateValue);

    allConsPrices.add(base);
    allProdPrices.add(this.defaultBrokerProdRateValue);
  }

  /**
   * Publishes a fossil and a wind production tariff, each with one flat rate of 0.018, under the
   * given group; base is used only for the status and price history.
   */
  public void createInitialFixedProductionTariffs(PortfolioManagerService data, String group) {
    //
    // create fixed-rate fossil and wind production tariffs
    // and publish them
    //
    Double fixedPerKwh = data.getFixedPerKwh();
    Double defaultMargin = data.getDefaultMargin();
    Double defaultPeriodicPayment = data.getDefaultPeriodicPayment();
    BrokerContext brokerContext = data.getBrokerContext();
    // Example: a mean market price of 40.0 and fixedPerKwh 0.06 give base 0.10.
    double marketPrice = data.getMarketManager().getMeanMarketPrice() / 1000.0;

    HashMap<Integer, TariffSpecification> initialSpecs;
    HashMap<Integer, HashMap<Integer, Rate>> initialRates;
    HashMap<Integer, Boolean> revokeList;

    // Create initial specs
    initialSpecs = new HashMap<Integer, TariffSpecification>();

    TariffSpecification spec2 = new TariffSpecification(
        brokerContext.getBroker(),
        PowerType.FOSSIL_PRODUCTION)
        .withPeriodicPayment(defaultPeriodicPayment)
        .withSignupPayment(-0.20)
        .withEarlyWithdrawPayment(-10.0)
        .withMinDuration(100);

    TariffSpecification spec3 = new TariffSpecification(
        brokerContext.getBroker(),
        PowerType.WIND_PRODUCTION)
        .withPeriodicPayment(defaultPeriodicPayment)
        .withSignupPayment(-0.20)
        .withEarlyWithdrawPayment(-10.0)
        .withMinDuration(100);

    initialSpecs.put(2, spec2);
    initialSpecs.put(3, spec3);

    double base = marketPrice + fixedPerKwh ;

    // production prices are always positive
    base = 1.0 * Math.abs(base);

    /*
    * Each spec can have multiple rates:
    * outer key = spec key, inner key = rate index
    */

    initialRates = new HashMap<Integer, HashMap<Integer, Rate>>();

    // Create initial rates
    HashMap<Integer, Rate> rate2 = new HashMap<Integer, Rate>();
    // Both rates ignore base and use the same fixed value.
    rate2.put(1, new Rate().withValue (0.018));

    HashMap<Integer, Rate> rate3 = new HashMap<Integer, Rate>();
    rate3.put(1, new Rate().withValue (0.018));

    initialRates.put(2, rate2);
    initialRates.put(3, rate3);

    revokeList = new HashMap<Integer, Boolean>();
    boolean revoke2 = false;
    boolean revoke3 = false;

    revokeList.put (2, revoke2);
    revokeList.put (3, revoke3);

    // publish initial specs
    for (Integer Key : initialSpecs.keySet()) {
      TariffSpecification spec = initialSpecs.get (Key);
      HashMap<Integer, Rate> rate = initialRates.get (Key);
      boolean permRevoke = revokeList.get (Key);

      publishNewTariff (spec, rate, base, null, permRevoke, group, data);
    }

    // Runs after the group loop in activate, so the status ends up with this positive base as its
    // consumption price.
    status.setNewPrices (base, this.defaultBrokerProdRateValue);

    // Appends the positive base to the consumption history and the default broker's production
    // rate to the production history.
    allConsPrices.add(base);
    allProdPrices.add(this.defaultBrokerProdRateValue);
  }

  /*
  Profiles map to customer groups. Build one fixed rate per block
  of the adjusted profile; a single-block profile gets one flat rate.
  */
  public HashMap<Integer, Rate> createRatesFromProfile(Profile profile, double reference){

    int index = 1;
    HashMap<Integer, Rate> rate = new HashMap<Integer, Rate>();
    // Example: reference 0.05 with profile max 3.0 and min 1.0 gives range 2.0 and a reference
    // area of 0.1, handed to getAdjustedProfile.
    double range = profile.getMax() - profile.getMin();
    double refArea = Math.abs(reference) * range;
    Profile adjustedProfile = profile.getAdjustedProfile (refArea);
    PowerType pt = (PowerType)adjustedProfile.getProperty("PowerType");
    // Sign comes from the adjusted profile's "PowerType" property: -1.0 for consumption, 1.0
    // otherwise.
    double sign = pt.getGenericType().equals(PowerType.CONSUMPTION) == true
        ? -1.0 : 1.0;

    // Each block of the adjusted profile gives one fixed time-of-day rate: "h" sets the price
    // magnitude and "a" and "b" are floored to the daily begin and end hour; indices start at 1.
    if (adjustedProfile.getSize() > 1) {
      for (HashMap<String, Double> p1 : adjustedProfile.get ()) {
        double h = p1.get("h").doubleValue();
        double a = p1.get("a").doubleValue();
        double b = p1.get("b").doubleValue();
        // An end of 24.0 becomes 0, so a block from 18.0 to 24.0 gives a rate from hour 18 to hour
        // 0.
        if (b == 24.0) b = 0.0;

        rate.put(
            index,
            new Rate().withFixed (true)
                .withValue (sign * Math.abs (h))
                .withDailyBegin ((int)Math.floor (a))
                .withDailyEnd ((int)Math.floor (b)));
        index++;
      }
    } else {
      // A single-block profile gets one flat rate with the signed absolute reference, e.g. -0.05
      // for consumption with reference 0.05.
      rate.put (1, new Rate ().withValue (sign * Math.abs (reference)));
    }

    return rate;
  }

  private double[] previousPrices = null;

  @Override
  public void improveTariffs(PortfolioManagerService data) {
    BrokerContext brokerContext = data.getBrokerContext();
    TimeslotRepo timeslotRepo = data.getTimeslotRepo();
    data.getTariffRepo();
    Double defaultPeriodicPayment = data.getDefaultPeriodicPayment();
    // use the timeslotIndex from TimeslotRepo so that it's
    // consistent with the rest of the broker.
    int timeslotIndex = timeslotRepo.currentTimeslot().getSerialNumber();

    // Schedule time counts from the first activate call, e.g. timeslot 380 with firstTimeSlot 360
    // gives 20.
    int currentTime = timeslotIndex - this.firstTimeSlot;

    boolean test = true;

    // The round runs only when the improvement schedule says so for the elapsed time.
    if (this.improvementSchedule.isTimeToImprove(currentTime) && test) {

      IBlockReducer reducer = new BlockNumberGreedyReducer();
      IBinaryOperator<GroupProfile<String,String>> op = new GroupProfileMultiplier<GroupProfile<String,String>>();

      CreateProfileCollection pc = new CreateProfileCollection();
      // Profiles are regrouped each round from the current cluster profiles, which live
      // consumption transactions keep updating.
      profilecollection = pc.fillRealProfileCollectionOneForPowerType(this.powerTypeGroupProfiles, this.powerTypeFullProfiles, consumptionFullProfile, productionFullProfile, reducer, op, true);

      double reference = 0.05;

      // Competitor min/max prices per generic power type; without data for a type the defaults
      // below stand: 0.055 for consumption and 0.045 for production when the reference is 0.05.
      HashMap<PowerType, HashMap<String,Double>> priceStats = this.competitorByTimeslot.getMMByGenericType(reference);
      
      HashMap<String,Double> consStats = priceStats.get(PowerType.CONSUMPTION);
      HashMap<String,Double> prodStats = priceStats.get(PowerType.PRODUCTION);

      double minConsTP = 1.1 * reference, maxConsTP = 1.1 * reference, minProdTP = 0.9 * reference, maxProdTP = 0.9 * reference;

      if (consStats != null) {
        minConsTP = 1.0 * consStats.get("min");
        maxConsTP = 1.0 * consStats.get("max");
      }
      
      if (prodStats != null) {
        minProdTP = 1.0 * prodStats.get("min");
        maxProdTP = 1.0 * prodStats.get("max");
      }

      // The learner's state comes from the four price bounds and the total kWh of our groups'
      // recorded transactions.
      HashMap<String, Object> state = updateStates (
          minConsTP,
          maxConsTP,
          minProdTP,
          maxProdTP);

      // The reward is the sum of each group's normalized utility over the transactions recorded
      // since its last tariff change.
      double utilitynow = 0;
      for (String g : profilecollection.getProfiles().keySet()) {
        utilitynow += utility.getNormalizedUtility (
            timeslotIndex, prefix,
            tariffByGroup.get(g),
            0.0,0.0,
            updateCounter);        
      }

      // updateQ
      mostRecentTariffSpecId.clear();
      // The stored table is reloaded, updated with this round's reward and saved again, and the
      // learn probability follows the probability schedule for the elapsed time.
      qlearning.readQLearning("qlearning");
      qlearning.updateProbLearn(probabilitySchedule.getProbability(currentTime));

      // Arguments are the new state, the action taken last round, the reward, and the state saved
      // in status.
      qlearning.updateQ(StatusMng.stringifyState(state),
          status.getCurrentAction(), 
          utilitynow, 
          StatusMng.stringifyState(status.getLastState()));
      qlearning.saveQLearning("qlearning");

      // choose new action
      String newAction = qlearning.chooseAction(StatusMng.stringifyState(status.getLastState()), "epsilongreedy");

      // The prices array holds the consumption price at index 0 and the production price at index
      // 1; note the bound order here differs from the order used by updateStates.
      double[] prices = status.newAction(newAction,
          maxConsTP,
          minProdTP,
          minConsTP,
          maxProdTP);

      // Both checks run once before the loop, so after the first group of a type appends the
      // price, later groups of that type still publish it.
      boolean consPriceUsed = this.allConsPrices.contains(prices[0]);
      boolean prodPriceUsed = this.allProdPrices.contains(prices[1]);
      for (String g : profilecollection.getProfiles().keySet()) {
        Profile profile = profilecollection.getProfile(g);
        PowerType powerType = (PowerType) profile.getProperty("PowerType");

        // A price already in allConsPrices or allProdPrices is never published again for that
        // generic type. The lists are only ever appended to, so each value is used in one round
        // at most, by every group of that type.
        if (powerType.getGenericType().equals(PowerType.CONSUMPTION)) {
          if (consPriceUsed)
            continue;
          else
            allConsPrices.add(prices[0]);
        } else {
          if (prodPriceUsed)
            continue;
          else
            allProdPrices.add(prices[1]);
        }

        long worstConsTariff;
        TariffSpecification worstConsSpec;

        // Looks up the group's spec with the minimum "charge" for its power type; any exception,
        // such as a missing entry, leaves the id -1 and the spec null.
        try {
          TariffBySpec tbs = tariffByGroup.get(g);
          SpecList specList = specByGroup.get(g);
          HashMap<PowerType, List<Long>> map = specList.specByPowerType();

          HashMap<PowerType, Long> mmo = tbs.getMMOpByPowerType(map, "charge", "min", true, specList);
          worstConsTariff = mmo.get(powerType);
          worstConsSpec = specByGroup.get(g).getSpec (worstConsTariff);

        } catch (Exception e) {
          worstConsTariff = -1;
          worstConsSpec = null;
        }

        // Only the magnitude is kept here; createRatesFromProfile applies the sign from the
        // profile's power type.
        double rateValue = Math.abs(powerType.getGenericType().equals(PowerType.CONSUMPTION) ? prices[0] : prices[1]);

        TariffSpecification spec = new TariffSpecification(
            brokerContext.getBroker (), powerType)
            .withPeriodicPayment (defaultPeriodicPayment)
            .withSignupPayment (defaultSignupPayment)
            .withEarlyWithdrawPayment (defaultEarlyWithdrawPayment)
            .withMinDuration (defaultMinDuration);

        // The float cast rounds rateValue to float precision before it becomes the rate reference.
        HashMap<Integer, Rate> rate = createRatesFromProfile (profile, (float)rateValue);
        mostRecentTariffSpecId.add(spec.getId());

        // No old spec is passed, so previous tariffs of the group are not revoked here; modify is
        // stored as true.
        publishNewTariff(spec, rate, rateValue,
            null,
            true,
            g,
            data);

        // Clearing the group's transactions makes the next round's utility and kWh sum cover only
        // the new tariff period.
        tariffByGroup.get(g).clear();

      }

      updateCounter = 0;
      // Stores the chosen prices so the status holds them as current prices for the next round.
      previousPrices = prices;
      status.setNewPrices(prices[0], prices[1]);

    }

  }

  private List<String> getActionsList() {
    List<String> list = new ArrayList<String>();
    actionslist.add("maintain");
    actionslist.add("bottom");
    actionslist.add("inline");
    actionslist.add("minmax");
    return list;
  }

  /**
   * Sums the "kwh" of every group's recorded transactions and hands it with the price bounds to
   * the status, which builds the state map.
   */
  private HashMap<String, Object> updateStates (
      double minConsTP, double maxConsTP,
      double minProdTP, double maxProdTP) {
    double kwhsum = 0;
    for (String g : profilecollection.getProfiles().keySet()) {
      kwhsum += tariffByGroup.get(g).getSum("kwh");
    }
    return status.getMarketStates(minConsTP, maxConsTP,
        minProdTP, maxProdTP, kwhsum);
  }

  /**
   * Adds the rates to the spec, registers it with the portfolio, sends it to the market and
   * records it under the group; the group must already have a SpecList.
   */
  public void publishNewTariff (
      TariffSpecification spec,
      HashMap<Integer, Rate> rate,
      double reference,
      TariffSpecification oldc,
      boolean modify,
      String group, PortfolioManagerService data) {

    // Rates are added in the key-set order of the HashMap.
    for (Integer r : rate.keySet()) {
      spec.addRate(rate.get(r));
    }

    // send it to the tariff market
    data.T_putCustomerSubscriptions(spec);

    data.T_addSpecification(spec);

    data.getBrokerContext().sendMessage(spec);
    // Recorded with the current timeslot serial number and the modify flag so transactions can be
    // traced to this group.
    specByGroup.get(group).add(spec.getId(), data.getTimeslotRepo().currentTimeslot().getSerialNumber(), modify, spec);

    // revoke old spec
    if (oldc != null) {
      spec.addSupersedes(oldc.getId());
      TariffRevoke revoke = new TariffRevoke (data.getBrokerContext().getBroker (), oldc);
      data.getBrokerContext().sendMessage(revoke);
      specByGroup.get(group).eliminate(oldc.getId());
    }

  }

  /**
   * Population-weighted average profile per power type, built in activate and reused by each
   * improvement round.
   */
  private HashMap<PowerType, IGroupProfile<String, String>> powerTypeFullProfiles;
  /**
   * Averages over all consumption and all production power types, built in activate.
   */
  private IGroupProfile<String, String> consumptionFullProfile;
  private IGroupProfile<String, String> productionFullProfile;

  /**
   * Debug output of every group's spec log and of the spec ids each group has recorded
   * transactions for.
   */
  public void printSpecByGroup() {
    for (String s: specByGroup.keySet()){
      specByGroup.get(s).printSpecLog();
    }
  }

  public void printTariffByGroup() {
    for (String s: tariffByGroup.keySet()){
      System.out.println("\ntariffByGroup: " + s);
      System.out.println(tariffByGroup.get(s).getSpecIds());
    }
  }

  @Override
  public synchronized void handleMessageTransaction(TariffTransaction ttx, PortfolioManagerService data) {
     // find the group that published the spec of this transaction
     String group = "nogroup";
     // Scans every group; if several list the spec id, the last match wins, and "nogroup" has no
     // TariffBySpec, so unmatched transactions are not recorded.
     for (String g: specByGroup.keySet()) {
        if (specByGroup.get(g).isInIndex(ttx.getTariffSpec ().getId())) {
              group = g;
        }
     }
    TariffBySpec groupTariffs = tariffByGroup.get(group);
    if (groupTariffs != null) {
      groupTariffs.addTransaction(ttx);
    }

    IGroupProfile<String, String> groupProfile = null;
    // Only consumption customers feed their profile with live transactions; fee transactions
    // have no customer.
    if (ttx.getCustomerInfo() != null && ttx.getCustomerInfo().getPowerType().isConsumption()) {
      // Looks up the customer's own profile by power type and customer name, the key used when
      // bootstrap data was stored.
      groupProfile = powerTypeProfilesMap.get(ttx.getCustomerInfo().getPowerType()).get(ttx.getCustomerInfo().getName());
    }

    if (groupProfile != null){
      int currentTimeSlot = data.getTimeslotRepo().currentTimeslot().getSerialNumber();
      // Example: timeslot 365 gives day 15 and interval 5.
      int day = currentTimeSlot / 24;
      int interval = currentTimeSlot % 24;

      // The sign is flipped for consumption, as with bootstrap usage, so live and bootstrap values
      // share one convention.
      BigDecimal energy = new BigDecimal(ttx.getCustomerInfo().getPowerType().isConsumption() ? -ttx.getKWh() : ttx.getKWh());

      groupProfile.update(day, interval, energy);
    }
  }

  @Override
  public synchronized void handleMessageSpec(TariffSpecification spec, PortfolioManagerService data) {
    // if it's not ours, it's a new competitor tariff
    Broker theBroker = spec.getBroker();
    BrokerContext brokerContext = data.getBrokerContext();
    PortfolioManagerService.getLog();
    data.getTariffRepo();
    // Our own specs are skipped; every other broker's spec is recorded as a competitor.
    if (!brokerContext.getBrokerUsername ().equals (theBroker.getUsername ())) {

      // remember the default broker's production rate value
      if (theBroker.getUsername().equals("default broker") && spec.getPowerType().isProduction()){
        List<Rate> rates = spec.getRates();
        Rate rate = rates.get(0);
        this.defaultBrokerProdRateValue = rate.getValue();
      }

      // Recorded with the current timeslot serial number, so the competitor statistics see it from
      // now on.
      competitorByTimeslot.add(
          spec.getId(),
          data.getTimeslotRepo().currentTimeslot().getSerialNumber(),
          false, spec);
    }
  }

  @Override
  public synchronized void handleMessageRevoke(TariffRevoke tr, PortfolioManagerService data) {
    Broker theBroker = tr.getBroker();
    BrokerContext brokerContext = data.getBrokerContext();
    data.getTariffRepo();

    // remove from competitor list unless it's our own revoke
    if (!brokerContext.getBrokerUsername().equals(theBroker.getUsername()))
      competitorByTimeslot.eliminate(tr.getId());
  }

  
  /**
   * Tariff status messages are accepted and ignored.
   */
  @Override
  public synchronized void handleMessageStatus(TariffStatus ts, PortfolioManagerService data){
  }
    

  /**
   * Balancing control events are accepted and ignored.
   */
  @Override
  public synchronized void handleMessageBalance(BalancingControlEvent bce, PortfolioManagerService data){
  }

  /**
   * Per power type, a map from profile key to that customer's profile built from bootstrap data;
   * null until the first bootstrap message.
   */
  private HashMap<PowerType, HashMap<String, IGroupProfile<String,String>>> powerTypeProfilesMap;
  /**
   * Cluster result per power type, filled by Clusterize and used to build the profile collection.
   */
  private HashMap<PowerType, IGroupProfile<String, String>> powerTypeGroupProfiles;

  @Override
  public void handleMessageCustomerBootstrapData(CustomerBootstrapData cbd, PortfolioManagerService data) {
    // Each bootstrap message adds or replaces one customer's profile for its power type.
    addCustomerBootstrapData(cbd);
  }

  private void addCustomerBootstrapData(CustomerBootstrapData cbd){
    // Both map levels are created lazily, so the first message of a new power type opens its inner
    // map.
    if (this.powerTypeProfilesMap == null){
      powerTypeProfilesMap = new HashMap <PowerType, HashMap<String, IGroupProfile<String,String>>>();
    }

    HashMap<String, IGroupProfile<String,String>> currentProfileMap = powerTypeProfilesMap.get(cbd.getPowerType());
    if (currentProfileMap == null){
      currentProfileMap = new HashMap<String, IGroupProfile<String, String>>();
      powerTypeProfilesMap.put(cbd.getPowerType(), currentProfileMap);
    }

    double[] netUsage = cbd.getNetUsage();
    org.ellarix.energymarket.datastructures.profiles.Profile<String, String> profile =
        new SimpleProfile<String, String>(cbd.getCustomerName(), 1, 24);

    for (int i = 0; i < netUsage.length; i++) {
      int day = i / 24;
      // Index i maps to day i/24 and hour i%24, e.g. i = 50 gives day 2 and interval 2.
      int interval = i % 24;
      // Consumption usage is negated before storing, the same convention handleMessageTransaction
      // uses for live transactions.
      profile.update(day, interval, new BigDecimal(cbd.getPowerType().isConsumption() ? -netUsage[i] : netUsage[i]));
    }

    GroupProfile<String, String> groupProfile = new SimpleGroupProfile<String, String>(profile);
    // handleMessageTransaction finds this profile by customer name, so the key must match that
    // name.
    currentProfileMap.put(groupProfile.getKey(), groupProfile);

    // Writes an image of the profile; any failure is printed and the profile stays stored.
    try {
      ProfileImage<String, String> profileImage = new ProfileImage<String, String>(groupProfile);
      profileImage.saveToFile("data", groupProfile.getKey(), 500, 400);
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  private void Clusterize(PowerType powerType){
    HashMap<String, IGroupProfile<String, String>> currentProfileMap = powerTypeProfilesMap.get(powerType);

    // Copies the type's customer profiles into a list for the clustering algorithm.
    Collection<IGroupProfile<String, String>> collection = new LinkedList<IGroupProfile<String, String>>();
    Iterator<IGroupProfile<String, String>> groupProfileIt = currentProfileMap.values().iterator();
    while (groupProfileIt.hasNext()) {
      collection.add(groupProfileIt.next());
    }

    SimpleClusteringAlgorithmFactory factory = new SimpleClusteringAlgorithmFactory();
    String[] paramsName = new String[] {"MinNumberOfCluster", "MaxNumberOfCluster"};
    // Clusters may number from 1 to one less than the customers, e.g. 5 customers allow 1 to 4
    // clusters; with one customer the maximum is 0.
    Object[] paramsValue = new Object[] {1, currentProfileMap.size()-1};
    IClusteringAlgorithm clusteringAlgorithm = factory.getClusteringAlgorithm(SimpleClusteringAlgorithmFactory.WekaMetaKMeansClusteringAlgorithm, paramsName, paramsValue);

    if (powerTypeGroupProfiles == null)
      powerTypeGroupProfiles = new HashMap<PowerType, IGroupProfile<String, String>>();

    IGroupProfile<String, String> curentGroupProfile = clusteringAlgorithm.clusterize(collection);

    // A later call for the same power type replaces the earlier cluster result.
    powerTypeGroupProfiles.put(powerType, curentGroupProfile);

    // Writes an image of the cluster result; failures are printed and do not stop clustering.
    try {
      ProfileImage<String, String> profileImage = new ProfileImage<String, String>(curentGroupProfile);
      profileImage.saveToFile("data", powerType.toString() + "GroupProfile", 500, 400);
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  /**
   * 100-digit precision for the sums, products and divisions of the profile averages.
   */
  protected static MathContext mc = new MathContext(100);

  /**
   * Returns the population-weighted average per interval, the sum of average watts times
   * population divided by the total population of customers found in the repository.
   */
  private IGroupProfile<String, String> makeAFullProfile(PowerType powerType, CustomerRepo customerRepo, HashMap<String, IGroupProfile<String, String>> profileMap){
    SimpleGroupProfile<String, String> fullProfile = null;
    BigDecimal[][] watts = null;
    BigDecimal count = BigDecimal.ZERO;

    Iterator<IGroupProfile<String, String>> groupProfileIt = profileMap.values().iterator();
    while (groupProfileIt.hasNext()) {
      IGroupProfile<String, String> groupProfile = groupProfileIt.next();

      // The grid size comes from the first profile seen, so every profile in the map is expected
      // to have the same days and intervals.
      if (watts == null) {
        watts = new BigDecimal[groupProfile.getDays()][groupProfile.getIntervals()];

        for (int day = 0; day < watts.length; day++){
          for (int interval =0; interval < watts[day].length; interval++){
            watts[day][interval] = BigDecimal.ZERO;
          }
        }

        fullProfile = new SimpleGroupProfile<String, String>(new SimpleProfile<String, String>("full_" + powerType.toString(), groupProfile.getDays(), groupProfile.getIntervals()));
      }

      // Profiles whose customer is not in the repository add neither watts nor population.
      CustomerInfo customer = customerRepo.findByNameAndPowerType(groupProfile.getKey(), powerType);
      if (customer != null){
        BigDecimal population = new BigDecimal(customer.getPopulation());
        count = count.add(population, mc);

        for (int day = 0; day < groupProfile.getDays(); day++){
          for (int interval = 0; interval < groupProfile.getIntervals(); interval++){
            // Example: populations 10 and 30 with averages 2.0 and 4.0 give (20 + 120) / 40 = 3.5
            // at this interval.
            watts[day][interval] = watts[day][interval].add(groupProfile.getWattAverage(day, interval).multiply(population, mc), mc);
          }
        }
      }
    }

    for (int day = 0; day < watts.length; day++){
      for (int interval =0; interval < watts[day].length; interval++){
        // If no customer was found, count stays zero and BigDecimal.divide throws an
        // ArithmeticException.
        fullProfile.update(day, interval, watts[day][interval].divide(count, mc));
      }
    }

    return fullProfile;
  }

  /**
   * Same population-weighted average as makeAFullProfile, but summed over all power types into one
   * consumption and one production profile chosen by isConsumption and isProduction.
   */
  private Object[] makeAFullProductionComsuptionProfiles(CustomerRepo customerRepo, HashMap<PowerType, HashMap<String, IGroupProfile<String, String>>> powerTypeProfilesMap) {
    SimpleGroupProfile<String, String> fullProductionProfile = null;
    SimpleGroupProfile<String, String> fullComsuptionProfile = null;
    BigDecimal[][] wattsProduction = null;
    BigDecimal[][] wattsComsuption = null;
    BigDecimal countProduction = BigDecimal.ZERO;
    BigDecimal countComsuption = BigDecimal.ZERO;


    for (PowerType powerType : powerTypeProfilesMap.keySet()) {
      HashMap<String, IGroupProfile<String, String>> profileMap = powerTypeProfilesMap.get(powerType);
      Iterator<IGroupProfile<String, String>> groupProfileIt = profileMap.values().iterator();
      for (IGroupProfile<String, String> groupProfile : profileMap.values()) {
        // Both grids are sized from the first profile of any power type, so all profiles are
        // expected to share one size.
        if (wattsProduction == null) {
          wattsProduction = new BigDecimal[groupProfile.getDays()][groupProfile.getIntervals()];

          for (int day = 0; day < wattsProduction.length; day++){
            for (int interval =0; interval < wattsProduction[day].length; interval++){
              wattsProduction[day][interval] = BigDecimal.ZERO;
            }
          }

          fullProductionProfile = new SimpleGroupProfile<String, String>(new SimpleProfile<String, String>("full_" + powerType.toString(), groupProfile.getDays(), groupProfile.getIntervals()));
        }

        if (wattsComsuption == null) {
          wattsComsuption = new BigDecimal[groupProfile.getDays()][groupProfile.getIntervals()];

          for (int day = 0; day < wattsComsuption.length; day++){
            for (int interval =0; interval < wattsComsuption[day].length; interval++){
              wattsComsuption[day][interval] = BigDecimal.ZERO;
            }
          }

          fullComsuptionProfile = new SimpleGroupProfile<String, String>(new SimpleProfile<String, String>("full_" + powerType.toString(), groupProfile.getDays(), groupProfile.getIntervals()));
        }

        CustomerInfo customer = customerRepo.findByNameAndPowerType(groupProfile.getKey(), powerType);

        if (customer != null){
          BigDecimal population = new BigDecimal(customer.getPopulation());

          // A type that is both consumption and production would add to both sums.
          if(powerType.isConsumption()){
            countComsuption = countComsuption.add(population, mc);

            for (int day = 0; day < groupProfile.getDays(); day++){
              for (int interval = 0; interval < groupProfile.getIntervals(); interval++){
                wattsComsuption[day][interval] = wattsComsuption[day][interval].add(groupProfile.getWattAverage(day, interval).multiply(population, mc), mc);
              }
            }
          }

          if(powerType.isProduction()){
            countProduction = countProduction.add(population, mc);

            for (int day = 0; day < groupProfile.getDays(); day++){
              for (int interval = 0; interval < groupProfile.getIntervals(); interval++){
                wattsProduction[day][interval] = wattsProduction[day][interval].add(groupProfile.getWattAverage(day, interval).multiply(population, mc), mc);
              }
            }
          }
        }
      }
    }

    Object[] result = new Object[2];

    // With no consumption or no production customers found, the matching total stays zero and the
    // division throws an ArithmeticException.
    for (int day = 0; day < wattsComsuption.length; day++){
      for (int interval =0; interval < wattsComsuption[day].length; interval++){
        fullComsuptionProfile.update(day, interval, wattsComsuption[day][interval].divide(countComsuption, mc));
      }
    }

    for (int day = 0; day < wattsProduction.length; day++){
      for (int interval =0; interval < wattsProduction[day].length; interval++){
        fullProductionProfile.update(day, interval, wattsProduction[day][interval].divide(countProduction, mc));
      }
    }

    // Index 0 is consumption and index 1 production, the order activate reads them in.
    result[0] = fullComsuptionProfile;
    result[1] = fullProductionProfile;

    return result;
  }
}
