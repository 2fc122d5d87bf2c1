/*
 * Keeps the broker's consumption and production tariffs and changes their profit margins once
 * every 24 timeslots, with Q-learning state and value-update helpers alongside. initialize loads
 * tuning values from tariff.txt and a JSON object from output_json.txt. It must run before
 * activate, because it allocates the per-timeslot arrays and the active-tariff map. Each activate
 * call records subscribers, cash balance, reward and minimum energy price for its timeslot. The
 * first call publishes one tariff of each type; later evaluation timeslots compare subscription
 * percentages and recent profitability against thresholds and republish a superseding tariff,
 * while other timeslots copy the current rates into the shared feeHistory map. publishTariff turns
 * the current margins and minimum price into rates, sends the specification and revokes the one it
 * replaces.
 */
package org.brirolor.samplebroker.qLearning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.annotation.Resource;

import org.json.JSONObject;
import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.TariffRevoke;
import org.brirolor.common.repo.TariffRepo;
import org.brirolor.samplebroker.ContextManagerService;
import org.brirolor.samplebroker.Fees;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.wholesaleMarket.PredictedClearingPrice;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Q Learning class, storing two seperate q tables and their states and actions
 *
 */
@Service
public class QLearning {

    @Autowired
    private BrokerContext brokerContext;  // broker interface

    @Autowired
    private TariffRepo tariffRepo;

    @Autowired
    private ContextManagerService cashContext;

    /**
     * Per-timeslot fee records shared through a named bean; activate and publishTariff write the
     * current rates here, and each evaluation reads the previous 23 entries back.
     */
    @Resource(name = "feeHistory")
    public HashMap<Integer, Fees> feeHistory;

    /**
     * Replaced by the first line of tariff.txt when that file loads; publishQTariff recomputes
     * profitMargin from this base.
     */
    private double startingProfitMargin = 0.05;
    /**
     * prodProfitMargin is not set from this in initialize, so it stays 0.0 until the first
     * production change and the first production rate equals the minimum energy price.
     */
    private double startingProdProfitMargin = 0.01;
    private double defaultMinimumEnergyPrice = 0.1;
    private double confidenceMargin = 0.0;
    private double profitMargin;
    private double prodProfitMargin;
    /**
     * Both multipliers only ever grow, by 1.2 and 1.1 per change, whether the change is an
     * increase or a decrease.
     */
    private double profitMarginMultiplier = 0.5;
    private double prodProfitMarginMultiplier = 0.5;

    /**
     * Evaluation period: tariffs are re-evaluated when the timeslot is a multiple of this, and
     * profitability is measured over the delay-1 slots before it.
     */
    private int delay = 24;  // Check every 24 hours
    private int lastEvaluation;
    
    /**
     * Subscription percentage thresholds for production and consumption; tariff.txt overwrites
     * both.
     */
    private double PROD_POPULATION = 95.0;
    private double CONS_POPULATION = 90.0;
    
    /**
     * Indexed by hour of day 0-23; setRates turns each run of equal flags into one daily rate
     * window.
     */
    private boolean[] peakHours = {
            false, false, false, false,// 12am,1-4am
            false,false, true, true,//5-6am,7-8am
            true, true, true, true,//9-12am
            false, false, false, false,//1-4pm
            false, true, true, true,//5-6pm,7-8pm
            true, true, false, false //9,10pm,11-12pm
    };

    /**
     * Length of every per-timeslot array, so any timeslot passed to activate must be below this.
     */
    private int maxTimeslots = 4000; // Saving's in games never goes over 4000 slots hopefully.
    public JSONObject json;
    private int totalCustomers;
    private int currentTimeslot;
    private int[] subscribedCustomers;
    private double[] cashBalance;
    private double[] reward;
    /**
     * setRates reads these two instead of activate's arguments; activate sets both to 1.0, so
     * balrate equals balDivider_f and caprate equals capMult_f.
     */
    private double capPrice;
    private double balPrice;

    private double balDivider_f = 0.1;
    private double peakMult_f = 1.5;
    private double profMult_f = 1.0;
    private double capMult_f = 1.0;
    private double earlyWithdrawalfee = 0;


    private double gamma = 0.9;
    public boolean previousDayHighCustomer = false;
    /**
     * At most one specification per power type, since publishTariff puts by type and overwrites
     * the previous entry.
     */
    private HashMap<PowerType, TariffSpecification> activeTariffs;
    private final int activeTariffsLimit = 2; // one for each type, in our case 'Consumption' and 'Production'
    private Random rand;
    private QState lastState;
    private QState thisState;
    private double[] minimumEnergyPrice;

    private QTable activeQTable;

    /**
     * Last published consumption peak, non-peak and production rates, copied into feeHistory on
     * non-evaluation timeslots.
     */
    public double peakRate = 0.0;
    public double nonPeakRate =0.0;
    public double prodRate = 0.0;
    /**
     * consumptionCustomers and productionCustomers divide lastConsumtionCust and
     * lastProductionCust in activate; a zero value gives an infinite or NaN percentage, which
     * fails every threshold comparison.
     */
    public double consumptionCustomers =0.0;
    public double productionCustomers =0.0;
    public double lastConsumtionCust = 0.0;
    public double lastProductionCust = 0.0;
    public boolean publishTariffs = false;
    /**
     * Once production subscription falls below PROD_POPULATION this becomes true, and nothing in
     * this class sets it back to false.
     */
    public boolean DWOProd = false;
    public boolean DWOCons = false;
    
    /**
     * Allocates the per-timeslot arrays and loads parameters from classpath resources. Values read
     * from tariff.txt before a failing line are kept, and later ones fall back to the field
     * defaults, because the exception is only printed.
     */
    public void initialize(){
        currentTimeslot = 0;
        lastEvaluation = 0;
        rand = new Random();

        subscribedCustomers = new int[maxTimeslots];
        minimumEnergyPrice = new double[maxTimeslots];
        cashBalance = new double[maxTimeslots];
        reward = new double[maxTimeslots];
        activeTariffs = new HashMap<PowerType, TariffSpecification>();

        profitMargin = startingProfitMargin;


        rand = new Random();

        // A random table is chosen only for the double-table styles; StandardQ leaves activeQTable
        // null.
        if(QLearningConfig.qType != QLearningStyle.StandardQ){
            // Activate a random table
            if(rand.nextDouble()>= 0.5){
                activeQTable = QTable.A;
                System.out.println("\nSET Q TABLE A");
            }else{
                activeQTable = QTable.B;
                System.out.println("\nSET Q TABLE B");
            }
        }

        // read from tariff.txt
        try (InputStream is = getClass().getResourceAsStream("/tariff.txt");
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader br = new BufferedReader(isr)) {

            //Profit Margin	Profit Multiplier	Peak Rate	Balance Divider	Capacity Multiplier	Early Withdrawal Fee
            profitMargin = Double.parseDouble(br.readLine());
            startingProfitMargin = profitMargin;
            profMult_f = Double.parseDouble(br.readLine());
            peakMult_f = Double.parseDouble(br.readLine());
            balDivider_f = Double.parseDouble(br.readLine());
            capMult_f = Double.parseDouble(br.readLine());
            earlyWithdrawalfee = Double.parseDouble(br.readLine());
            PROD_POPULATION = Double.parseDouble(br.readLine());
            CONS_POPULATION = Double.parseDouble(br.readLine());
            System.out.println("Value loaded successfully: profitMargin" + profitMargin+ " profitMult_f "+ profMult_f+ " peakMult_f "+ peakMult_f
            		+ " balDivider_f "+ balDivider_f + " capMult_f "+ capMult_f + " earlywithDfee " + earlyWithdrawalfee );
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Unable to read the values");
        }

        try{
            InputStream is = getClass().getResourceAsStream("/output_json.txt");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            // read local json data
            String jsonTxt;
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            // Rejoins every line of the resource with line separators, so the whole text is parsed
            // as one JSON object.
            while (line != null) {
                sb.append(line);
                sb.append(System.lineSeparator());
                line = br.readLine();
            }
            jsonTxt = sb.toString();
            json = new JSONObject(jsonTxt);
            br.close();
            isr.close();
            is.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies exactly 24 entries, so hours must have at least 24 elements; longer arrays are
     * truncated.
     */
    public void setPeak(boolean[] hours){
        for(int i=0; i<24; i++)
        {
            peakHours[i] = hours[i];
        }
    }

    public void printPeakHours(){

        for(int i=0; i<24;i++){ // print the peak hours
            if(peakHours[i])
                System.out.print(i +",");
        }
        System.out.println();
    }
    public void setTotalCustomers(int total){
        totalCustomers = total;
    }

    //Overloaded to add distribution fee
    public void activate(int timeslot, int subscribers, PredictedClearingPrice [] wholesalePrediction, double fee, double capacityPrice, double balancingPrice) {     

        // use the wholesale prediction after the first 364 timeslots
        if(timeslot > 364){
            minimumEnergyPrice[timeslot] = getAveragePredictionPrice(wholesalePrediction, fee);
        }

        activate(timeslot,subscribers,capacityPrice,balancingPrice);
    }

    /**
     * Steps are ordered: the cash balance must be stored before calculateReward reads it, and the
     * minimum price must be set before any tariff is published from it.
     */
    public void activate(int timeslot, int subscribers, double capacityPrice, double balancingPrice) {
    	
    	balPrice = 1.0;
    	capPrice = 1.0;
    	System.out.println("\n**Balancing Price "+balancingPrice);
    	System.out.println("\n**Capacity Price "+capacityPrice);
    	
    	// Learn the change in reward from last evaluation
        // store total customer
        currentTimeslot = timeslot;
        subscribedCustomers[currentTimeslot] = subscribers;

        // store cash balance
        cashBalance[currentTimeslot] = cashContext.getCashBalance();

        // calculate reward
        reward[currentTimeslot] = calculateReward();       

        System.out.println("cashBalance: "+cashBalance[currentTimeslot]+" reward: "+reward[currentTimeslot]);

        // update minimum energy price
        System.out.println("Number of active tariffs "+activeTariffs.size());
       
        // Up to timeslot 364 the minimum price is fixed at 0.1; the overloaded activate fills it
        // in for later slots.
        if(timeslot <= 364)
            minimumEnergyPrice[timeslot] = defaultMinimumEnergyPrice;


        // The first call publishes both tariff types without supersedes and starts the Q state
        // with the FIRST action, which updateQValue treats as having no value to update.
        if(!publishTariffs){
            publishTariff(PowerType.PRODUCTION);
            publishTariff(PowerType.CONSUMPTION);
            publishTariffs = true;
            if (QLearningConfig.qType != QLearningStyle.StandardQ) {
            	thisState = new QState(activeQTable, totalCustomers, json);
            }
            else {
            	thisState = new QState(totalCustomers, json);
            }
            thisState.setAction(QAction.FIRST);
        }
        else{
            if(currentTimeslot % delay == 0){

                // Subscription percentages, e.g. 45 of 50 production customers gives 90.0, below a
                // 95 threshold.
                double subsConsumptionCust = (lastConsumtionCust/consumptionCustomers)*100.0;
                double subsProdCust = (lastProductionCust/productionCustomers)*100.0;
                System.out.println("Evaluate Tariffs");
            	double profitPerc = 0.0;
            	// check profitability of last N timeslots
            	Fees fees;
            	// Counts, over the 23 previous timeslots, how many had a non-peak consumption fee
            	// larger in magnitude than the wholesale fee plus 0.1. Each of those slots must
            	// have a feeHistory entry, since fees is dereferenced directly. For example, 18 of
            	// 23 gives about 78.3 percent, which is below 90, so consumption margins rise.
            	for(int i=1; i<delay; i++){
            		int targetTS = currentTimeslot - i;
            		fees = feeHistory.get(currentTimeslot - i);
            		if(Math.abs(fees.wsFee+0.1) < Math.abs(fees.tariffConsumptionNonPeakFee)){
            			profitPerc = profitPerc + 1;
            		}
            	}
            	profitPerc = profitPerc / (delay-1);
            	profitPerc = profitPerc * 100.0;
            	// Q Tariffs
               if(subsProdCust < PROD_POPULATION && !DWOProd){
                    System.out.println("PRODUCTION INCREASE: subscription < 95% => "+subsProdCust+" DWOProd false");
                    publishQTariff(RateChange.INCREASE,PowerType.PRODUCTION);
                }
                else if(subsProdCust > PROD_POPULATION && !DWOProd){
                    System.out.println("PRODUCTION DECREASE: subscription > 95% => "+subsProdCust+" DWOProd false");
                    publishQTariff(RateChange.DECREASE,PowerType.PRODUCTION);
                }
                else if (subsProdCust > PROD_POPULATION && DWOProd){
                	System.out.println("PRODUCTION NOCHANGE: subscription > 95% => "+subsProdCust+" DWOProd true");
                	publishQTariff(RateChange.NOCHANGE,PowerType.PRODUCTION);
                }
                else if (subsProdCust < PROD_POPULATION && DWOProd){
                	System.out.println("PRODUCTION INCREASE: subscription < 95% => "+subsProdCust+" DWOProd true");
                	publishQTariff(RateChange.INCREASE,PowerType.PRODUCTION);
                }
                else
                	System.out.println("*******This Should Not Happen!******");
                
                // Low profitability takes priority over subscription level; only when at least 90
                // percent of slots were profitable do the consumption thresholds decide between no
                // change and a decrease.
                if(profitPerc < 90){
                    System.out.println("CONSUMPTION INCREASE: profitPerc < 90% "+profitPerc);
                    publishQTariff(RateChange.INCREASE,PowerType.CONSUMPTION);
                }
                else if(subsConsumptionCust > CONS_POPULATION){
                    System.out.println("CONSUMPTION INCREASE: subs > 95% =>" + subsConsumptionCust);
                    publishQTariff(RateChange.NOCHANGE,PowerType.CONSUMPTION);
                }
                else if(subsConsumptionCust < CONS_POPULATION){
                    System.out.println("CONSUMPTION DECREASE: subs < 95%" + subsConsumptionCust);
                    publishQTariff(RateChange.DECREASE,PowerType.CONSUMPTION);
                }
                else
                	System.out.println("*******This Should Not Happen!******");
                if(subsProdCust < PROD_POPULATION)
                	DWOProd = true;

                // Resetting this makes the next rewards measure the cash change since this
                // evaluation; the reward above was computed before the reset, so it spans the
                // whole period.
                lastEvaluation = currentTimeslot;
            }
            else{
                // Transfer old fees to new timeslot
                Fees fees = feeHistory.get(currentTimeslot);
                if(fees == null) fees = new Fees();
                fees.tariffConsumptionPeakFee  = peakRate;
                fees.tariffConsumptionNonPeakFee = nonPeakRate;
                fees.tariffProductionFee = prodRate;

                System.out.println("Setting fees: TS "+currentTimeslot+" peakFee "+peakRate+" nonPeak "+nonPeakRate+" prodFee "+prodRate);
                feeHistory.put(currentTimeslot, fees);
            }
        }
    }

    /**
     * Shifts the current state into lastState, flips the active table for double-table styles,
     * then builds the next state. The extra dimension is the minimum price or the cash balance,
     * depending on the configured state space, and 0.0 otherwise.
     */
    private void setStates(){

        lastState = thisState;

        // update active table
        if(QLearningConfig.qType != QLearningStyle.StandardQ) updateTable();

        double prediction = 0.0;
        if(QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) prediction = minimumEnergyPrice[currentTimeslot];
        else if (QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) prediction = cashBalance[currentTimeslot];

        // Create new state
        if(QLearningConfig.qType == QLearningStyle.StandardQ)
            thisState = new QState(totalCustomers, prediction, subscribedCustomers[currentTimeslot], json);
        else thisState = new QState(activeQTable, totalCustomers, prediction, subscribedCustomers[currentTimeslot], json);
    }

    /**
     * Scans column 1 of the Q-value rows from the lowest to the highest consumption action index.
     * The strict comparison keeps the first maximum on ties, and FIRST is returned if no value
     * exceeds -Double.MAX_VALUE, for example when all are NaN.
     */
    private QAction selectNextAction(){
        double [][] qValues = thisState.getQValues();   //get the Q-values for each action from this state
        double bestValue = -Double.MAX_VALUE;
        QAction bestAction = QAction.FIRST;

        for(int i= QAction.LOWER_CONSUMPTION.getIndex(); i<= QAction.HIGHER_CONSUMPTION.getIndex(); i++){ // search active table

            if(qValues[i][1] > bestValue){ // selecting production value, is this useful?
                bestValue = qValues[i][1];
                bestAction = getAction(i);
            }
        }
        thisState.setAction(bestAction);
        return bestAction;
    }

    /**
     * Standard Q-learning update Q(s,a) + alpha*(r + gamma*Q' - Q). For example, Q=2, alpha=0.5,
     * r=1, gamma=0.9 and Q'=4 give 2 + 0.5*(1 + 3.6 - 2) = 3.3.
     */
    private void updateQValue(){

        if(lastState.getAction() != QAction.FIRST){ // don't update for first state

            double q_s_a = lastState.getQValueConsumption();
            System.out.println("q_s_a: "+q_s_a);

            double alpha = thisState.getAlpha();
            System.out.println("alpha: "+alpha);
            System.out.println("selectNextAction() successful");

            double q_sp_a = thisState.getQPrimeConsumption();
            System.out.println("q_sp_a: "+q_sp_a);

            double qValue = q_s_a + alpha * (reward[currentTimeslot] + gamma * q_sp_a - q_s_a);
            System.out.println("qValue: "+qValue);

            // The enhanced double-Q style passes a random draw along with the value to setQValue.
            if (QLearningConfig.qType == QLearningStyle.EnhancedDoubleQ)
                lastState.setQValue(qValue, rand.nextDouble());
            else lastState.setQValue(qValue);
            System.out.println("setQValueConsumption() successful");
        }
    }


    /**
     * Only indexes 0 to 2 map to real actions; anything else yields FIRST.
     */
    private QAction getAction(int i){

        switch (i){
            case 0: return QAction.LOWER_CONSUMPTION;
            case 1: return QAction.SAME_CONSUMPTION;
            case 2: return QAction.HIGHER_CONSUMPTION;
        }
        return QAction.FIRST;
    }

    // change the rate of TariffRate
    private void publishQTariff(RateChange change, PowerType pwType) {

        // Increase raises the margin as start*(1+multiplier). With a 0.05 consumption start, 0.5
        // becomes 0.6 and the margin becomes 0.05*1.6 = 0.08. With a 0.01 production start, 0.5
        // becomes 0.55 and the margin becomes 0.0155.
        if (change == RateChange.INCREASE) {
            // Profit level increases
        	if(pwType==PowerType.CONSUMPTION){
	            profitMarginMultiplier = profitMarginMultiplier * 1.2;
	            profitMargin = startingProfitMargin + (startingProfitMargin * profitMarginMultiplier);
            }
        	else if(pwType==PowerType.PRODUCTION){
        		prodProfitMarginMultiplier = prodProfitMarginMultiplier * 1.1;
                prodProfitMargin = startingProdProfitMargin + (startingProdProfitMargin * prodProfitMarginMultiplier);
        	}
        }
        else if (change == RateChange.DECREASE) {
            // Profit level decreases
        	if(pwType==PowerType.CONSUMPTION){
        		// A decrease from 0.5 gives 0.6 and a margin of 0.05*(1-0.6)=0.02. Once the
        		// multiplier exceeds 1.0, the decreased margin is negative.
        		profitMarginMultiplier = profitMarginMultiplier * 1.2;
        		profitMargin = startingProfitMargin - (startingProfitMargin * profitMarginMultiplier);
        	}
        	else if(pwType==PowerType.PRODUCTION){
        		// Production decrease from 0.5 gives 0.55 and a margin of 0.01*(1-0.55) = 0.0045;
        		// it turns negative once the multiplier exceeds 1.0.
        		prodProfitMarginMultiplier = prodProfitMarginMultiplier * 1.1;
                prodProfitMargin = startingProdProfitMargin - (startingProdProfitMargin * prodProfitMarginMultiplier);
        	}
        }
        else if (change == RateChange.NOCHANGE) {
            // Do Nothing
            return;
        }
        // find older tariff specification of this type
        long supersedes = -1;
        // A supersede id is used only after both types are in activeTariffs; with one entry or
        // none, the new tariff is published without replacing anything.
        if(activeTariffs.size() > 1){
        	supersedes = activeTariffs.get(pwType).getId();
        }
        else supersedes = -1;
        
        if(pwType==PowerType.CONSUMPTION)
        	publishTariff(PowerType.CONSUMPTION, supersedes);
        else
        	publishTariff(pwType, supersedes);
        
    }

    /**
     * -1 marks "no superseded tariff" throughout publishTariff.
     */
    public TariffSpecification publishTariff(PowerType type) {

        long DEFAULT_SUPERSEDES = -1;
        return publishTariff(type, DEFAULT_SUPERSEDES);
    }

    // Add supersedes to publishTariff
    public TariffSpecification publishTariff(PowerType type, long supersedes) {

        TariffSpecification spec = new TariffSpecification(brokerContext.getBroker(), type).
                withEarlyWithdrawPayment(earlyWithdrawalfee);
        Fees fees = feeHistory.get(currentTimeslot);
        if(fees == null) fees = new Fees();

        //Process peak and offPeak separately.
        if (type == PowerType.CONSUMPTION){
            try {

                List<Rate> rates = setRates();

                for (Rate r : rates) {
                    spec.addRate(r);
                }
            } catch (Exception ex) {
                System.out.println("Caught exception. MSG : "+ ex.getMessage());
                ex.printStackTrace();
                // The fallback updates only nonPeakRate, so the peak fee recorded below keeps its
                // previous value.
                nonPeakRate = -Math.abs((minimumEnergyPrice[currentTimeslot] + profitMargin));
                Rate rate = new Rate().withValue((nonPeakRate));
                spec.addRate(rate);
            }
            fees.tariffConsumptionPeakFee  = peakRate;
            fees.tariffConsumptionNonPeakFee = nonPeakRate;

        } else if (type == PowerType.PRODUCTION || type ==PowerType.SOLAR_PRODUCTION || type==PowerType.WIND_PRODUCTION){
            prodRate = Math.abs((minimumEnergyPrice[currentTimeslot] + prodProfitMargin));
            System.out.println("ProdRate "+prodRate+" wsCost "+minimumEnergyPrice[currentTimeslot]+ " prodProfitMargin "+prodProfitMargin+" prodProMult "+prodProfitMarginMultiplier);
            fees.tariffProductionFee = prodRate;
            Rate rate = new Rate().withValue(prodRate);

            spec.addRate(rate);

        }

        // Written for every publish, including the first, so the current timeslot always has an
        // entry afterwards.
        feeHistory.put(currentTimeslot, fees);
        // add supersedes
        if(supersedes!=-1){
        	System.out.println("adding superseding");
        	spec.addSupersedes(supersedes);
        }        
        tariffRepo.addSpecification(spec);

        // publish the specification
        brokerContext.sendMessage(spec);
        printSpec(spec);

        System.out.println("supersedes " + supersedes); 
        if (supersedes != -1) {              
        	System.out.println("finding oldSpec");
        	// The old specification must be read before activeTariffs.put below replaces it with
        	// the new one.
        	TariffSpecification oldSpec = activeTariffs.get(type);                
        	printSpec(oldSpec);
        	System.out.println("revoking oldSpec");
        	TariffRevoke revoke = new TariffRevoke(brokerContext.getBroker(),	oldSpec);
        	System.out.println("sending revoke");
        	brokerContext.sendMessage(revoke);
        	System.out.println("revoke sent");
        }
        
        // put in active tariffs
        activeTariffs.put(type, spec);
        return spec;
    }

    private void printSpec(TariffSpecification s){

        System.out.println("Tariff Specification");
        System.out.println(s);
        System.out.println(s.getPowerType());
    }

    /**
     * Builds one Rate per run of equal peakHours flags, with inclusive begin and end hours; the
     * last run is closed at hour 23. With the default flags the windows are 0-5, 6-11, 12-16,
     * 17-21 and 22-23, five rates in all. For example, min price 0.1, margin 0.05, profMult 1 and
     * balrate 0.1 give a base of -0.25. Then peakMult 1.5 and caprate 1.0 give a peak price of
     * -0.25 - 0.15 - 1.0 = -1.4.
     */
    private List<Rate> setRates () {

        List<Rate> rates = new LinkedList<Rate>();

        double balrate = (balPrice*this.balDivider_f); 
        double caprate = (Math.abs(capPrice)*capMult_f); 
        
        double basePrice = -Math.abs((minimumEnergyPrice[currentTimeslot] + (profitMargin*this.profMult_f) + balrate));
        double peakModifier = -Math.abs((minimumEnergyPrice[currentTimeslot] * this.peakMult_f));
                 
        double peakPrice = -1;
        double price = basePrice;
        int lastStart = 0;
        System.out.println(" profitMultiplier "+ profitMarginMultiplier);

        boolean onPeak = peakHours[0];
        if (peakHours[0]){
            peakPrice = basePrice + peakModifier -caprate;
            price = peakPrice;
        }

        nonPeakRate = basePrice;
        peakRate = basePrice + peakModifier -caprate;
        int i;
        for (i = 1; i < peakHours.length; i++) {
            // Each flag change closes the previous window at i-1 and starts a new one priced from
            // the new flag.
            if (peakHours[i] != onPeak) {
                rates.add(new Rate().withDailyBegin(lastStart).
                        withDailyEnd(i - 1).withValue(price));
                if (peakHours[i-1]) {
                    System.out.println("peakPrice " + lastStart + "->" + (i-1) + " " + price);
                } else {
                    System.out.println("nonPeakPrice " + lastStart + "->" + (i-1) + " " + price);
                }
                onPeak = peakHours[i];
                lastStart = i;
                price = basePrice;
                if (onPeak) {
                    price = basePrice + peakModifier -caprate;
                }
            }
        }
        System.out.println("last rate: " + lastStart + "-" + (i - 1) + " price " + price);
        rates.add(new Rate().withDailyBegin(lastStart).
                withDailyEnd(i - 1).withValue(price));

        return rates;
    }


    /*
        Will set the active Table for the next state.
     */
    private void updateTable(){
        // randomly choose a table to make active
        if(rand.nextDouble()>= 0.5){
            if(activeQTable == QTable.A)
                activeQTable = QTable.B;
            else activeQTable = QTable.A;
        }
    }

    /**
     * Averages the mean-price column (index 1) over 24 hours of every prediction, then returns
     * abs(average)*0.001 + abs(fee); an average of -40 with fee 0.02 gives 0.06. An empty array
     * gives 0/0, which is NaN.
     */
    private double getAveragePredictionPrice(PredictedClearingPrice [] p, double fee){
        double average =0;
        int numValues = 0;
        double sum = 0;
        int dayHours = 24; // The prediction over lapped on the temporal data, we also want to determine if its expensive or cheap on the particular timeslot
        int meanPriceIndex = 1;

        for(int i=0;i<p.length;i++){
            for(int j=0;j<dayHours;j++){
                numValues++;
                sum += p[i].getPredictedClearingPrice(j)[meanPriceIndex];
            }
        }
        average = sum/numValues;
        
        System.out.println("average: "+average+" dis fee: "+ fee);
        return Math.abs(average)*0.001+ Math.abs(fee);
    }

    /**
     * Cash change since the last evaluation timeslot; lastEvaluation is 0 until the first
     * evaluation, so early rewards measure from timeslot 0.
     */
    private double calculateReward(){
   
    	return  cashBalance[currentTimeslot]- cashBalance[lastEvaluation];
    }
    
}
