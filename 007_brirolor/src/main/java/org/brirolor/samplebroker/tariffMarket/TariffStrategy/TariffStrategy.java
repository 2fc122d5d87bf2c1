/*
 * Decides when and at what price to publish consumption tariffs. activate runs once per timeslot:
 * the first call fixes the origin of the broker's own time count, and before slot 364 it sends a
 * single opening tariff at highPrice. From slot 364 on it refreshes the unreliability multiplier,
 * updates an exponentially smoothed market share at fixed intervals, and recomputes lowPrice from
 * the predictions and the fee. It then derives a new tariff from last_tariff, but only when the
 * publish budget allows and the share is below the goal. initialize must run first to set pr_exp,
 * which governs that budget.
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

/**
 * Responsible for managing publishing strategy of consumption tariffs<br>
 *
 */
@Service
public class TariffStrategy
{
    @Autowired
    protected CustomersHistory customersHistory;

    @Autowired
    private CustomerRepo customerRepo;

    @Autowired
    private TariffRepo tariffRepo;

    @Autowired
    private BrokerContext brokerContext;

    public double current_market_share = 0.0;
    public double E_market_share_goal = 1.0;
    public double E_min_gain = 0.0;
    public double E_max_gain = 0.0;
    public int active_brokers = 0;
    /**
     * activate updates the market share only when timeCount is a multiple of this value, for
     * example at counts 6, 12 and 18.
     */
    public int maket_share_update_interval = 6; //TODO theoretical to large when game is starting

    /**
     * -1 marks that activate has not run yet; the first timeslot it sees becomes the origin of
     * timeCount.
     */
    private int startTimeslotIndex = -1;
    private int E_game_duration = 1440;
    private int max_publishable_tariffs;
    private int tot_published_tariffs = 0;
    private double pr_exp;
    private TariffSpecification last_tariff;
    /**
     * Rate of the opening tariff, and of publishNewTariff when no earlier tariff is recorded.
     */
    private double highPrice = -0.15; // TODO assumption
    private double lowPrice;
    /**
     * Set once the opening tariff is sent, so that tariff goes out at most once before slot 364;
     * initialize clears it.
     */
    private boolean runOnce;
    private double prediction_max_unreliabilty_multiplier = 2.0;
    private double prediction_min_unreliabilty_multiplier = 1.0;
    private double prediction_unreliabilty_multiplier;

    /**
     * pr_exp is chosen so that 1/timeCount^pr_exp equals max_publishable_tariffs when timeCount
     * reaches E_game_duration. With 10 tariffs, pr_exp = ln(0.1)/ln(1440) ≈ -0.317.
     */
    public void initialize(double E_market_share_goal, double E_min_gain, double E_max_gain,
                           int active_brokers,
                           int max_publishable_tariffs)
    {
        this.E_market_share_goal = E_market_share_goal;
        this.E_min_gain = E_min_gain;
        this.E_max_gain = E_max_gain;
        this.active_brokers = active_brokers;

        this.max_publishable_tariffs = max_publishable_tariffs;
        double k = (double) max_publishable_tariffs;
        pr_exp = Math.log(1.0/k) / Math.log(E_game_duration);
        System.out.println("pr_exp: " + pr_exp); //TODO better distribution, this one is much to small
        runOnce = false;

    }

    public void activate(int timeslotIndex, PredictedClearingPrice[] prediction, double fee)
    {

        // Initialize the time
        if (startTimeslotIndex == -1)
            startTimeslotIndex = timeslotIndex;
        // Overwrites any value given to initialize with the number of distinct brokers currently
        // found in the tariff repo.
        active_brokers = countActiveBrokers();

        // Before timeslot 364 only the initial tariff is published
        if(timeslotIndex < 364 && !runOnce){
            // Publish the first tariff to kickstart the game
            TariffSpecification spec =
                    new TariffSpecification(brokerContext.getBroker(), PowerType.CONSUMPTION);
            System.out.println("No last tariff");
            Rate startingRate = new Rate().withValue(highPrice);
            System.out.println(startingRate);
            spec.addRate(startingRate);

            tariffRepo.addSpecification(spec);
            brokerContext.sendMessage(spec);

            last_tariff = spec;
            tot_published_tariffs += 1;
            runOnce =  true;
            return;
        }
        else if(timeslotIndex<364){
            return;
        }

        //Time now is timeCount
        int timeCount = timeslotIndex - startTimeslotIndex + 1;//Need to add 1 since it games starts at 0
        // If the first call was at slot 0, slot 364 gives a timeCount of 365.
        System.out.println("Current time is " + timeCount);

        // Decide if the prediction is reliable or not
        updatePredictionUnreliabilty(timeslotIndex);
        // Update the broker's current market share, if appropriate
        if (timeCount % maket_share_update_interval == 0)
            updateMarketShare(timeslotIndex);

        calculateLowPrice(prediction, fee, timeslotIndex);


        double reductionFactor = calulateReductionFactor(); // This is decided by the market share feedback system
        // For any timeCount of zero or more, 1 - timeCount/1440 is at most 1, so this evaluates to
        // 1.0.
        double aggressiveness = Math.max(1.0, 1.0 - (double)(timeCount)/E_game_duration);
        System.out.println("reductionFactor: " + reductionFactor + " aggressiveness: " + aggressiveness);
        // isAllowedToPublish caps how many tariffs have been published in total, and
        // isBadMarketShare requires the share to be below the goal; both must hold.
        if (isAllowedToPublish(timeCount) && isBadMarketShare())
            publishNewTariff(reductionFactor, aggressiveness);
        return;
    }

    public void updatePredictionUnreliabilty(int timeslotIndex){
        //The definition of this function is based
        // on the assumption that the more time
        // passes the more reliable the prediction is.
        int time = Math.max(timeslotIndex - E_game_duration, E_game_duration);
        double normTime = time / E_game_duration;
        prediction_unreliabilty_multiplier = prediction_max_unreliabilty_multiplier - normTime;

    }

    // This is exponential average feedback system
    public void updateMarketShare(int timeslotIndex)
    {
        double alpha = 0.9;
        double previous_market_share = current_market_share;
        // Divides by the summed population of all customers in the repo, not by the number of
        // customer records.
        double market_share = customersHistory.getNumberSubscribers(timeslotIndex) / countNumberCustomers();
        
        System.out.println("We have " + customersHistory.getNumberSubscribers(timeslotIndex) + " customers currently.");
        
        // alpha 0.9 weights the new reading: a previous share of 0.2 and a new one of 0.4 give
        // 0.36 + 0.02 = 0.38.
        current_market_share = alpha*market_share + (1-alpha)*previous_market_share;
        // The goal is reset on every update to an even split among countActiveBrokers() - 1; for
        // example, 4 distinct brokers gives 1/3.
        E_market_share_goal = 1.0/(double)(countActiveBrokers()-1);
        System.out.println("previous_market_share: " + previous_market_share + " market_share: " + market_share);
        System.out.println("customersHistory.getNumberSubscribers(timeslotIndex): " + customersHistory.getNumberSubscribers(timeslotIndex) + " repo size: " + customerRepo.size() + " custs: " + countNumberCustomers());
        System.out.println("current_market_share: " + current_market_share);
    }

    public double calulateReductionFactor()
    {
        // Relative shortfall clamped to [0, 1]: a goal of 0.5 with a share of 0.2 gives 0.6, and a
        // share at or above the goal gives 0.
        double normalized_goal = (E_market_share_goal - current_market_share)/E_market_share_goal;
        System.out.println("normalized_goal: " + normalized_goal + "(E_market_share_goal: " + E_market_share_goal + " current_market_share: " + current_market_share + ")");
        double reduction_factor = Math.max(0.0, Math.min(1.0, normalized_goal));
        return reduction_factor;
    }

    private Boolean isAllowedToPublish(int timeCount)
    {
        // With 10 tariffs (pr_exp ≈ -0.317), a timeCount of 100 gives 100^0.317 ≈ 4.3, truncated
        // to 4, and a timeCount of 1440 gives 10.
        int  max_publishable  = (int)(1/Math.pow(timeCount, pr_exp));
        System.out.println("max_publishable: " + max_publishable + "tot_published_tariffs: " + tot_published_tariffs);
        return (tot_published_tariffs < max_publishable);
    }

    private Boolean isBadMarketShare()
    {

        // TODO improve this to take advantage of E_max_gain?
        double epsilon = 0;
        System.out.println("current_market_share: " + current_market_share + " E_market_share_goal: " + E_market_share_goal);
        // With epsilon set to 0, this is a strict comparison, so a share exactly at the goal
        // blocks publishing.
        return (current_market_share < (E_market_share_goal - epsilon));
    }

    private void publishNewTariff(double reductionFactor, double aggressiveness){
        System.out.println("publishNewTariff");
        TariffSpecification spec =
                new TariffSpecification(brokerContext.getBroker(), PowerType.CONSUMPTION);
        System.out.println(spec);

        // Reached when activate first runs at slot 364 or later, because the opening tariff is
        // then never sent.
        if (last_tariff == null)
        {
            System.out.println("No last tariff");
            Rate startingRate = new Rate().withValue(highPrice);
            System.out.println(startingRate);
            spec.addRate(startingRate);

            tariffRepo.addSpecification(spec);
            brokerContext.sendMessage(spec);

            last_tariff = spec;
            tot_published_tariffs += 1;
        } else // Last published is known make a new tariff based on it
        {
            System.out.println("Last tariff exists");
            // Only the first rate of the previous tariff is used as the base price.
            double oldPrice = last_tariff.getRates().get(0).getValue();
            System.out.println("oldPrice: " + oldPrice);

            // Calculate the price
            //TODO here we have a problem, since it may go negative an always need a negative prc (i.e., -(-aggressiveness*(-oldPrice - reductionFactor)))
            double price = -(aggressiveness*(-oldPrice - reductionFactor));
            System.out.println("aggressiveness: " + aggressiveness + " reductionFactor: " + reductionFactor);
            System.out.println("price: " + price);
            price = -Math.max(-price, -lowPrice);
            // Moves the old price toward twice lowPrice by reductionFactor. Example: an old price
            // of -0.15, lowPrice of -0.02 and a factor of 0.5 give -0.15 - 0.5*(-0.15 + 0.04) =
            // -0.095.
            price = oldPrice - reductionFactor*(oldPrice-(prediction_max_unreliabilty_multiplier*lowPrice));

            // The multiplier is 1.0 through slot 4319, so the price is unchanged in that range.
            price*=prediction_unreliabilty_multiplier;

            System.out.println("price: " + price + " oldprice: " + oldPrice + " lowPrice: " + lowPrice);
            Rate newRate = new Rate().withValue(price);
            System.out.println(newRate);
            spec.addRate(newRate);

            tariffRepo.addSpecification(spec);
            brokerContext.sendMessage(spec);

            last_tariff = spec;
            tot_published_tariffs += 1;
        }
    }

    /**
     *
     * @param p predicted clearing price
     * @param fee distribution fee
     * @param timeslot current timeslot
     */
    public void calculateLowPrice(PredictedClearingPrice[] p, double fee, int timeslot){
        // A missing prediction, a zero fee or a slot before 364 each fall back to the fixed
        // estimate of -0.02.
        if( p == null || fee == 0.0 || timeslot < 364 ){
            lowPrice = -0.02; //initial prediction
        }
        else{
            int numValues = 0;
            double sum = 0;
            int dayHours = 24;

            for(int i = 0; i < p.length; i++){
                for(int j = 0; j < dayHours; j++) {
                    numValues++;
                    sum += p[i].getPredictedClearingPrice(j)[2];
                }
            }

            // Example: an average element-2 value of 40 and a fee of 0.005 give -0.04 - 0.005 =
            // -0.045.
            lowPrice = -((sum/numValues)*0.001)
                    - fee
            ;
        }
    }


    /**
     * counts number of active brokers
     */
    public int countActiveBrokers(){
        // The starting value is replaced by the count of distinct broker ids on the consumption
        // specs in the repo. That count includes this broker's own specs, which activate adds to
        // the repo, and it is 0 when the repo has none.
        int activeBrokers = 1;
        Set<Long> seenBrokers = new TreeSet<>();
        for (TariffSpecification spec:tariffRepo.findTariffSpecificationsByPowerType(PowerType.CONSUMPTION))
        {
            if (!seenBrokers.contains(spec.getBroker().getId()))
            {
                seenBrokers.add(spec.getBroker().getId());
            }
        }
        activeBrokers  = seenBrokers.size();
        return activeBrokers;
    }

    /**
     * counts total population of all customers
     */
    public int countNumberCustomers(){
        // Sums the population of each CustomerInfo, so one record can stand for many customers.
        int numberCustomers = 0;
        for (CustomerInfo info : customerRepo.list())
        {
            numberCustomers += info.getPopulation();
        }

        return numberCustomers;
    }
}
