/*
 * Drives a consumption-tariff broker with Q-learning, one call to activate per timeslot. Each call
 * records subscribers and cash balance, and sets the reward to the cash change since the last
 * learning step. At timeslot 360 it publishes the first tariff. On other timeslots divisible by 24
 * it builds a new state, picks the action with the highest Q value and updates the previous
 * state's Q value. Each action moves the profit margin up or down, publishes a superseding tariff
 * and revokes the old one. initialize must run before activate, because it allocates the
 * per-timeslot arrays.
 */
package org.brirolor.samplebroker.qLearning;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.TariffRevoke;
import org.brirolor.common.repo.TariffRepo;
import org.brirolor.samplebroker.ContextManagerService;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.wholesaleMarket.PredictedClearingPrice;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/*
* Q-learning agent that publishes and adjusts consumption tariffs.
*
*/
@Service
public class QLearning {
    @Autowired
    private BrokerContext brokerContext;

    @Autowired
    private TariffRepo tariffRepo;

    @Autowired
    private ContextManagerService cashContext;

    private double startingProfitMargin = 0.1;
    private double defaultMinimumEnergyPrice = 0.1;
    private double confidenceMargin = 0;

    private double profitMargin;
    /**
     * Fraction of the current profit margin added or removed on each increase or decrease, so
     * changes compound rather than step by a fixed amount.
     */
    private double profitMarginMultiplier = 0.5;
    /**
     * Learning period in timeslots; a learning step runs only when the timeslot is a multiple of
     * this.
     */
    private int delay = 24;

    /**
     * Timeslot of the last learning step; calculateReward measures cash change from here.
     */
    private int lastEvaluation;

    private boolean[] peakHours = new boolean[24];
    /**
     * Size of every per-timeslot array, so a timeslot of 4000 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private int maxTimeslots = 4000;
    private int totalCustomers;
    private int currentTimeslot;
    private int[] subscribedCustomers;
    private double[] cashBalance;
    private double[] reward;

    private double capPrice;
    private double balPrice;

    private double balDivider_f = 0.1;
    private double peakMult_f = 2;
    private double profMult_f = 1.0;
    private double capMult_f = 1;
    private double earlyWithdrawalfee = 0.0;

    /**
     * Discount applied to the next state's Q value in updateQValue.
     */
    private double gamma = 0.9;

    public boolean previousDayHighCustomer = false;

    private ArrayList<TariffSpecification> activeTariffs;
    /**
     * addActiveTariff trims the list to this many entries, dropping the oldest first.
     */
    private final int activeTariffsLimit = 1;

    private Random rand;

    private QState lastState;
    private QState thisState;

    private double[] minimumEnergyPrice;

    private QTable activeQTable;

    public void initialize() {
        currentTimeslot = 0;
        lastEvaluation = 0;

        rand = new Random();

        subscribedCustomers = new int[maxTimeslots];
        minimumEnergyPrice = new double[maxTimeslots];
        cashBalance = new double[maxTimeslots];
        reward = new double[maxTimeslots];

        activeTariffs = new ArrayList<TariffSpecification>();

        profitMargin = startingProfitMargin;

        rand = new Random();

        // With two-table styles the starting table is picked by a fair coin; StandardQ skips this
        // and leaves activeQTable null.
        if(QLearningConfig.qType != QLearningStyle.StandardQ) {
            if (rand.nextDouble() >= 0.5) {
                activeQTable = QTable.A;
                System.out.println("\nSET Q TABLE A");
            } else {
                activeQTable = QTable.B;
                System.out.println("\nSET Q TABLE B");
            }
        }

        // These assignments replace the field initializers, so the effective start is margin 0.05,
        // balancing divider 0.05 and capacity multiplier 0.01, not the declared 0.1, 0.1 and 1.
        profitMargin = 0.05;
        profMult_f = 1;
        peakMult_f = 2;
        balDivider_f = 0.05;
        capMult_f = 0.01;
        earlyWithdrawalfee = 0.0;
    }

    /**
     * Copies only the first 24 entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void setPeak(boolean[] hours){
        for(int i = 0;i<24;i++)
            peakHours[i] = hours[i];
    }

    public void printPeakHours() {
        for (int i = 0; i < 24; i++) {
            if (peakHours[i])
                System.out.print(i + ",");
        }
        System.out.println();
    }

    public void setTotalCustomers(int totalCustomers) {
        this.totalCustomers = totalCustomers;
    }

    /**
     * Sets the minimum energy price before delegating, because evaluateTariffs and setRates read
     * minimumEnergyPrice for this timeslot during the delegated call; up to 364 the default is
     * used instead.
     */
    public void activate(int timeslot, int subscribers, PredictedClearingPrice[] wholesalePrediction, double fee, double capacityPrice, double balancingPrice) {
        if (timeslot > 364) {
            minimumEnergyPrice[timeslot] = this.getAveragePredictionPrice(wholesalePrediction, fee);
        }

        this.activate(timeslot, subscribers, capacityPrice, balancingPrice);
    }

    public void activate(int timeslot, int subscribers, double capacityPrice, double balancingPrice) {
        balPrice = balancingPrice;
        capPrice = capacityPrice;
        currentTimeslot = timeslot;

        // The timeslot indexes all history arrays directly, so it must lie in 0..3999.
        subscribedCustomers[currentTimeslot] = subscribers;

        // balance updates!
        cashBalance[currentTimeslot] = cashContext.getCashBalance();
        // The reward is computed before lastEvaluation moves, so it spans the whole window since
        // the previous learning step; with 1000 then and 1200 now it is 200.
        reward[currentTimeslot] = this.calculateReward();

        System.out.println("cashBalance: " + cashBalance[currentTimeslot] + " reward: " + reward[currentTimeslot]);

        // Timeslot 360 falls in this range, so the first tariff is priced from the default 0.1.
        if (timeslot <= 364) {
            minimumEnergyPrice[timeslot] = defaultMinimumEnergyPrice;
        } else {
            this.evaluateTariffs();
        }

        // 360 is itself a multiple of 24, so this branch takes precedence and no learning step or
        // lastEvaluation update happens at 360.
        if (currentTimeslot == 360) {
            // first tariff
            this.addActiveTariff(publishTariff(PowerType.CONSUMPTION));
            if (QLearningConfig.qType != QLearningStyle.StandardQ)
                thisState = new QState(activeQTable, totalCustomers);
            else
                thisState = new QState(totalCustomers);
            thisState.setAction(QAction.FIRST);
        } else if (currentTimeslot%delay == 0){
            qLearning();
            // Updated after the learning step so the next reward starts from this timeslot's
            // balance.
            lastEvaluation = currentTimeslot;
        }
    }

    @SuppressWarnings("unused")
	public void qLearning(){
            // Order matters: the state must be rebuilt before choosing an action on it, and the
            // update needs both lastState's action and the new state.
            this.setStates();
            this.takeNextAction();
            if (lastState != null)
                this.updateQValue();
    }

    private void setStates() {
        // The outgoing state keeps its chosen action so updateQValue can credit that action with
        // the reward.
        lastState = thisState;
        if(QLearningConfig.qType != QLearningStyle.StandardQ)
            this.updateTable();

        // Stays 0 if the configured state space matches neither option.
        double prediction = 0;
        if(QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction)
            prediction = minimumEnergyPrice[currentTimeslot];
        else if(QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance)
            prediction = cashBalance[currentTimeslot];

        if(QLearningConfig.qType == QLearningStyle.StandardQ)
            thisState = new QState(totalCustomers, prediction, subscribedCustomers[currentTimeslot]);
        else
            thisState = new QState(activeQTable, totalCustomers, prediction, subscribedCustomers[currentTimeslot]);
    }

    @SuppressWarnings("unused")
	private void takeNextAction() {
        QAction action = this.selectNextAction();
        // SAME_CONSUMPTION and FIRST publish nothing, so the current tariff and margin stay in
        // force.
        if (action == QAction.HIGHER_CONSUMPTION) {
            System.out.println("Increase rates.");
            this.publishQTariff(RateChange.INCREASE);
        } else if (action == QAction.LOWER_CONSUMPTION) {
            System.out.println("Decrease rates...");
            this.publishQTariff(RateChange.DECREASE);
        }
    }
    @SuppressWarnings("unused")
	public void simpleMultiplierTOUTariff() {

        System.out.println("Taking action simpleMultiplierTOUTariff");

        if (subscribedCustomers[currentTimeslot] < 200) {
            System.out.println("decrease rates.");
            previousDayHighCustomer = false;
            profitMarginMultiplier = 0.5;
            this.publishQTariff(RateChange.DECREASE);
        } else if (subscribedCustomers[currentTimeslot] < 500) {
            System.out.println("decrease rates.");
            previousDayHighCustomer = false;
            profitMarginMultiplier = 0.1;
            this.publishQTariff(RateChange.DECREASE);
        } else if (subscribedCustomers[currentTimeslot] < 1000) {
            System.out.println("increase rates.");
            previousDayHighCustomer = false;
            profitMarginMultiplier = 0.1;
            this.publishQTariff(RateChange.INCREASE);
        } else if (subscribedCustomers[currentTimeslot] < 2000) {
            System.out.println("increase rates.");
            previousDayHighCustomer = false;
            profitMarginMultiplier = 0.2;
            this.publishQTariff(RateChange.INCREASE);
        } else if (subscribedCustomers[currentTimeslot] < 5000) {
            System.out.println("increase rates.");
            previousDayHighCustomer = false;
            profitMarginMultiplier = 0.3;
            this.publishQTariff(RateChange.INCREASE);
        } else if (subscribedCustomers[currentTimeslot] < 10000) {
            System.out.println("increase rates.");
            previousDayHighCustomer = false;
            profitMarginMultiplier = 0.4;
            this.publishQTariff(RateChange.INCREASE);
        } else if (subscribedCustomers[currentTimeslot] < 25000) {
            System.out.println("increase rates.");
            previousDayHighCustomer = false;
            profitMarginMultiplier = 0.5;
            this.publishQTariff(RateChange.INCREASE);
        } else if (subscribedCustomers[currentTimeslot] < 30000) {
            System.out.println("increase rates.");
            previousDayHighCustomer = false;
            profitMarginMultiplier = 0.6;
            this.publishQTariff(RateChange.INCREASE);
        } else if (subscribedCustomers[currentTimeslot] < 40000) {
            System.out.println("increase rates.");
            previousDayHighCustomer = false;
            profitMarginMultiplier = 0.7;
            this.publishQTariff(RateChange.INCREASE);
        } else if (subscribedCustomers[currentTimeslot] > 45000) {
            System.out.println("high increase rates.");
            // On consecutive high days the multiplier grows by 10% each time (1, 1.1, 1.21); on
            // the first such day it resets to 1, so the margin doubles.
            if (previousDayHighCustomer != false) {
                profitMarginMultiplier += profitMarginMultiplier * 0.1;
            } else
                profitMarginMultiplier = 1;
            this.publishQTariff(RateChange.INCREASE);
            previousDayHighCustomer = true;
        }
    }

    private QAction selectNextAction() {
        // Only column 1 of each action row is compared; the strict greater-than lets the lowest
        // index win ties.
        double qValues[][] = thisState.getQValues();
        QAction nextAction = QAction.FIRST;
        double currentHighest = -Double.MAX_VALUE;

        for (int i = QAction.LOWER_CONSUMPTION.getIndex(); i <= QAction.HIGHER_CONSUMPTION.getIndex(); i++) {
            if(qValues[i][1] > currentHighest) {
                currentHighest = qValues[i][1];
                nextAction = this.getAction(i);
            }
        }
        // The choice is stored on the state so a later updateQValue, where this is lastState, can
        // read it back.
        thisState.setAction(nextAction);
        return nextAction;
    }

    @SuppressWarnings("unused")
	private void updateQValue() {
        // Skips the FIRST action set at timeslot 360, which was not chosen by the table.
        if (lastState.getAction() != QAction.FIRST) {
            double q_s_a = lastState.getQValueConsumption();
            System.out.println("q_s_a: " + q_s_a);
            double alpha = thisState.getAlpha();
            System.out.println("alpha: " + alpha);

            System.out.println("selectNextAction() successful");
            double q_sp_a = thisState.getQPrimeConsumption();
            System.out.println("q_sp_a: " + q_sp_a);

            // Standard update Q + alpha(r + gamma Q' - Q); with Q 10, alpha 0.5, reward 4 and Q'
            // 20 it gives 10 + 0.5(4 + 18 - 10) = 16.
            double qValue = q_s_a + alpha * ((double) reward[currentTimeslot] + gamma * q_sp_a - q_s_a);
            System.out.println("qValue: " + qValue);

            if(QLearningConfig.qType == QLearningStyle.EnhancedDoubleQ)
                lastState.setQValue(qValue, rand.nextDouble());
            else
                lastState.setQValue(qValue);
            System.out.println("setQValueConsumption() successful");
        }
    }

    private QAction getAction(int i) {
        switch (i) {
            case 0:
                return QAction.LOWER_CONSUMPTION;
            case 1:
                return QAction.SAME_CONSUMPTION;
            case 2:
                return QAction.HIGHER_CONSUMPTION;
            default:
                return QAction.FIRST;
        }
    }

    private void publishQTariff(RateChange change) {
        // With margin 0.05 and multiplier 0.5, an increase gives 0.075 and a decrease 0.025;
        // NOCHANGE leaves the margin as is.
        if (change == RateChange.INCREASE)
            profitMargin = profitMargin + profitMargin * profitMarginMultiplier;
        else if (change == RateChange.DECREASE)
            profitMargin = profitMargin - profitMargin * profitMarginMultiplier;

        System.out.println("changed profitMargin " + profitMargin);

        long supersedes;
        // The id is read before publishTariff removes that tariff from activeTariffs; -1 means no
        // supersession and no revoke.
        if (activeTariffs.size() > 0) {
            supersedes = activeTariffs.get(activeTariffs.size() - 1).getId();
        } else {
            supersedes = -1;
        }

        System.out.println("supersedes: " + supersedes);
        this.addActiveTariff(this.publishTariff(PowerType.CONSUMPTION, supersedes));
        System.out.println("Published Tariff");
    }

    public TariffSpecification publishTariff(PowerType type) {
        return this.publishTariff(type, -1);
    }

    public TariffSpecification publishTariff(PowerType type, long supersedes) {
        TariffSpecification spec;
            // When supersedes is not -1, activeTariffs must be non-empty, since its last entry is
            // revoked whatever id was passed.
            spec = new TariffSpecification(brokerContext.getBroker(), type);
            spec.withEarlyWithdrawPayment(earlyWithdrawalfee);

            try {
                List<Rate> rates;
                rates = this.setRates();
                for (Rate r : rates) {
                    spec.addRate(r);
                }
            } catch (Exception ex) {
                System.out.println("Caught exception. MSG : " + ex.getMessage());
                ex.printStackTrace();
                // Fallback to a single flat rate at the minimum price plus margin, negated like
                // the rates from setRates.
                double rateValue = -(minimumEnergyPrice[currentTimeslot] + profitMargin);
                Rate rate = new Rate().withValue(rateValue);
                spec.addRate(rate);
            }
            System.out.println("added rates.");
            System.out.println("Sending Tariff Spec : Tariff is valid: " + spec.isValid() + " Tariff Spec: " + spec.toString());


            // The supersession link is added before the spec is stored and sent, so the message
            // carries it.
            if (supersedes != -1) {
                spec.addSupersedes(supersedes);
            }
            tariffRepo.addSpecification(spec);
            brokerContext.sendMessage(spec);

            if (supersedes != -1) {
                System.out.println("finding oldSpec");
                TariffSpecification oldSpec = activeTariffs.get(activeTariffs.size() - 1);
                activeTariffs.remove(oldSpec);
                TariffRevoke revoke = new TariffRevoke(brokerContext.getBroker(), oldSpec);
                brokerContext.sendMessage(revoke);
            }
        return spec;
    }

    @SuppressWarnings("unused")
	private void printSpec(TariffSpecification s) {
        System.out.println("Tariff Specification");
        System.out.println(s);
        System.out.println(s.getPowerType());
        System.out.println(s.isValid());
        System.out.println(s.getRates());
        System.out.println(s.getSignupPayment());
        System.out.println(s.getEarlyWithdrawPayment());
        System.out.println(s.getMinDuration());
    }

    private List<Rate> setRates() {
        List<Rate> rates = new LinkedList<Rate>();

        double balrate = 0;
        // Example: balancing price 0.2 with divider 0.05 gives 0.01; capacity price 10 with
        // multiplier 0.01 gives 0.1.
        balrate = balPrice * balDivider_f;
        double caprate = 0;
        caprate = Math.abs(capPrice) * capMult_f;

        // With minimum 0.1, margin 0.05, profit multiplier 1 and balancing rate 0.01, the base is
        // -0.16; peak hours add -0.2 and subtract the capacity rate, giving -0.46.
        double basePrice = -(minimumEnergyPrice[currentTimeslot] + profitMargin * profMult_f + balrate);
        double peakModifier = -(minimumEnergyPrice[currentTimeslot] * peakMult_f);

        double price = basePrice;
        int lastStart = 0;
        boolean onPeak = peakHours[0];
        if (peakHours[0]) {
            price = price + peakModifier - caprate;
        }

        // Merges runs of equal peak flags into one rate with inclusive daily bounds; peaks at 17
        // to 19 yield rates for 0-16, 17-19 and 20-23.
        for (int i = 1; i < peakHours.length; i++) {
            if (peakHours[i] != onPeak) {
                // new rate period begins in hour i
                // capture rate
                rates.add(new Rate().withDailyBegin(lastStart).withDailyEnd(i - 1).withValue(price));
                // advance counters
                onPeak = peakHours[i];
                lastStart = i;
                // compute new rate supporting current state
                price = basePrice;
                if (onPeak) {
                    price = price + peakModifier - caprate;
                }
            }
        }
        // write out the final rate and return the list
        rates.add(new Rate().withDailyBegin(lastStart).withDailyEnd(peakHours.length - 1).withValue(price));
        return rates;
    }

    private void updateTable() {
        // Swaps between table A and table B with probability one half on each learning step.
        if(rand.nextDouble() >= 0.5) {
            if(activeQTable == QTable.A)
                activeQTable = QTable.B;
            else
                activeQTable = QTable.A;
        }
    }

    private void evaluateTariffs() {
        for (TariffSpecification t : tariffRepo.findTariffSpecificationsByBroker(brokerContext.getBroker())) {
            // Removals are collected and applied after the inner loop, because removing from
            // activeTariffs while iterating it would throw ConcurrentModificationException.
            ArrayList<TariffSpecification> remove = new ArrayList<TariffSpecification>();
            for (TariffSpecification ts: activeTariffs) {
                if (ts.getId() == t.getId()){
                    for (Rate r: t.getRates()) {
                        // A rate is unprofitable if it is positive or smaller in size than the
                        // minimum price plus confidence; with minimum 0.1 and confidence 0, a rate
                        // of -0.08 is revoked.
                        if(r.getValue() > 0 || Math.abs(r.getValue()) < Math.abs(minimumEnergyPrice[currentTimeslot]) + Math.abs(confidenceMargin)) {
                            System.out.println("Tariff not profitable, revoking.");
                            System.out.println("Rate is: " + r.getValue());
                            System.out.println("Desired: "+(-minimumEnergyPrice[currentTimeslot]));
                            System.out.println("Confidence: " + confidenceMargin);
                            System.out.println("Combined: " + (-minimumEnergyPrice[currentTimeslot] + -confidenceMargin));
                            remove.add(ts);
                            TariffRevoke revoke = new TariffRevoke(brokerContext.getBroker(), t);
                            brokerContext.sendMessage(revoke);
                            // One offending rate is enough, so each tariff gets at most one
                            // revoke.
                            break;
                        }
                    }
                }
            }

            for(TariffSpecification ts: remove)
                activeTariffs.remove(ts);
        }

        int count = 0;
        for (TariffSpecification t : tariffRepo.findTariffSpecificationsByBroker(brokerContext.getBroker())) {
            for (TariffSpecification ts: activeTariffs) {
                if (ts.getId() == t.getId()){
                    count++;
                }
            }
        }

        System.out.println("Active Tariffs: "+count);

        // If no active tariff is still in the repository, a fresh tariff is published at the
        // unchanged margin.
        if(count == 0) {
            this.publishQTariff(RateChange.NOCHANGE);
        }
    }

    /**
     * Averages element 2 of each of the 24 hourly arrays of every prediction, then scales and adds
     * the fee; a mean of 40 and fee 0.02 give 0.06. An empty array divides 0 by 0 and yields NaN.
     */
    private double getAveragePredictionPrice(PredictedClearingPrice[] p, double fee) {
        int numValues = 0;
        double sum = 0.0;

        int dayHours = 24;
        int meanPriceIndex = 2;

        for (int i = 0; i < p.length; i++) {
            for (int j = 0; j < dayHours; j++) {
                numValues++;

                sum += p[i].getPredictedClearingPrice(j)[meanPriceIndex];
            }
        }

        System.out.println("average: " + (sum / numValues) + " fee: " + fee);
        return Math.abs(sum / numValues) * 0.001 + Math.abs(fee); // returns positive value
    }

    private void addActiveTariff(TariffSpecification spec) {
        activeTariffs.add(spec);
        System.out.println("Active Tariffs: " + activeTariffs.size() + "");

        // Removes from the front so the newest tariff just added is the one kept.
        while (activeTariffs.size() > activeTariffsLimit) {
            activeTariffs.remove(0);
        }

        System.out.println("Active Tariffs: " + activeTariffs.size() + "");
    }

    private double calculateReward() {
        return cashBalance[currentTimeslot] - cashBalance[lastEvaluation];
    }

}
