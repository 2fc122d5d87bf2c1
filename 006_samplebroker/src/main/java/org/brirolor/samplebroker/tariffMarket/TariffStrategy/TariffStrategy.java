/*
 * Decides when to publish a consumption tariff and at what rate, using market share and predicted
 * wholesale prices. Spring injects the repositories and the broker context. initialize must run
 * first to set the goals and pr_exp, and activate is then called once per timeslot. Before
 * timeslot 364, activate publishes one tariff at highPrice. After that it refreshes the
 * unreliability multiplier, periodically smooths the market share, derives lowPrice from the
 * predictions and the fee, and publishes a new tariff when the publication budget allows and the
 * share is below the goal. Each new rate is derived from the last published one, and last_tariff
 * and tot_published_tariffs carry that state between calls.
 */
package org.brirolor.samplebroker.tariffMarket.TariffStrategy;

import java.util.Set;
import java.util.TreeSet;

import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.common.repo.TariffRepo;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.CustomersHistory;
import org.brirolor.samplebroker.wholesaleMarket.PredictedClearingPrice;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TariffStrategy {
  
  // User-defined goal parameters
  public double current_market_share = 0.0;
  /**
   * Replaced in updateMarketShare with 1/(brokers - 1), so the value from initialize holds only
   * until the first refresh.
   */
  public double E_market_share_goal = 1.0;
  public double E_min_gain = 0.0;
  public double E_max_gain = 0.0;
  
  public int active_brokers = 0;
  
  // Look at public void updateMarketShare(int timeslot)
  public int maket_share_update_interval = 6;
  
  // User-defined algorithm parameters
  private int startTimeslotIndex = -1;
  /**
   * Game length in timeslots (1440); it is the log base for pr_exp and the divisor in
   * updatePredictionUnreliabilty.
   */
  private int E_game_duration = 60 * 24;
  private int max_publishable_tariffs;
  private int tot_published_tariffs = 0;
  /**
   * Negative when max_publishable_tariffs > 1; isAllowedToPublish effectively raises timeCount to
   * -pr_exp, so the allowed count reaches max_publishable_tariffs at timeCount 1440.
   */
  private double pr_exp;
  private TariffSpecification last_tariff;
  /**
   * Rate value of the opening tariff, used in activate and whenever publishNewTariff finds no last
   * tariff.
   */
  private double highPrice = -0.15;
  private double lowPrice;
  private boolean runOnce;
  
  // Formula for updating the unreliability of prediction (prediction_unreliabilty)
  private double prediction_max_unreliabilty_multiplier = 2.0;
  private double prediction_min_unreliabilty_multiplier = 1.0;
  /**
   * Set by updatePredictionUnreliabilty and multiplied into every rate published after the opening
   * one.
   */
  private double prediction_unreliabilty_multiplier;
  
  @Autowired
  protected CustomersHistory customersHistory;
  @Autowired
  private CustomerRepo customerRepo;
  @Autowired
  private TariffRepo tariffRepo;
  @Autowired
  private BrokerContext brokerContext;

  /**
   * Must run before activate, because pr_exp is computed only here.
   */
  public void initialize(double E_market_share_goal, double E_min_gain, double E_max_gain, int active_brokers, int max_publishable_tariffs) {
    
    this.E_market_share_goal = E_market_share_goal;
    this.E_min_gain = E_min_gain;
    this.E_max_gain = E_max_gain;
    this.active_brokers = active_brokers;

    this.max_publishable_tariffs = max_publishable_tariffs;
    // Publish tariff once in the course of game if pr_exp = 0.0
    double k = max_publishable_tariffs;
    // Example: k = 10 gives ln(0.1)/ln(1440) ≈ -0.317; k = 1 gives 0.
    pr_exp = Math.log(1.0/k)/Math.log(E_game_duration);
    System.out.println("pr_exp: " + pr_exp);
    runOnce = false;
    
  }

  public void activate(int timeslotIndex, PredictedClearingPrice[] prediction, double fee) {
    
    // Remember the first timeslot seen
    if (this.startTimeslotIndex == -1) {
      this.startTimeslotIndex = timeslotIndex;
    }
    
    active_brokers = countActiveBrokers();
    
    // The opening tariff is sent on the first call before slot 364; every later call before 364
    // returns without doing any price work.
    if(timeslotIndex < 364 && !runOnce){
      TariffSpecification spec = new TariffSpecification(this.brokerContext.getBroker(), PowerType.CONSUMPTION);
      System.out.println("No last tariff");
      Rate startingRate = new Rate().withValue(highPrice);
      System.out.println(startingRate);

      spec.addRate(startingRate);
      this.tariffRepo.addSpecification(spec);
      this.brokerContext.sendMessage(spec);
      
      this.last_tariff = spec;
      tot_published_tariffs += 1;
      runOnce = true;
      return;
    }else if(timeslotIndex < 364){
      return;
    }
    // Counts from 1 at the first timeslot seen, so the publication schedule and the share interval
    // are relative to that slot.
    int timeCount = timeslotIndex - startTimeslotIndex + 1;
    System.out.println("Current time is " + timeCount);
    
    updatePredictionUnreliabilty(timeslotIndex);
    // The market share is only refreshed every few timeslots
    if(timeCount % maket_share_update_interval == 0){
      updateMarketShare(timeslotIndex);
    }
    calculateLowPrice(prediction, fee, timeslotIndex);

    // Price calculation
    double reductionFactor = calulateReductionFactor();
    double beta = 1.0;
    // For any timeCount of at least 1 the second argument is below 1, so this yields 1.0.
    double aggressiveness = Math.max(1.0, (beta - timeCount/(1440.0))); // don't cut profits
    System.out.println("reductionFactor: " + reductionFactor + " aggressiveness: " + aggressiveness);
    
    // Possibly publishNewTariff
    if(isAllowedToPublish(timeCount) && isBadMarketShare()){
      // A share at or above the goal keeps the current tariff, even when the budget would allow
      // more.
      this.publishNewTariff(reductionFactor, aggressiveness);
    }
    
  }
  
  public void updatePredictionUnreliabilty(int timeslotIndex){
    
    // Example: timeslotIndex 500 gives time 1440 and normTime 1, so the multiplier is 1.0. Because
    // the division is integer, normTime stays 1 until timeslotIndex 4320, where it becomes 2 and
    // the multiplier becomes 0.0.
    int time = Math.max(timeslotIndex - E_game_duration, E_game_duration);
    double normTime = time / E_game_duration;
    this.prediction_unreliabilty_multiplier = this.prediction_max_unreliabilty_multiplier - normTime;
    
  }
  
  public void updateMarketShare(int timeslotIndex){
    
    // Smoothing factor for the exponential average of the market share
    double alpha = 0.90;
    
    double previous_market_share = current_market_share;
    // Subscribers at this slot divided by the summed population of all customers in the repo.
    double market_share = customersHistory.getNumberSubscribers(timeslotIndex) 
                                    / this.countNumberCustomers();
    
    System.out.println("We have " + customersHistory.getNumberSubscribers(timeslotIndex) + " customers currently.");
    
    // Exponential smoothing in which the new reading weighs 90%; for example, previous 0.2 and
    // reading 0.4 give 0.9*0.4 + 0.1*0.2 = 0.38.
    this.current_market_share = alpha * market_share + (1 - alpha) * previous_market_share;
    // With 3 brokers counted, the goal becomes 1/(3-1) = 0.5.
    this.E_market_share_goal = 1.0 / (countActiveBrokers() - 1);
    
    System.out.println("previous_market_share: " + previous_market_share + " market_share: " + market_share);
    System.out.println("customersHistory.getNumberSubscribers(timeslotIndex): " + customersHistory.getNumberSubscribers(timeslotIndex)
        + " repo size: " + customerRepo.size() + " custs: " + this.countNumberCustomers());
    System.out.println("current_market_share: " + current_market_share);

    
  }
  
  /**
   * Shortfall as a fraction of the goal, clamped to [0, 1]: goal 0.5 and share 0.2 give 0.6, and a
   * share above the goal gives 0.
   */
  public double calulateReductionFactor(){
    
    double normalized_goal = (E_market_share_goal - current_market_share)/E_market_share_goal;
    
    System.out.println("normalized_goal: " + normalized_goal + "(E_market_share_goal: " + E_market_share_goal + " current_market_share: " + current_market_share+ ")");
    double reduction_factor = Math.max(0.0, Math.min(1.0, normalized_goal));
    
    return reduction_factor;
    
  }
  
  /**
   * The allowed count is timeCount^(-pr_exp), truncated to int. With 10 publishable tariffs it is
   * 1 at the start, 4 at timeCount 144 and 10 at 1440; a pr_exp of 0 keeps it at 1.
   */
  private Boolean isAllowedToPublish(int timeCount){
    
    // Number of tariffs allowed so far grows as a power of the elapsed time
    int max_publishable = (int)(1 / Math.pow(timeCount,pr_exp));
    System.out.println("max_publishable: " + max_publishable + "tot_published_tariffs: " + tot_published_tariffs);
    return tot_published_tariffs < max_publishable;
  }
  
  private Boolean isBadMarketShare(){
    
    double epsilon = 0.0;
    System.out.println("current_market_share: " + current_market_share + " E_market_share_goal: " + E_market_share_goal);
    return current_market_share < E_market_share_goal - epsilon;
    
  }
  
  /**
   * Publishes a single-rate consumption tariff, stores it in the tariff repo, sends it, and makes
   * it the base for the next call.
   */
  private void publishNewTariff(double reductionFactor, double aggressiveness){
    
    System.out.println("publishNewTariff");
        
      TariffSpecification spec = new TariffSpecification(this.brokerContext.getBroker(), PowerType.CONSUMPTION);
      System.out.println(spec);
      
      if(last_tariff == null){
        System.out.println("No last tariff");
        Rate startingRate = new Rate().withValue(highPrice);
        System.out.println(startingRate);

        spec.addRate(startingRate);
        this.tariffRepo.addSpecification(spec);
        this.brokerContext.sendMessage(spec);
        
        this.last_tariff = spec;
        tot_published_tariffs += 1;
        
      }else{
        System.out.println("Last tariff exists");
        // Only the first rate of the previous spec is read; every spec published here carries
        // exactly one rate.
        double oldPrice = last_tariff.getRates().get(0).getValue();
        System.out.println("oldPrice: " + oldPrice);
        double price;
        
        price = -(aggressiveness * (-oldPrice - reductionFactor));
        System.out.println("aggressiveness: " + aggressiveness + " reductionFactor: " + reductionFactor);
        System.out.println("price: " + price);
        price = -Math.max(-price, -lowPrice);
        // Moves oldPrice toward twice lowPrice by reductionFactor. Example: oldPrice -0.15,
        // lowPrice -0.05 and reductionFactor 0.5 give -0.15 - 0.5*(-0.15 + 0.10) = -0.125.
        price = oldPrice - reductionFactor * (oldPrice - prediction_max_unreliabilty_multiplier * lowPrice);
        // A multiplier of 0.0, reached from slot 4320 on, makes the published rate 0.
        price *= prediction_unreliabilty_multiplier;
        
        System.out.println("price: " + price + " oldprice: " +
            oldPrice + " lowPrice: " + lowPrice);
        
        Rate newRate = new Rate().withValue(price);
        System.out.println(newRate);
        spec.addRate(newRate);
        this.tariffRepo.addSpecification(spec);
        this.brokerContext.sendMessage(spec);
        
        this.last_tariff = spec;
        tot_published_tariffs += 1;
      
    }
    
  }
  
  /**
   * Sets lowPrice, the target that publishNewTariff moves rates toward.
   */
  public void calculateLowPrice(PredictedClearingPrice[] predictions, double fee, int timeslot){
    
    // Fall back to a fixed price without usable predictions
    if(predictions == null || fee == 0.0 || timeslot < 364){
      lowPrice = -0.02;
      return;
    }
    
    int numValues = 0;
    double sum = 0.0;
    int dayHours = 24;
    for (int i = 0; i < predictions.length; i++) {
      for (int j = 0; j < dayHours; j++) {
        numValues++;
        // Takes element 2 of each hour's array, giving 24 values for every prediction.
        sum += predictions[i].getPredictedClearingPrice(j)[2];
      }
    }
    // Mean scaled by 0.001, negated, minus the fee; for example, mean 40 and fee 0.01 give -0.04 -
    // 0.01 = -0.05. An empty array makes this 0.0/0, so lowPrice becomes NaN.
    lowPrice = -(sum / numValues) * 0.001 - fee;
    
  }
  
  /**
   * Counts distinct broker ids over all consumption specs in the repo, including those this class
   * adds there, and returns 0 when there are none.
   */
  public int countActiveBrokers(){
    
    // Brokers that have published a consumption tariff
    int activeBrokers = 1;
    Set<Long> seenBrokers = new TreeSet<Long>();
    for (TariffSpecification spec : tariffRepo.findTariffSpecificationsByPowerType(PowerType.CONSUMPTION)){
      if(!seenBrokers.contains(spec.getBroker().getId())){
        seenBrokers.add(spec.getBroker().getId());
      }
    }
    activeBrokers = seenBrokers.size();
    
    return activeBrokers;
    
  }
  
  
  /**
   * Sums population over every CustomerInfo rather than counting entries; this is the market-share
   * denominator, and an empty repo gives 0.
   */
  public int countNumberCustomers(){
    
    int numberCustomers = 0;
    for (CustomerInfo info : customerRepo.list()){
      numberCustomers += info.getPopulation();
    }
    return numberCustomers;
    
  }
  
}
