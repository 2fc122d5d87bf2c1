/*
 * Keeps the broker's in-memory picture of the game: competition settings, wholesale prices,
 * tariffs and customer subscriptions, so other broker services can query them. Setters load
 * configuration, and initializeMarket seeds per-slot wholesale volumes and prices from bootstrap
 * data. addClearedTrade and addMarketTransaction then fold each trade into running volume-weighted
 * averages per timeslot. The tariff and customer methods keep several maps in step: per power
 * type, per broker, per spec, subscribed population, usage and charge. initialize must run before
 * any subscription or revocation call because it creates the population map, and activate logs the
 * whole state once per timeslot.
 */
package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.brirolor.common.ClearedTrade;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.Order;
import org.brirolor.common.Tariff;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.TariffTransaction;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.MarketBootstrapData;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.stereotype.Service;

/**
 * 
 * This service is used as a private data store. 
 *
 */
@Service 
public class DataCollectorService implements Initializable, Activatable {

  private static Logger log = Logger.getLogger(DataCollectorService.class);
  @SuppressWarnings("unused")
  private BrokerContext broker;
  
  private int bootstrapDuration = 0;
  private int competitionDuration = 0;
  private int openTimeslots = 0;
  private double cash = 0;
  private List<String> brokers;
  private List<CustomerInfo> customers;
  private double publicationFee = 0;
  private double revocationFee = 0;
  private double sellerSurplusRatio = 0;
  private double defaultClearingPrice = 0;
  private double defaultMargin = 0;
  private double bankInterest = 0;
  private double defaultSpotPrice = 0;
  private String settlementProcess;
  private double balancingCost = 0;
  private double distributionFee = 0;
  
  /**
   * Buy limits default to negative values and sell limits to positive ones; the getters hand these
   * bounds to callers, and the setters replace them.
   */
  private double buyLimitPriceMax = -1;
  private double buyLimitPriceMin = -70;
  private double sellLimitPriceMax = 70;
  private double sellLimitPriceMin = 0.5;

  /**
   * Volume-weighted mean over every slot in marketMWh/marketPrice, recomputed by
   * estimateMeanMarketPrice after bootstrap seeding and after each cleared trade.
   */
  private double meanMarketPrice = 0;

  /**
   * Returned as-is by getMinMWh; nothing in this class changes it.
   */
  private double minMWh = 0.001;

  private HashMap<Integer, Double> marketMWh = new HashMap<>(); // The total Energy per slot 
  private HashMap<Integer, Double> marketPrice = new HashMap<>(); // The Mean Price per slot
  private HashMap<Integer, Double> boughtMWh = new HashMap<>(); // My total bought/sold Energy per slot
  private HashMap<Integer, Double> boughtPrice = new HashMap<>(); // My mean bought/sold price per slot
  
  private double currentUsage = 0;
  private double currentProduction = 0;
  /**
   * TreeMaps keyed by timeslot index, so status() logs the entries in ascending slot order.
   */
  private Map<Integer, Double> totalUsagePerTimeslot = new TreeMap<>();
  private Map<Integer, Double> balancePerTimeslot = new TreeMap<>();
  /**
   * Filled by setPredictedEnergy and setPredictedProducedEnergy; the readers return 0.0 for any
   * index never set.
   */
  private Map<Integer , Double> predictedEnergy = new TreeMap<>();
  private Map<Integer, Double> predictedProducedEnergy = new TreeMap<>();
  

  /**
   * Keyed by timeslot serial number; each list keeps orders in the order addTimeslotOrder received
   * them.
   */
  private Map<Integer, List<Order>> timeslotOrders = new TreeMap<>(); // the market
  /**
   * One record per customer, created from bootstrap usage by createHistoryRecord, separate from
   * the subscription records in myCustomerRecordProfiles.
   */
  private Map<CustomerInfo, CustomerRecord> historyCustomerRecordProfiles = 
      new HashMap<>();
  private Map<PowerType, ArrayList<CustomerInfo>> customersPerPowerType = 
      new HashMap<>(); // the customers

  private Map<PowerType, List<TariffSpecification>> competingTariffsPerPowerType = 
      new HashMap<>();
  private Map<String, List<TariffSpecification>> competingTariffsPerBroker = 
      new HashMap<>();
  private Map<PowerType, List<TariffSpecification>> myTariffsPerPowerType = 
      new HashMap<>();

  private Map<TariffSpecification, ArrayList<CustomerInfo>> customersPerTariff = 
      new HashMap<>();
  private Map<CustomerInfo, CustomerRecord> myCustomerRecordProfiles = 
      new HashMap<>();
  /**
   * Left null until initialize runs, so the subscription and revocation methods that use it depend
   * on initialize being called first.
   */
  private Map<TariffSpecification, Integer> subscribedPopulationPerTariff; 
  private Map<TariffSpecification, Double> usagePerTariff =
      new HashMap<>();
  private Map<TariffSpecification, Double> chargePerTariff =
      new HashMap<>();
  /**
   * Seeded by setCustomers: allCustomersCount holds each customer's full population and
   * myCustomersCount starts at 0. addCustomerToTariff and removeCustomerFromTariff then adjust
   * only myCustomersCount.
   */
  private Map<CustomerInfo, Integer> allCustomersCount = 
      new HashMap<>(); // all customers for all power types and number of present customers
  private HashMap<CustomerInfo, Integer> myCustomersCount =
      new HashMap<>(); // my customers for all power types and number of present customers
  /**
   * Specs revoked by revokeMyTariff; addProductionConsumption checks this list so that late
   * transactions don't put usage or charge entries back for them.
   */
  private ArrayList<TariffSpecification> revoked = new ArrayList<>();
  
  private HashMap<TariffSpecification, Tariff> myTariffsPerSpec = 
      new HashMap<>();
  private HashMap<TariffSpecification, Tariff> competingTariffsPerSpec =
      new HashMap<>();
  
  @Override
  public void initialize(BrokerContext broker) {
    log.debug("Initializing DataCollector");
    this.broker = broker;
    subscribedPopulationPerTariff = new HashMap<TariffSpecification, Integer>();
  }
  
  void setCash(double cash){
    this.cash = cash;
  }
  
  void setBootstrapTimeslots(int timeslots){
    this.bootstrapDuration = timeslots;
  }
  
  void setCompetitionDuration(int timeslots){
    this.competitionDuration = timeslots;
  }
  
  void setOpenTimeslots(int timeslots){
    this.openTimeslots = timeslots;
  }
  
  void setBrokers(List<String> brokers){
    this.brokers= brokers;
  }
  
  void setPublicationFee(double pFee){
    this.publicationFee = pFee;
  }
  
  void setRevocationFee(double rFee){
    this.revocationFee = rFee;
  }
  
  void setbankInterest(double bi){
    this.bankInterest = bi;
  }
  
  void setDefaultMargin(double dm){
    this.defaultMargin = dm;
  }
  
  void setSettlementProcess(String sp){
    this.settlementProcess = sp;
  }
  
  void setDefaultSpotPrice(double dsp){
    this.defaultSpotPrice = dsp;
  }
  
  void setBalancingCost(double bc){
    this.balancingCost = bc;
  }
  
  void setDistributionFee(double df){
    this.distributionFee = df;
  }
  
  void setSellerSurplusRatio(double ssr){
    this.sellerSurplusRatio = ssr;
  }
  
  void setDefaultClearingPrice(double dcp){
    this.defaultClearingPrice = dcp;
  }

  void setBuyLimitPriceMax(double blpmax){
    this.buyLimitPriceMax = blpmax;
  }

  void setBuyLimitPriceMin(double blpmin){
    this.buyLimitPriceMin = blpmin;
  }

  void setSellLimitPriceMax(double slpmax){
    this.sellLimitPriceMax = slpmax;
  }

  void setSellLimitPriceMin(double slpmin){
    this.sellLimitPriceMin = slpmin;
  }

  
  public void setCurrentUsage(double kWh){
    this.currentUsage = kWh;
  }
  
  public ArrayList<TariffSpecification> getRevoked(){
    return revoked;
  }
  
  void setPredictedEnergy(int index, double energy){
    this.predictedEnergy.put(index, energy);
  }
  
  void setPredictedProducedEnergy(int index, double energy){
    this.predictedProducedEnergy.put(index, energy);
  }
  
  /**
   * For every listed customer, sets the full-population count and a zero own count. A customer
   * listed twice just overwrites its entries. The unboxing in addCustomerToTariff and
   * removeCustomerFromTariff needs the customer to be registered here first.
   */
  void setCustomers(List<CustomerInfo> customers){
    this.customers = customers;
    for (CustomerInfo customer : customers){
      allCustomersCount.put(customer, customer.getPopulation());
      myCustomersCount.put(customer, 0);
    }   
  }
  
  public double getPublicationFee(){
    return this.publicationFee;
  }
  
  public double getRevocationFee(){
    return this.revocationFee;
  }
  
  public int getBootstrapDuration(){
    return bootstrapDuration;
  } 

  public double getBuyLimitPriceMax(){
    return buyLimitPriceMax;
  }

  public double getBuyLimitPriceMin(){
    return buyLimitPriceMin;
  }

  public double getSellLimitPriceMax(){
    return sellLimitPriceMax;
  }

  public double getSellLimitPriceMin(){
    return sellLimitPriceMin;
  }

  public double getMinMWh(){
    return minMWh;
  }
  
  /**
   * Requires setBrokers to have been called; with a null list this call throws.
   */
  public int getNumberOfBrokers(){
    return brokers.size();
  }
  
  public double getCash(){
    return cash;
  }
  
  double getBalancingCost(){
    return balancingCost;
  }
  
  public double getCurrentUsage(){
    return this.currentUsage;
  }
  
  public double getCurrentProduction(){
    return this.currentProduction;
  }
  
  public void setCurrentProduction(double value){
    this.currentProduction = value;
  }
  
  /**
   * Reads predictedProducedEnergy and returns 0.0 for any slot with no prediction, the same result
   * as getPredictedProducedEnergy.
   */
  public double getBoughtKWh(int index){
    if (predictedProducedEnergy.containsKey(index)){
      return predictedProducedEnergy.get(index);
    }
    return 0.0;
  }
  
  /**
   * Reads predictedEnergy with a 0.0 default, the same result as getPredictedEnergy.
   */
  public double getNeededKWh(int index){
    if (predictedEnergy.containsKey(index)){
      return predictedEnergy.get(index);
    }
    return 0.0;
  }

  public double getBoughtPrice(int index){
    // Uses the agent's own running average when it has traded in this slot, and otherwise falls
    // back to the market average for the slot.
    if ( boughtPrice.get(index) != null){
      return boughtPrice.get(index);
    }else{
      return getMarketPrice(index); 
    }
  }
  
  /**
   * The map accessors return the live internal collections, so changes a caller makes go straight
   * into this store.
   */
  public Map<CustomerInfo, CustomerRecord> getCustomerRecordProfiles(){
    return historyCustomerRecordProfiles;
  }
  
  public CustomerRecord getCustomerRecordProfiles(CustomerInfo customer){
    return historyCustomerRecordProfiles.get(customer);
  }
  
  public Map<TariffSpecification, ArrayList<CustomerInfo>> getCustomersByTariff(){
    return customersPerTariff;
  }
  
  public Map<PowerType, ArrayList<CustomerInfo>> getCustomersByPowerType(){
    return customersPerPowerType;
  }
  
  /**
   * Returns null, not an empty list, when no order was recorded for the slot.
   */
  public List<Order> getTimeslotOrder(int index){
    return timeslotOrders.get(index);
  }
  
  public Map<PowerType, List<TariffSpecification>> getMyTariffsPerPowerType(){
    return myTariffsPerPowerType;
  }
  
  public Map<TariffSpecification, Tariff> getMyTariffsPerSpec(){
    return myTariffsPerSpec;
  }
  
  public Tariff getMyTariffsPerSpec(TariffSpecification spec){
    return myTariffsPerSpec.get(spec);
  }

  public List<TariffSpecification> getMyTariffsPerPowerType(PowerType pt){
    return myTariffsPerPowerType.get(pt);
  }
  
  public Map<PowerType, List<TariffSpecification>> getCompetingTariffsPerPowerType(){
    return competingTariffsPerPowerType;
  }
  
  public Map<TariffSpecification, Tariff> getCompetingTariffsPerSpec(){
    return competingTariffsPerSpec;
  }
  
  public Tariff getCompetingTariffsPerSpec(TariffSpecification spec){
    return competingTariffsPerSpec.get(spec);
  }

  
  public List<TariffSpecification> getCompetingTariffsPerPowerType(PowerType pt){
    return competingTariffsPerPowerType.get(pt);
  }

  public Map<String, List<TariffSpecification>> getCompetingTariffsPerBroker(){
    return competingTariffsPerBroker;
  }
  
  public List<TariffSpecification> getCompetingTariffsPerBroker(String broker){
    return competingTariffsPerBroker.get(broker);
  }
  
  
  
  public Map<CustomerInfo, CustomerRecord> getCustomerRecordPerCustomer() {
    return myCustomerRecordProfiles;
  }
  
  public CustomerRecord getCustomerRecordPerCustomer(CustomerInfo customer) {
    return myCustomerRecordProfiles.get(customer);
  }
  
  public Map<TariffSpecification, Integer> getSubscribedPopulationPerTariff(){
    return subscribedPopulationPerTariff;
  }
  
  /**
   * Map lookups here return null for an unknown spec or customer, so callers that unbox the result
   * must check it first.
   */
  public Integer getSubscribedPopulationPerTariff(TariffSpecification tariff){
    return subscribedPopulationPerTariff.get(tariff);
  }
  
  public Map<TariffSpecification, Double> getUsagePerTariff(){
    return usagePerTariff;
  }
  
  public Double getUsagePerTariff(TariffSpecification tariff){
    return usagePerTariff.get(tariff);
  }
  
  public Map<TariffSpecification, Double> getChargePerTariff(){
    return chargePerTariff;
  }
  
  public Double getChargePerTariff(TariffSpecification tariff){
    return chargePerTariff.get(tariff);
    
  }
  
  public ArrayList<CustomerInfo> getCustomersPerPowerType(PowerType type){
    return customersPerPowerType.get(type);
  }
  
  public ArrayList<CustomerInfo> getCustomersPerSpecification(TariffSpecification spec){
    return customersPerTariff.get(spec);
  }
  
  public Map<CustomerInfo, Integer> getAllCustomersCount(){
    return allCustomersCount;
  }
  
  public Integer getAllCustomersCount(CustomerInfo customer){
    return allCustomersCount.get(customer);
  }
  
  public Map<CustomerInfo, Integer> getMyCustomersCount(){
    return myCustomersCount;
  }
  
  public Integer getMyCustomersCount(CustomerInfo customer){
    return myCustomersCount.get(customer);
  }

 public double getMeanMarketPrice() {
   return meanMarketPrice;
 }
  
  /**
   * Adds up the counts of every customer whose power type equals powertype. Example: counts
   * {A(CONSUMPTION)=30, B(CONSUMPTION)=20, C(SOLAR_PRODUCTION)=5} give 50 for CONSUMPTION. An
   * empty map gives 0.
   */
  int getCustomers(Map<CustomerInfo, Integer> customerCount, PowerType powertype){
    int consumers = 0;
    for (CustomerInfo customer : customerCount.keySet()){
      if (customer.getPowerType().equals(powertype)){
        consumers += customerCount.get(customer);
      }
    }
    return consumers;
  }
  
  
  int getMyConsumers3(){
    return getCustomers(myCustomersCount, PowerType.CONSUMPTION);
  }

  int getAllConsumers3(){
    return getCustomers(allCustomersCount, PowerType.CONSUMPTION);
  }
  
  int getMyIntConsumers3(){
    return getCustomers(myCustomersCount, PowerType.INTERRUPTIBLE_CONSUMPTION);
  }
  
  int getAllIntConsumers3(){
    return getCustomers(allCustomersCount, PowerType.INTERRUPTIBLE_CONSUMPTION);
  }
  
  /**
   * Producers are the sum over the two production types, WIND_PRODUCTION and SOLAR_PRODUCTION,
   * taken from the agent's own counts.
   */
  int getMyProducers3(){
    return getCustomers(myCustomersCount, PowerType.WIND_PRODUCTION) + 
        getCustomers(myCustomersCount, PowerType.SOLAR_PRODUCTION);
  }

  int getAllProducers3(){
    return getCustomers(allCustomersCount, PowerType.WIND_PRODUCTION) + 
        getCustomers(allCustomersCount, PowerType.SOLAR_PRODUCTION);
  }

  /**
   * Seeds slots 0 to n-1 with the bootstrap volume and price at the same array position, where n
   * is the length of the MWh array. The price array must be at least that long. The overall mean
   * is then computed once over these seeded slots.
   */
  public void initializeMarket(MarketBootstrapData data){
    for (int i = 0; i < data.getMwh().length; i++){
      marketMWh.put(i, data.getMwh()[i]);
      marketPrice.put(i, data.getMarketPrice()[i]);
    }

    log.info(marketMWh.toString());
    log.info(marketPrice.toString());

    estimateMeanMarketPrice();    

    log.info("Mean Market Price:" + meanMarketPrice);

  }
  
  /**
   * Tracking Method: Cumulative Moving Average (CMA)
   * Computing online the average value of Market Trades performed by the broker.
   * @param index
   * @param addedUsage
   * @param addedPrice
   */
  private void estimateMyMarketTransactions(int index, double addedUsage, double addedPrice){
    // The first trade in a slot starts from zero volume and price, so the average becomes the
    // trade's own price.
    double oldUsage;
    double oldPrice;
    
    if (boughtMWh.containsKey(index)){
      oldUsage = boughtMWh.get(index);
      oldPrice = boughtPrice.get(index);
    }else{
      oldUsage = 0;
      oldPrice = 0;
    }
    
    double totalUsage = oldUsage + addedUsage;
    // Weights the old average by the old volume: 10 MWh at 30 plus 5 MWh at 60 gives 600 over 15
    // MWh, so the new price is 40. If the total volume comes to 0, the double division yields NaN
    // or infinity instead of throwing.
    double totalPrice = (oldUsage * oldPrice) + (addedUsage * addedPrice); 
    boughtMWh.put(index, totalUsage);
    boughtPrice.put(index, totalPrice / totalUsage);
  }
  
  
  /** 
   * Tracking Method: Cumulative Moving Average (CMA)
   * Computing online the average value of Market Trades of all agents.
   * @param index
   * @param addedMWh
   * @param addedPrice
   */
  private void estimateMarketPrice(int index, double addedMWh, double addedPrice) {    
    double oldUsage;
    double oldPrice;
    
    // Same weighted-update rule as estimateMyMarketTransactions, applied to the market-wide maps,
    // which may already hold bootstrap values for this slot.
    if (marketMWh.containsKey(index)){
      oldUsage = marketMWh.get(index);
      oldPrice = marketPrice.get(index);
    }else{
      oldUsage = 0;
      oldPrice = 0;
    }
    
    double totalUsage = oldUsage + addedMWh;
    double totalPrice = oldUsage * oldPrice + addedMWh * addedPrice;

    marketMWh.put(index, totalUsage);
    marketPrice.put(index, totalPrice / totalUsage);

  }
  
  /**
   * Weights each slot's price by its volume across all slots, e.g. slots (10 MWh, 20) and (30 MWh,
   * 40) give 1400/40 = 35. With no slots the result is 0/0, which is NaN.
   */
  private void estimateMeanMarketPrice(){
    double totalUsage = 0;
    double totalValue = 0;
    
    for (Integer i: marketMWh.keySet()){
      totalUsage += marketMWh.get(i);
      totalValue += marketPrice.get(i) * marketMWh.get(i);
    }
    
    meanMarketPrice = totalValue / totalUsage;

  }

  /**
   * A slot that was never seeded or traded reads as 0 here, and so in getBoughtPrice.
   */
  public double getMarketPrice(int index){
    if (!marketPrice.containsKey(index)){
      return 0;
    }else{
      return marketPrice.get(index);
    }
  }

  /**
   * Keeps the latest value in currentUsage and also records it per slot; a second call for the
   * same index replaces the earlier value.
   */
  public void addCurrentUsage(int index, double kWh){
    setCurrentUsage(kWh);
    totalUsagePerTimeslot.put(index, kWh);
  }
  
  public void addBalance(int index, double kWh){
    balancePerTimeslot.put(index, kWh);
  }

  public double getPredictedEnergy(int index){ 
    if (predictedEnergy.containsKey(index)){
      return predictedEnergy.get(index);  
    }else{
      return 0.0;
    }
  }
  
  public double getPredictedProducedEnergy(int index){ 
    if (predictedProducedEnergy.containsKey(index)){
      return predictedProducedEnergy.get(index); 
    }else{
      return 0.0;
    }
  }
  
  
  /**
   * Always builds a new record and replaces any existing one for this customer in
   * myCustomerRecordProfiles.
   */
  public CustomerRecord createRecord(CustomerInfo customer){
    CustomerRecord result = new CustomerRecord(customer);
    
    this.myCustomerRecordProfiles.put(customer, result);
    
    return result; 
  }
  
  
  /**
   * Only the first call for a customer creates a history record and files the customer under the
   * given type in customersPerPowerType. Later calls only log, so the list gets no duplicate
   * entries. The type argument, not the customer's own power type, picks the list.
   */
  public void createHistoryRecord(CustomerInfo customer, PowerType type, double[] usage) {
    CustomerRecord result = historyCustomerRecordProfiles.get(customer);

    if (result != null) {
      log.info("Exists " + customer.toString());
      log.debug(result.customer.toString() + " " + 
          result.customer.getPowerType().toString());
      log.debug("Customer " + customer.toString() +
          " of PowerType " + 
          customer.getPowerType().toString() + 
          " has history record " + result);
    } else {
      result = new CustomerRecord(customer, usage);
      historyCustomerRecordProfiles.put(customer, result);
      
      if (customersPerPowerType.containsKey(type)) {
        customersPerPowerType.get(type).add(customer);
      } else {
        ArrayList<CustomerInfo> temp = 
            new ArrayList<>();
        temp.add(customer);
        customersPerPowerType.put(type, temp);
      }
      log.debug("New Record for customer " + 
          result.getCustomerInfo().getName() +
          " PowerType " + 
          result.getCustomerInfo().getPowerType().toString());
      // Reads customers.size(), so setCustomers has to run before the first new record is created.
      log.debug("Number of customers:" + customers.size() + 
          " Number of Records:" + historyCustomerRecordProfiles.size());

    }
  }
  
  /**
   * Files the spec under its power type and its broker's username, and builds and initialises a
   * Tariff object for it. Adding the same spec twice appends it to both lists a second time.
   */
  public void addCompetingTariff(TariffSpecification spec){
    if(competingTariffsPerPowerType.containsKey(spec.getPowerType())){
      competingTariffsPerPowerType.get(spec.getPowerType()).add(spec);
    }else{
      ArrayList<TariffSpecification> result = 
          new ArrayList<TariffSpecification>();
      result.add(spec);
      competingTariffsPerPowerType.put(spec.getPowerType(), result);
    }
    
    Tariff tariff = new Tariff(spec);
    tariff.init();
    competingTariffsPerSpec.put(spec, tariff);
    
    if (competingTariffsPerBroker.containsKey(spec.getBroker().getUsername())){
      competingTariffsPerBroker.get(spec.getBroker().getUsername()).add(spec);
    }else{
      ArrayList<TariffSpecification> result = 
          new ArrayList<TariffSpecification>();
      result.add(spec);
      competingTariffsPerBroker.put(spec.getBroker().getUsername(), result);
    } 
  }
  
  /**
   * Same indexing as addCompetingTariff, but into the agent's own per-power-type and per-spec
   * maps; no per-broker map is kept for own tariffs.
   */
  public void addMyTariff(TariffSpecification spec){
    
    if(myTariffsPerPowerType.containsKey(spec.getPowerType())){
      myTariffsPerPowerType.get(spec.getPowerType()).add(spec);
    }else{
      ArrayList<TariffSpecification> result = 
          new ArrayList<TariffSpecification>();
      result.add(spec);
      myTariffsPerPowerType.put(spec.getPowerType(), result);
    }
    
    Tariff tariff = new Tariff(spec);
    tariff.init();
    myTariffsPerSpec.put(spec, tariff);
  }
  
  
  /**
   * Records the spec as revoked first, then drops it from every own-tariff map. Its power type
   * must already have a list from addMyTariff, or the get returns null and the calls that follow
   * throw.
   */
  public void revokeMyTariff(TariffSpecification spec){
    System.out.println("Revoking a tariff");
    System.out.println("Spec of revoking tariff:"+ spec.toString());
    
    revoked.add(spec);
    
    System.out.println("Is in  myTariffsPerPowerType?" + 
        myTariffsPerPowerType.get(spec.getPowerType()).contains(spec));
    // List.remove(Object) removes only the first equal entry, so a spec added twice stays in the
    // list once.
    myTariffsPerPowerType.get(spec.getPowerType()).remove(spec);
    
    System.out.println("Is in  customersPerTariff?" + 
        customersPerTariff.containsKey(spec));
    customersPerTariff.remove(spec);
    
    System.out.println("Is in  subscribedPopulationPerTariff?" + 
        subscribedPopulationPerTariff.containsKey(spec));
    subscribedPopulationPerTariff.remove(spec);
    
    System.out.println("Is in  usagePerTariff?" + 
        usagePerTariff.containsKey(spec));
    usagePerTariff.remove(spec);
    
    System.out.println("Is in  chargePerTariff?" + 
        chargePerTariff.containsKey(spec));
    chargePerTariff.remove(spec);
    
    System.out.println("Is in myTariffsPerSpec?" + 
        myTariffsPerSpec.containsKey(spec));
    myTariffsPerSpec.remove(spec);
    
  }
  
  /**
   * Removes the spec from its power-type list, the broker list and the per-spec map. The broker
   * list is looked up by the broker's toString().
   */
  public void revokeCompetingTariff(TariffSpecification spec){ 
    competingTariffsPerPowerType.get(spec.getPowerType()).remove(spec);
    competingTariffsPerBroker.get(spec.getBroker().toString()).remove(spec);
    competingTariffsPerSpec.remove(spec);
  }
  
  
  /**
   * Adds the customer to the spec's list, whether or not it is already there. It then increases
   * the spec's subscribed population and the customer's own count by population. Example: own
   * count 10 and population 5 give 15.
   */
  public void addCustomerToTariff(CustomerInfo customer, TariffSpecification spec, 
      int population, 
      CustomerRecord record){
    // The record is updated before any map, so it changes even if a later step throws.
    record.signup(population);
    
    log.debug("Is in? " + customersPerTariff.containsKey(spec));
    ArrayList<CustomerInfo> result = customersPerTariff.get(spec); 
    log.debug("Result " + result); 
    log.debug("Customer " + customer);
    if (result == null){
      result = new ArrayList<CustomerInfo>();
      log.debug("New Result " + result); 
    }
    
    result.add(customer);
    
    customersPerTariff.put(spec, result);
    
    log.debug("Is in? "+ subscribedPopulationPerTariff.containsKey(spec));
    int pop = 0;
    if ( subscribedPopulationPerTariff.containsKey(spec)){
      pop = subscribedPopulationPerTariff.get(spec);
    }
    log.debug("Before Pop: " + pop);
    log.debug("Population " + population);
    log.debug("Customer " + customer);
    pop += population;
    subscribedPopulationPerTariff.put(spec, pop);
    log.debug("After Pop: " + pop);
    
    log.debug("Previously on Tariff " + spec.toString() + ": " + myCustomersCount.get(customer));
    
    // Unboxing throws if the customer was never registered through setCustomers.
    int previous = myCustomersCount.get(customer);
    int total = previous + population;
    
    myCustomersCount.put(customer, total);
    
    log.debug("After on Tariff " + spec.toString() + ": " + myCustomersCount.get(customer));
      
  }
  
  /**
   * Reduces the spec's population only when the spec already has an entry, and always reduces the
   * customer's own count. The customer stays in customersPerTariff, and no lower bound is applied,
   * so counts can go below zero.
   */
  public void removeCustomerFromTariff(CustomerInfo customer, TariffSpecification spec,
      int population, 
      CustomerRecord record){
    
    record.withdraw(population);
    int pop = 0;
    
    if ( subscribedPopulationPerTariff.containsKey(spec)){
      pop = subscribedPopulationPerTariff.get(spec);
      log.debug("Before Pop: " + pop);
      log.debug("Population " + population);
      log.debug("Customer " + customer);
      pop -= population;
      subscribedPopulationPerTariff.put(spec, pop);
      log.debug("After Pop: " + pop);
    }
    
    log.debug("Previously on Tariff " + spec.toString() + ": " + myCustomersCount.get(customer));
    
    int previous = myCustomersCount.get(customer);
    int total = previous - population;
    
    myCustomersCount.put(customer, total);
    
    log.debug("After on Tariff " + spec.toString() + ": " + myCustomersCount.get(customer));
  }
  
  /**
   * Passes the kWh to the customer record under the transaction's posted timeslot. It then adds
   * the kWh and the charge to the running per-tariff totals.
   */
  public void addProductionConsumption(TariffTransaction ttx, CustomerRecord record){ 
      int index = ttx.getPostedTimeslot().getSerialNumber();
      record.produceConsume(index, ttx.getKWh());
      
      // Setting the Current Production
      if (ttx.getTxType() == TariffTransaction.Type.PRODUCE){
        // Only PRODUCE transactions set currentProduction, and each one replaces the value, so it
        // holds the last produce amount seen.
        currentProduction = ttx.getKWh();
      }
      
      // ---------------- Calculate usage per tariff ----------------------------//
      double usage = 0;
      log.debug("Is in? " + usagePerTariff.containsKey(ttx.getTariffSpec()));
      if (usagePerTariff.containsKey(ttx.getTariffSpec())){
        usage = usagePerTariff.get(ttx.getTariffSpec());
      }
      
      // Revoked specs are skipped so that their totals, already removed by revokeMyTariff, are not
      // created again by a late transaction.
      if (!revoked.contains(ttx.getTariffSpec())){
        log.debug("Before Usage: " + usage);
        log.debug("Usage " + ttx.getKWh());
        log.debug("Customer " + ttx.getCustomerInfo());
        usage += ttx.getKWh();
        usagePerTariff.put(ttx.getTariffSpec(), usage);
        log.debug("After Usage: " + usage);
      }
      
      
      //--------------------- Calculate charge per tariff ---------------------//
      double charge = 0;
      if (chargePerTariff.containsKey(ttx.getTariffSpec())){
        charge = chargePerTariff.get(ttx.getTariffSpec());
      }
      
      if (!revoked.contains(ttx.getTariffSpec())){
        log.debug("Before Charge: " + charge);
        log.debug("Charge " + ttx.getCharge());
        log.debug("Customer " + ttx.getCustomerInfo());
        charge += ttx.getCharge();
        chargePerTariff.put(ttx.getTariffSpec(), charge);
        log.debug("After Charge: " + charge);
      }
  }
  
  
  /**
   * Appends to the slot's existing list when there is one; the fresh list is used only for a
   * slot's first order.
   */
  public void addTimeslotOrder(Order order){
    log.debug("New Order");
    int index = order.getTimeslot().getSerialNumber();
    List<Order> result = new ArrayList<Order>();
    
    if (timeslotOrders.containsKey(index)){
      result = timeslotOrders.get(index);
    }
    
    result.add(order);
    timeslotOrders.put(index, result);
  }
  
  /**
   * This method is called every time the broker clears a private MarketTransaction
   * with the wholesale market.
   * @param mt
   */
  public void addMarketTransaction(MarketTransaction mt) {
    log.debug("Market Transaction!");
    int index = mt.getTimeslot().getSerialNumber();
    
    log.debug("Before Timeslot " + index + " : " +
        "Load " + boughtMWh.get(index) + " " +   
        "Price " + boughtPrice.get(index));

    log.debug("New Timeslot " + index +
        " Load " + mt.getMWh() + " : " + "Price " + -mt.getPrice());

    estimateMyMarketTransactions(index, mt.getMWh(), -mt.getPrice());
    
    log.debug("Before Timeslot " + index + " : " + 
        "Load " + boughtMWh.get(index) + " " + 
        "Price " + boughtPrice.get(index));

  }

  /**
   * This method is called every time the trading of an Order takes place 
   * in the market.
   * @param ct
   */
  public void addClearedTrade(ClearedTrade ct) {
    int index = ct.getTimeslot().getSerialNumber();

    log.debug("Before Timeslot " + index + " : " +
        "Load " + marketMWh.get(index) + " " +  
        "Price " + marketPrice.get(index));

    log.debug("New Timeslot " + index +
        " Load " + ct.getExecutionMWh() + " : " + "Price " + -ct.getExecutionPrice());

    estimateMarketPrice(index, ct.getExecutionMWh(), -ct.getExecutionPrice());

    log.debug("Before Timeslot " + index + " : " + 
        "Load " + marketMWh.get(index) + 
        " Price " + marketPrice.get(index));

    estimateMeanMarketPrice();
  }
    
  @Override
  public void activate(int timeslotIndex) {
    log.debug("Timeslot "+timeslotIndex);
    initStatus();
    status(timeslotIndex);
    
  }
  
  public void initStatus(){
    log.info("========================================");
    log.info("|              Competition             |");
    log.info("========================================");
    log.info("Bootstrap Duration " + this.bootstrapDuration);

    log.info("Competition Duration " + this.competitionDuration);

    log.info("Open Timeslots " + this.openTimeslots);

    log.info("Cash Balance " + this.cash);

    log.info("Brokers " + this.brokers.toString());

    log.info("Customers " + this.customers);
    
    log.info("========================================");
    log.info("|              Properties              |");
    log.info("========================================");
    log.info("Publication Fee " + this.publicationFee);

    log.info("Revocation Fee " + this.revocationFee);

    log.info("Seller Surplus Ratio " + this.sellerSurplusRatio);

    log.info("Default Clearing Price " + this.defaultClearingPrice);

    log.info("Default Margin " + this.defaultMargin);

    log.info("bank Interest " + this.bankInterest);

    log.info("Default Spot Price " + this.defaultSpotPrice);

    log.info("Settlement Process " + this.settlementProcess);

    log.info("Balancing Cost " + this.balancingCost);

    log.info("Distribution Fee " + this.distributionFee);
  }
  /**
   * Dumps every tracking map at info level; the size of this output grows with the number of
   * customers, tariffs and slots.
   */
  private void status(int index){
    log.info("Timeslot: " + index);
    log.info("Cash: " + this.cash);
    log.info("Mean Market Price: " + this.meanMarketPrice);
    log.info("Previous Timeslot Usage: " + this.currentUsage);
    log.info("Usage Per Timeslot: " + totalUsagePerTimeslot.toString());
    log.info("Balance Per Timeslot: " + balancePerTimeslot.toString());
    log.info("Bought MWh: " + boughtMWh.toString());
    log.info("Bought Price: " + boughtPrice.toString());
    log.info("Customers By PowerTypes: " + customersPerPowerType.toString());
    log.info("History Customer Profiles: " + historyCustomerRecordProfiles.toString());
    log.info("Customer Profiles: " + this.myCustomerRecordProfiles.toString());
    log.info("Customer Subscriptions: " + customersPerTariff.toString());
    log.info("Count of All Customers: " + allCustomersCount.toString());
    log.info("Count of My Customers: " + myCustomersCount.toString());
    log.info("Timeslot Orders: "+this.timeslotOrders.toString());
    
    log.info("Competing Tariffs Per PowerType: " + competingTariffsPerPowerType.toString());
    log.info("Competing Tariffs Per Broker: " + competingTariffsPerBroker.toString());
    
    log.info("My Tariffs Per PowerType: " + myTariffsPerPowerType.toString());
    log.info("CustomerInfo Per Tariff: " + customersPerTariff.toString());
    log.info("Population Per Tariff: " + subscribedPopulationPerTariff.toString());
    log.info("Usage Per Tariff: " + usagePerTariff.toString());
    log.info("Charge Per Tariff: " + chargePerTariff.toString());
    
    log.info("Revoked: " + revoked.toString());
  }
  
  /**
   * Builds a new map from each customer with a history record to the array returned by that
   * record's getMeanUsageByHour(14). Changes to the map itself do not touch the history records.
   */
  public HashMap<CustomerInfo, double[]> getbootstrap(){
    HashMap<CustomerInfo, double[]> result = new HashMap<>();
    
    for (CustomerInfo customer : historyCustomerRecordProfiles.keySet()){
      result.put(customer , 
          historyCustomerRecordProfiles.get(customer).getMeanUsageByHour(14));
    }
    
    return result;
  }
}
