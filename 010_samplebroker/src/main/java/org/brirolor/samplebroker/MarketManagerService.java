package org.brirolor.samplebroker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.SortedSet;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.apache.log4j.Logger;
import org.jblas.DoubleMatrix;
import org.brirolor.common.BalancingTransaction;
import org.brirolor.common.ClearedTrade;
import org.brirolor.common.Competition;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.Order;
import org.brirolor.common.Orderbook;
import org.brirolor.common.OrderbookOrder;
import org.brirolor.common.Timeslot;
import org.brirolor.common.WeatherForecast;
import org.brirolor.common.WeatherReport;
import org.brirolor.common.config.ConfigurableValue;
import org.brirolor.common.msg.MarketBootstrapData;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.core.BrokerPropertiesService;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.brirolor.samplebroker.interfaces.MarketManager;
import org.brirolor.samplebroker.interfaces.MarketStatistics;
import org.brirolor.samplebroker.interfaces.PortfolioManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handles market interactions for the broker. Receives market
 * orderbooks and transactions and submits orders to the wholesale market.
 *
 */
@Service
public class MarketManagerService implements MarketManager, Initializable, Activatable, MarketStatistics {

    //logging service
    static private Logger log = Logger.getLogger(MarketManagerService.class);

    //constants
    private final int slotsInWeek = 7 * 24;// number of slots in the week

    //various service classes
    private BrokerContext broker;
    @Autowired
    private BrokerPropertiesService propertiesService;
    @Autowired
    private TimeslotRepo timeslotRepo;
    @Autowired
    private PortfolioManager portfolioManager;

    //speculation parameters
    @ConfigurableValue(valueType = "Double",
            description = "Upper end (least negative) of bid price range")
    private double buyLimitPriceMax = -1.0;           // broker pays at most $1/MWh

    @ConfigurableValue(valueType = "Double",
            description = "Lower end (most negative) of bid price range")
    private double buyLimitPriceMin = -70.0;          // broker pays at lowest $70/MWh

    @ConfigurableValue(valueType = "Double",
            description = "Upper end (most positive) of ask price range")
    private double sellLimitPriceMax = 70.0;          // broker charges at most $70/MWh

    @ConfigurableValue(valueType = "Double",
            description = "Lower end (least positive) of ask price range")
    private double sellLimitPriceMin = 0.5;           // broker charges at lowest $0.5/MWh

    @ConfigurableValue(valueType = "Double",
            description = "Minimum bid/ask quantity in MWh")
    private double minMWh = 0.001;     // 1 KWh is minimum to bid/ask

    //switches for speculation and probabilistic bidding
    private boolean isSpeculating = false;
    private boolean probabilisticBidding = true;

    // Bid parameters
    private int bidIncreasingIndex = 1400;
    private int probabilisticBiddingIndex = 48; //when should maria stop using defaul submit average price order method
    private int dataCollectingIndex = 24; //number of timeslots between start of the game and market analyzing methods enabling
    private int speculationCycles = 20; // number of cycles to consider speculation

    private Random randomGen = new Random();

    //HashMaps used to keep track of energy spendings and used energy
    private HashMap<Integer, Double> spentMoney;
    private HashMap<Integer, Double> purchasedEnergy;
    private HashMap<Integer, Double> finalUsages;
    private HashMap<Integer, Double> lastPredictedUsages; //keep track of the usages predicted by the portfolio manager
    private HashMap<Integer, Double> predictedBalancingCosts; // balancing costs as predicted by historial data
    private HashMap<Integer, Double> balancingCosts; // balancing costs
    private HashMap<Integer, Double> balancingAmounts; // balanmcings amounts

    // only a few auctions' and amounts data needed, HashMaps used for efficient access
    private HashMap<Integer, DoubleMatrix> recentAuctions;
    private HashMap<Integer, DoubleMatrix> recentAmounts;
    private HashMap<Integer, DoubleMatrix> myRecentAmounts;

    private HashMap<Integer, Double> averagePrices;

    //details on hourly balancing cost
    private double[] hourlyBalancingAmount;
    private double[] hourlyBalancingCost;

    private HashMap<Integer, Order> lastOrder;
    private LinkedList<Double> lastDay;  // cleared prices of the current timeslot in last 24 cycles
    private double[] aheadPrices;
    private double[] aheadPriceAmounts;
    double lastDayMeanPrice = 0.0;
    // average buying price in balancing market ( deficit/surplus )
    double lastDeficitBalancingCost = -70.0;
    double lastSurplusBalancingCost = -70.0;

    double maxNegativeImbalance = 3.0;
    double maxPositiveImbalance = 4.0;


    //parameters for price distributions
    private double[] marketMWh;
    private double[] marketPrice;
    private double meanMarketPrice = 0.0;

    //parameters for balancing cost predictions
    private int startGameIndex = -1;
    private DoubleMatrix auctionHistory;
    private DoubleMatrix numsOfAuctions;
    private SimpleRegression balancingCostRegression;

    //HashMap that keeps track of the first round's training data; each entry is difference between mean past price and first price
    private HashMap<Integer, Double> firstPriceDifferences;

    //class that handles all speculation based decisions
    private Speculator speculator;

    private MarketAnalyzer marketAnalyzer;

    private boolean doMarketPricesOrders = false;

    /** Initializes the internal data structures */
    @Override
    public void initialize (BrokerContext broker){
        this.broker = broker;
        lastOrder = new HashMap<Integer, Order>();
        lastDay = new LinkedList<Double>();
        aheadPrices = new double[24];
        aheadPriceAmounts = new double[24];
        auctionHistory = DoubleMatrix.zeros(broker.getUsageRecordLength(), 24);
        numsOfAuctions = DoubleMatrix.zeros(broker.getUsageRecordLength(), 24);
        spentMoney = new HashMap<Integer, Double>();
        purchasedEnergy = new HashMap<Integer, Double>();
        finalUsages = new HashMap<>();
        lastPredictedUsages = new HashMap<>();
        predictedBalancingCosts = new HashMap<>();
        balancingAmounts = new HashMap<>();
        balancingCosts = new HashMap<>();
        recentAuctions = new HashMap<Integer, DoubleMatrix>();
        recentAmounts = new HashMap<Integer, DoubleMatrix>();
        myRecentAmounts = new HashMap<Integer, DoubleMatrix>();
        averagePrices = new HashMap<Integer, Double>();
        hourlyBalancingAmount = new double[24];
        hourlyBalancingCost = new double[24];
        balancingCostRegression = new SimpleRegression();
        firstPriceDifferences = new HashMap<>();
        speculator = null;
        marketAnalyzer = null;
        doMarketPricesOrders = false;
        propertiesService.configureMe(this);
    }

    // ---------------- data access: quantities/prices -------------
    /**
     * Returns the average market price from past cycles and transactions
     */
    @Override
    public double getMeanMarketPrice() {
        // Negated, so this reports the average with the opposite sign of computeAveragePrice.
        return -computeAveragePrice();
    }

    /**
     * Returns average price paid for energy in past 48 cycles
     */
    @Override
    public double getMyMeanPrice (int timeslot){


        double totalMoney = 0;
        double totalBalance = 0;

        // Looks back 48 slots including the given one and uses only slots with both money and
        // energy. Zero total energy falls back to the negated average price.
        for(int i = 0;i<48;i++){
            if(this.purchasedEnergy.containsKey(timeslot-i) && this.spentMoney.containsKey(timeslot - i)) {
                totalMoney += spentMoney.get(timeslot - i);
                totalBalance += purchasedEnergy.get(timeslot - i);
            }
        }

        if(totalBalance != 0)
        return totalMoney / totalBalance;

        return -computeAveragePrice();
    }


    @Override
    public double getMeanDayPrice() {
        return lastDayMeanPrice;
    }

    @Override
    public double[] getMarketPriceHistory(){
        return marketPrice;
    }


    @Override
    public double getMyBuyingPrice(int timeslot) {
        double myBuyingPrice = 0;

        // Uses the wholesale price when energy was bought, otherwise the balancing price per MWh.
        if(spentMoney.containsKey(timeslot) && purchasedEnergy.containsKey(timeslot) && purchasedEnergy.get(timeslot) != 0){
            myBuyingPrice = Math.abs(spentMoney.get(timeslot)/purchasedEnergy.get(timeslot));
        }
        else if (balancingCosts.containsKey(timeslot)){
            myBuyingPrice = Math.abs(balancingCosts.get(timeslot)/balancingAmounts.get(timeslot));
        }

        return myBuyingPrice;
    }



    /**
     * Incremental update of maria's internal data structures on energy price and amounts
     *
     * @param timeslot timeslot for energy bought
     * @param charge money to be paid
     * @param MWh amount of energy bought
     */
    @Override
    public void updateBuyingPrice(int timeslot, double charge, double MWh) {
        // Both maps are started at zero for a new timeslot, so the gets below never return null.
        if(!spentMoney.containsKey(timeslot) || !purchasedEnergy.containsKey(timeslot)){
            spentMoney.put(timeslot, 0.0);
        }

        if(!purchasedEnergy.containsKey(timeslot)){

            purchasedEnergy.put(timeslot,0.0);
        }

        double money = spentMoney.get(timeslot);
        // Money is stored as a negative sum and energy as a positive sum. Example: charge 30 and 2
        // MWh give -30 and +2.
        spentMoney.put(timeslot, money - Math.abs(charge));
        money = spentMoney.get(timeslot);

        double curEnergy = purchasedEnergy.get(timeslot);
        purchasedEnergy.put(timeslot, curEnergy + Math.abs(MWh));
        curEnergy = purchasedEnergy.get(timeslot);

        log.info("Maria: updated spent money, added money:" + -Math.abs(charge) + "added energy:" + Math.abs(MWh));

    }

    /**
     * When more than 6 brokers play the game, Maria submits her first-round orders as market orders.
     *
     * @param comp Competition the brokers are playing
     */
    public void handleMessage(Competition comp) {

        // More than six brokers switches first-round orders to market orders.
        if(comp.getBrokers().size() > 6)
            doMarketPricesOrders = true;

        log.info("MariaDoMarketPricesOrders: doMarketPricesOrders " + doMarketPricesOrders);
        // need to adapt to actual size after CONFIG
        minMWh = Math.max(minMWh, comp.getMinimumOrderQuantity());
    }

    /** Keeps track of balancing costs and other detail for the balancing market */
    public synchronized void handleMessage(BalancingTransaction tx) {
        if (tx.getKWh() != 0.0)
            if (tx.getKWh() < 0.0 && tx.getCharge() < 0.0) {
                // Deficit price per MWh, from a kWh amount. Example: charge -50 for -1000 kWh
                // gives -(-50000)/-1000 = -50. The regression below records it as +50 against the
                // mean cleared price.
                lastDeficitBalancingCost = -(tx.getCharge() * 1000) / tx.getKWh();


                // This needs a recentAuctions entry for the posted timeslot. findIndices selects
                // the non-zero prices among the first speculationCycles auctions; with none, the
                // mean is 0/0 = NaN and no regression point is added.
                DoubleMatrix auctions = recentAuctions.get(tx.getPostedTimeslotIndex()).getRange(0,speculationCycles);

                double meanNonZeroPrice = auctions.get(auctions.findIndices()).mean();
                if(!Double.isNaN(meanNonZeroPrice))
                    balancingCostRegression.addData(meanNonZeroPrice,- lastDeficitBalancingCost);

                // Hourly sums of MWh and absolute charge. submitOrder divides them to get a cost
                // per MWh for the hour of day.
                hourlyBalancingAmount[tx.getPostedTimeslot().slotInDay()] += Math.abs(tx.getKWh() / 1000);
                hourlyBalancingCost[tx.getPostedTimeslot().slotInDay()] += Math.abs(tx.getCharge());
            } else if (tx.getKWh() > 0.0 && tx.getCharge() < 0.0)
                lastSurplusBalancingCost = (1000 * tx.getCharge()) / tx.getKWh();

        // Stored for every transaction, including zero kWh, with the amount converted to MWh, so
        // both maps always have the same keys.
        balancingCosts.put(tx.getPostedTimeslotIndex(), tx.getCharge());
        balancingAmounts.put(tx.getPostedTimeslotIndex(), tx.getKWh() / 1000);

        log.info("Balancing tx: " + tx.getCharge());
    }

    /**
     * This method is called for every Cleared Trade. It records the prices of the current timeslot, first-round
     * prices and amounts, speculation data and the recent auction history used to predict balancing costs.
     *
     * @param ct ClearedTrade message sent for every transaction in the wholesale market
     *
     */
    public synchronized void handleMessage(ClearedTrade ct) {

        int ctNum = ct.getTimeslot().getSerialNumber();
        if (ct.getTimeslot().getSerialNumber() == timeslotRepo.currentTimeslot().getSerialNumber()) {
            double thisTurnPrice = ct.getExecutionPrice();
            lastDay.add(new Double(thisTurnPrice));
            // A rolling mean over the last 24 current-timeslot prices, updated by adding and
            // removing price/24. Until 24 prices have arrived it reads low. Example: 12 prices of
            // 40 give 20.
            lastDayMeanPrice += thisTurnPrice / 24.0;

            if (lastDay.size() > 24) {
                double lastPrice = lastDay.pollFirst().doubleValue();
                lastDayMeanPrice -= lastPrice / 24.0;
            }
        }


        if (ct.getExecutionPrice() > 0 && ct.getExecutionMWh() > 0) {
            // Slots ahead of the current one. Orders are first sent 24 slots ahead and clear on
            // the next step, so difference 23 marks the first-round clearing.
            int difference = ct.getTimeslot().getSerialNumber() - timeslotRepo.currentSerialNumber();

            //record cleared prices for timeslots with an order in the last round
            if (timeslotRepo.currentSerialNumber() - startGameIndex > probabilisticBiddingIndex) {// after the first round
                if(speculator.lastRoundOrders.containsKey(ct.getTimeslot().getSerialNumber()))
                    speculator.lastRoundPrices.put(ct.getTimeslot().getSerialNumber(), Math.abs(ct.getExecutionPrice()));
            }


            if (difference == 23) {
                int hour = ct.getTimeslot().slotInDay();

                if (timeslotRepo.currentSerialNumber() - startGameIndex > dataCollectingIndex) {
                    //record high prices for the first round
                    if (Math.abs(ct.getExecutionPrice()) > speculator.highestFirstPrices[hour]) {
                        speculator.highestFirstPrices[hour] = Math.abs(ct.getExecutionPrice());
                    }
                }
                firstPriceDifferences.put(ct.getTimeslot().getSerialNumber(), ct.getExecutionPrice() - computeAveragePrice());
                log.info("recorded first price differences, difference: " + firstPriceDifferences.get(ct.getTimeslot().getSerialNumber()));
                marketAnalyzer.addTrade(ct, ct.getTimeslot());

            }

            //start recording data on cleared trades once enough timeslots have passed since the start of the game
            if (timeslotRepo.currentTimeslot().getSerialNumber() - startGameIndex > dataCollectingIndex) {
                speculator.addPrice(ct.getExecutionPrice(), ct.getExecutionMWh(), difference);
            }

            //recalculate aheadPrices
            aheadPrices[difference] = (aheadPrices[difference] * aheadPriceAmounts[difference] + ct.getExecutionPrice()) / (aheadPriceAmounts[difference] + 1.0);
            aheadPriceAmounts[difference] += 1.0;

            //keep track of last auction to predict balancing costs
            difference = 23 - difference;
            if(!recentAuctions.containsKey(ctNum)) {
                recentAuctions.put(ctNum, DoubleMatrix.zeros(24));
                recentAmounts.put(ctNum, DoubleMatrix.zeros(24));
                // Only one entry is removed per new timeslot, the one 71 slots before the current
                // one.
                if(recentAuctions.size() > 96) {
                    recentAuctions.remove(timeslotRepo.currentSerialNumber() - 71);
                    recentAmounts.remove(timeslotRepo.currentSerialNumber() - 71);
                }
            }

            // DoubleMatrix.put changes the vector in place and returns it, so the map keeps the
            // same vector.
            recentAuctions.put(ct.getTimeslot().getSerialNumber(), recentAuctions.get(ctNum).put(difference, ct.getExecutionPrice()));
            recentAmounts.put(ct.getTimeslot().getSerialNumber(), recentAmounts.get(ctNum).put(difference, ct.getExecutionMWh()));

            log.info("Maria: logged cleared trade, difference=" + (difference) + " timeslot=" + ct.getTimeslot().getSerialNumber() + " currTimeslot=" + timeslotRepo.currentSerialNumber());

            if(recentAuctions.containsKey(ctNum))
                averagePrices.put(ctNum, recentAuctions.get(ctNum).dot(recentAmounts.get(ctNum)) / recentAmounts.get(ctNum).sum());

            // Row is the serial number modulo the usage record length, and column is the auction
            // index. Each cell is a running mean whose count is kept in numsOfAuctions.
            int index = ct.getTimeslot().getSerialNumber() % broker.getUsageRecordLength();

            if (numsOfAuctions.get(index, difference) == 0) {
                auctionHistory.put(index, difference, ct.getExecutionPrice());
                numsOfAuctions.put(index, difference, 1.0);
            } else {
                double newPrice = (auctionHistory.get(index, difference) * numsOfAuctions.get(index, difference) + ct.getExecutionPrice()) / (numsOfAuctions.get(index, difference) + 1);
                auctionHistory.put(index, difference, newPrice);
                numsOfAuctions.put(index, difference, numsOfAuctions.get(index, difference) + 1);
            }
        }
    }

    /**
     * Initializes the speculator, the market analyzer and the market price history
     * from the bootstrap data.
     *
     * @param data message with the actual prices and amounts of energy of the bootstrap period
     */
    public void handleMessage(MarketBootstrapData data) {
        marketMWh = new double[broker.getUsageRecordLength()];
        marketPrice = new double[broker.getUsageRecordLength()];
        double totalUsage = 0;
        double totalValue = 0;

        /***************** Maria Histogram Initialization After Bootstrap *******************/
        //copies to call standard library sorting
        double [] marketPriceHistory =  Arrays.copyOf(data.getMarketPrice(), data.getMarketPrice().length);
        double [] marketAmountHistory =  Arrays.copyOf(data.getMwh(), data.getMwh().length);

        Arrays.sort(marketPriceHistory);
        Arrays.sort(marketAmountHistory);

        //initialize speculator and marketAnalyzer based on historical data
        speculator = new Speculator(Math.abs(marketPriceHistory[marketPriceHistory.length-1]),Math.abs(marketPriceHistory[marketPriceHistory.length-20]), marketAmountHistory[0]);
        marketAnalyzer = new MarketAnalyzer(Math.abs(marketPriceHistory[marketPriceHistory.length-1]),100.0);

        for (int i = 0; i < data.getMwh().length; i++) {
            totalUsage += data.getMwh()[i];
            totalValue += data.getMarketPrice()[i]* data.getMwh()[i];

            if (i < broker.getUsageRecordLength()) {
                // first pass, just copy the data
                marketMWh[i] = data.getMwh()[i];
                marketPrice[i] = data.getMarketPrice()[i];

            } else {
                // subsequent passes, accumulate average
                int pass = i / broker.getUsageRecordLength();
                int index = i % broker.getUsageRecordLength();
                marketMWh[index] = (marketMWh[index] * pass + data.getMwh()[i]) / (double) (pass + 1);
                marketPrice[index] = (marketPrice[index] * pass + data.getMarketPrice()[i]) / (double) (pass + 1);
            }
        }

        // Energy-weighted mean bootstrap price. A total usage of zero gives a value that is not a
        // number.
        meanMarketPrice = totalValue/ totalUsage;
    }

    /** Receives market position messages */
    public synchronized void handleMessage(MarketPosition posn) {
        this.broker.getBroker().addMarketPosition(posn, posn.getTimeslotIndex());

        // This overwrites the increments from updateBuyingPrice with the overall position balance.
        purchasedEnergy.put(posn.getTimeslotIndex(), posn.getOverallBalance());
}

    /** Receives market transaction messages */
    public synchronized void handleMessage(MarketTransaction tx) {
        //speculation handling; when the broker has enough information and speculation amount is enabled
        if (isSpeculating && timeslotRepo.currentSerialNumber() > 367) {

            if (tx.getTimeslotIndex() - tx.getPostedTimeslotIndex() == 23) { // clearing is during close-to-T
                // This needs a predicted usage stored by activate for this timeslot. Only the
                // amount above the prediction is speculated on.
                if (Math.abs(tx.getMWh()) > Math.abs(lastPredictedUsages.get(tx.getTimeslotIndex()))) {
                    double amount = Math.abs(tx.getMWh()) - Math.abs(lastPredictedUsages.get(tx.getTimeslotIndex()));
                    speculator.startSpeculation(tx.getTimeslotIndex(),amount,Math.abs(tx.getPrice()));
                    log.info("MariaSpeculation: started speculation with ");
                }
            }
        }

        if (isSpeculating && tx.getMWh() < 0) {
            if (speculator.hasOpenSpeculation(tx.getTimeslotIndex())) {
                speculator.updateSpeculation(tx.getTimeslotIndex(), Math.abs(tx.getMWh()), Math.abs(tx.getPrice()));
            }
        }

        // update money spent on this timeslot
        if (!spentMoney.containsKey(tx.getTimeslotIndex())) {
            spentMoney.put(tx.getTimeslotIndex(), 0.0);
        }
            // Money accumulates with the sign of the transaction price.
            spentMoney.put(tx.getTimeslotIndex(), spentMoney.get(tx.getTimeslotIndex())+(tx.getPrice() * Math.abs(tx.getMWh())));


        if (timeslotRepo.currentSerialNumber() - startGameIndex > probabilisticBiddingIndex) {// after the first round
            speculator.addSuccess(tx.getTimeslotIndex(), tx.getMWh(),tx.getPrice());//record the success of the last order
        }

    }

    /**
     * Maria stores the asks of timeslots she ordered for in the last round and keeps the first-round orderbooks
     * for the market analyzer.
     */
    public synchronized void handleMessage(Orderbook orderbook) {

        if (timeslotRepo.currentSerialNumber() - startGameIndex > probabilisticBiddingIndex) {// after the first round
           if(speculator.lastRoundOrders.get(orderbook.getTimeslotIndex()) != null) //ignore empty orders
                speculator.lastRoundAsks.put(orderbook.getTimeslotIndex(), orderbook.getAsks());
        }

        //store first-round orderbooks
        if ((orderbook.getTimeslotIndex() - timeslotRepo.currentSerialNumber() == 23)) {
            marketAnalyzer.addOrderbook(orderbook, orderbook.getTimeslotIndex());
            log.info("Maria: added orderbook");
        }
    }

    /** Receives a new WeatherForecast.
     *  This is a feature not used by Maria.
     */
    public synchronized void handleMessage(WeatherForecast forecast) {}

    /** Receives a new WeatherReport.
     *  This is a feature not used by Maria.
     */
    public synchronized void handleMessage(WeatherReport report) {}


    /**
     * Called at the start of each timeslot. Submits orders for the enabled timeslots,
     * logs Maria's wholesale statistics for the previous timeslot and updates the market statistics.
     */
    @Override
    public synchronized void activate(int timeslotIndex) {

        // An exception while ordering for one timeslot is logged and the other timeslots still
        // get their orders; any other exception is logged and ends this activation.
        try {


            double neededKWh = 0.0;
            log.debug("Current timeslot is " + timeslotRepo.currentSerialNumber());

            // The first activation fixes the game start; every "slots since start" check is
            // measured from it.
            if (startGameIndex < 0 ){
                startGameIndex = timeslotIndex;
            }

            for (Timeslot timeslot : timeslotRepo.enabledTimeslots()) {

                int index = timeslot.getSerialNumber();
                neededKWh = portfolioManager.collectUsage(index);


                lastPredictedUsages.put(index, neededKWh / 1000);


                boolean submittedOrder = false;
                try {
                    submittedOrder = submitOrder(neededKWh, timeslot.getSerialNumber());
                } catch (Exception e) {
                    log.error("Maria: no order for timeslot " + index, e);
                }

                if(!submittedOrder && speculator != null){ //no order was submitted for this timeslot
                    // Null marks that no order went out this round. handleMessage(Orderbook) skips
                    // such timeslots.
                    speculator.lastRoundOrders.put(index, null);
                }
            }




            double spent = spentMoney.get(timeslotIndex - 1)!= null? spentMoney.get(timeslotIndex - 1): 0.0;
            double balance =  broker.getBroker().findMarketPositionByTimeslot(timeslotIndex-1)!= null? broker.getBroker().findMarketPositionByTimeslot(timeslotIndex-1).getOverallBalance() : 0.0;
            double finalUsage = finalUsages.get(timeslotIndex -1)!= null?  finalUsages.get(timeslotIndex -1): 0.0;
            double balancingCost=  balancingCosts.get(timeslotIndex -1)!= null? balancingCosts.get(timeslotIndex - 1) : 0.0;
            double balancingAmount =  balancingAmounts.get(timeslotIndex -1)!= null? balancingAmounts.get(timeslotIndex - 1) : 0.0;
            double actualUsage = -portfolioManager.getActualUsage(timeslotIndex -1);
            double predictedBalancingCost = predictedBalancingCosts.containsKey(timeslotIndex-1) ? predictedBalancingCosts.get(timeslotIndex - 1) : 0.0;

            log.info("<MariaWholesaleStatistics timeslot =\"" + (timeslotIndex -1) + "\" moneySpent=\"" + spent + "\" finalUsage=\""+ finalUsage + "\" actualUsage=\"" + actualUsage + "\" balance=\""+ balance + "\" predictedBalancingCost=\""+ predictedBalancingCost + "\" balancingCost=\""+ balancingCost + "\" balancingAmount=\""+ balancingAmount + "\">");

            // Processes the first-round orderbook stored for the timeslot 23 ahead, then drops
            // analyzer data 24 slots old.
            marketAnalyzer.processMarketData(timeslotIndex+23);
            marketAnalyzer.cleanup(timeslotIndex);


            //the speculator should be updated every time a new auction is added - we need to know the minimum amount to consider in the case of my energy needed
            if(recentAuctions.containsKey(timeslotIndex -1) && recentAuctions.containsKey(timeslotIndex-24) && timeslotIndex - startGameIndex > dataCollectingIndex){
                speculator.addAmountsVector(recentAmounts.get(timeslotIndex-1));
                if(speculator.amountHistogram.numPoints > 30){
                    log.info("amounts:"+ speculator.amountHistogram.amounts.toString() + " probabilities:"+speculator.amountHistogram.cumulativeHistogram.toString());
                }
            }
        }catch(Exception e){
            log.error("Maria: activation failed in timeslot " + timeslotIndex, e);
        }
    }

    private boolean submitOrder(double neededKWh, int timeslot) {

        double neededMWh = neededKWh / 1000.0;
        log.info("neededMWH=" + neededMWh);
        Double balance = null;

        if (timeslot - timeslotRepo.currentSerialNumber() == 1) {
            finalUsages.put(timeslot, neededMWh);
        }

        MarketPosition posn = broker.getBroker().findMarketPositionByTimeslot(timeslot);
        if (posn != null) {
            // Subtracts the position already held, so neededMWh is what remains to trade. A
            // negative value means selling.
            neededMWh -= posn.getOverallBalance();
            balance = posn.getOverallBalance();
        }

        // Needs of minMWh or less are skipped, and false tells activate that no order was sent.
        if (Math.abs(neededMWh) <= minMWh) {
            log.info("no power required in timeslot " + timeslot);
            return false;
        }

        double averagePrice = computeAveragePrice();

        if (timeslot - timeslotRepo.currentSerialNumber() == 24 && recentAuctions.get(timeslot - 1) != null) {


            if (isSpeculating) {
                if(timeslotRepo.currentSerialNumber() - startGameIndex > 12){
                    // Adds a tenth of the average amount from the amount histogram.
                    double speculatingAmount = speculator.amountHistogram.averageAmount()/10.0;
                    neededMWh = neededMWh + speculatingAmount;

                    log.info("<MariaFirstRoundSpeculation amount=" + speculatingAmount + " >");
                }
            }

            log.info("<MariaFirstPricePrediction timeslot=\""+ timeslot + "\" firstPrice=\""+ recentAuctions.get(timeslot - 1).get(0) + "\">");
        }

        int difference = timeslot - timeslotRepo.currentSerialNumber();

        if (probabilisticBidding) {

            if (timeslotRepo.currentSerialNumber() - startGameIndex > probabilisticBiddingIndex && difference == 24) {// first order after the first round of probabilistic speculating

                //doMarketPricesOrders is set to true when the number of brokers is more than 6
                if (doMarketPricesOrders) {
                    submitAveragePriceOrder(timeslot, neededMWh, 18, Double.NaN);
                    return true;
                }

                //submit the first orders in first prices based on the market price of the current orderbook
                Timeslot slot = timeslotRepo.findBySerialNumber(timeslot);
                // A quarter of the need, at least 1 MWh. Example: 10 MWh gives 2.5, and 2 MWh
                // gives 1.
                double bid = Math.max(neededMWh / 4.0, 1.0);

                // Cost per MWh for this hour of day. Before any deficit balancing in this hour
                // both sums are zero, 0/0 is NaN, Math.min below passes the NaN on, and
                // submitAveragePriceOrder then sends a market order.
                double balancingCost = hourlyBalancingCost[slot.slotInDay()] /  hourlyBalancingAmount[slot.slotInDay()];
                // When the need is above the predicted first-round amount, need/2.5 is sent with a
                // limit and the rest as a market order. Example: 10 MWh gives 6 at market and 4
                // limited.
                if(neededMWh > marketAnalyzer.getAmountforTimeslot(slot)) {
                    bid = Math.max(neededMWh / 2.5, 1.0);

                    double myAmountPrice = Math.min(marketAnalyzer.getPriceForAmount(neededMWh - bid), balancingCost);

                    submitAveragePriceOrder(timeslot, neededMWh - bid, 18, Double.NaN);
                    submitAveragePriceOrder(timeslot, bid, 18, myAmountPrice);

                    log.info("MariaFirstPricesHalfAmount myAmountPrice: " + myAmountPrice);
                }else{
                    double fullAmountPrice = Math.min(marketAnalyzer.getPriceForTimeslot(slot)+ 1.0, balancingCost);
                    double myAmountPrice = Math.min(marketAnalyzer.getPriceForAmount(neededMWh - bid),fullAmountPrice);
                    // Here three orders total need + bid. Example: 8 MWh gives 6 at market plus
                    // two limited orders of 2, 10 MWh in all.
                    submitAveragePriceOrder(timeslot, neededMWh - bid, 18, Double.NaN);
                    submitAveragePriceOrder(timeslot, bid, 18, fullAmountPrice);
                    submitAveragePriceOrder(timeslot, bid, 18,myAmountPrice );

                    log.info("MariaFirstPrices fullAmountPrice: " + fullAmountPrice + " myAmountPrice: " + myAmountPrice);
                }

                return true;
            }

            if(timeslotRepo.currentSerialNumber() - startGameIndex > probabilisticBiddingIndex && balance != null ){

                //collect average clearing price depending on number of past cycles
                DoubleMatrix auctions = recentAuctions.get(timeslot).getRange(0, speculationCycles);
                double meanNonZeroPrice =  auctions.get(auctions.findIndices()).mean();
                double predictedBalancingCost = balancingCostRegression.predict(meanNonZeroPrice);

                if(!Double.isNaN(predictedBalancingCost)){
                    // The predicted cost is floored at 1.3 times the average price.
                    predictedBalancingCost = Math.max(predictedBalancingCost,1.3 * averagePrice); //giving some more info on which is the minimum value of balancing
                    double price = speculator.computeOptimalPrice(timeslot, neededMWh, averagePrice, predictedBalancingCost,balance,difference);

                    submitAveragePriceOrder(timeslot, neededMWh, 18,price);
                }else {
                    submitAveragePriceOrder(timeslot, neededMWh , 18,averagePrice);
                }

            }else{
                    //default method for submitting orders
                    if(neededMWh > 5.0) {
                        // Large needs blend toward 80 with weight 1/(difference + 1). Example:
                        // average 40 and difference 24 give 0.04·80 + 0.96·40 = 41.6, and
                        // difference 1 gives 60.
                        double balancingCost = 80.0;
                        double weight = 1.0/(difference+1);
                        averagePrice = weight*balancingCost + (1-weight) * averagePrice;
                    }
                    submitAveragePriceOrder(timeslot, neededMWh, 18,averagePrice);
            }
        }
        else {

            if (difference == 1  && recentAuctions.size() > 36 && neededMWh > 0) {

                /** collect average clearing price depending on number of past cycles */
                DoubleMatrix auctions = recentAuctions.get(timeslot).getRange(0, speculationCycles);
                double meanNonZeroPrice =  auctions.get(auctions.findIndices()).mean();
                double predictedBalancingCost = balancingCostRegression.predict(meanNonZeroPrice);
                if(!Double.isNaN(predictedBalancingCost)){
                    predictedBalancingCosts.put(timeslot,predictedBalancingCost);
                    averagePrice = predictedBalancingCost;

                    log.info("<MariaBalancingPricePrediction timeslot=\"" + timeslot + "\" balancingPrice=\"" + predictedBalancingCost + "\">");
                }
            }
            else if(difference < 23 && recentAuctions.size() > 36 && recentAuctions.containsKey(timeslot) && neededMWh > 0) {
                DoubleMatrix auctions = recentAuctions.get(timeslot).getRange(0, speculationCycles);
                double meanNonZeroPrice =  auctions.get(auctions.findIndices()).mean();
                double predictedBalancingCost = balancingCostRegression.predict(meanNonZeroPrice);
                if(!Double.isNaN(predictedBalancingCost)){
                    predictedBalancingCost = Math.max(predictedBalancingCost,1.3 * averagePrice); //giving some more info on which is the minimum value of balancing

                    // The weight grows as delivery nears. Example: difference 22 gives 1/23, and
                    // difference 2 gives 21/23.
                    double weight = (23.0 - (double) difference) / 23.0;

                    averagePrice = averagePrice * (1.0 - weight) + predictedBalancingCost * weight;
                    log.info("Maria: calculated weighted price, predicted balancing=" + predictedBalancingCost + " weight=" + weight + " result:" + averagePrice);
                }
            }

            submitAveragePriceOrder(timeslot, neededMWh, 18,averagePrice);
        }

        return true;
    }

    /**Submits a speculation sell order when surplus amount (due to speculationg buying + reverse balancing) is greater than zero */
    double submitNewSpeculationOrder(int timeslot, double surplus){
        // The sell amount is negative and capped at the amount left in the open speculation.
        if(speculator.speculations.containsKey(timeslot) && !speculator.speculations.get(timeslot).finished) {

            double amount = -Math.min(Math.abs(surplus), speculator.speculations.get(timeslot).amount);
            double price = speculator.speculations.get(timeslot).speculationPrice;
            Order order = new Order(broker.getBroker(), timeslot, amount, price);
            broker.sendMessage(order);
            return amount;
        }
        return 0.0;
    }



    double computeAveragePrice() {
        int currTimeslot = timeslotRepo.currentSerialNumber();

        // Until an average exists for the slot 24 back, the absolute bootstrap mean is used. After
        // that it is an unweighted mean over the last 24 slots that have one; the slot 24 back
        // guarantees at least one.
        if (!averagePrices.containsKey(currTimeslot - 24)) {
            return Math.abs(meanMarketPrice);
        }
        double averagePrice = 0.0;
        double slots = 0.0;
        for (int i = 1; i < 25; i++) {
            if (averagePrices.containsKey(currTimeslot - i)) {

                averagePrice += averagePrices.get(currTimeslot - i);

                slots += 1;
            }
        }

        return averagePrice / slots;
    }

    /**
     * Submits a new order in the wholesale market for the given amount.
     * A NaN limit price gives a market order; bids (positive amounts) get a negative limit price.
     * After the first round the order is recorded for the speculator.
     */
    private void submitAveragePriceOrder (int timeslot,double neededMWh, int numLateRounds, double limitPrice ){

        if (Math.abs(neededMWh) <= minMWh) {
            log.info("no power required in timeslot " + timeslot);
            return;
        }

        int diff = timeslot - timeslotRepo.currentSerialNumber();


        double bidSize = neededMWh ;
        if(neededMWh > 0) {
            // Bids carry negative prices. -abs(NaN) is still NaN, so a NaN limit still yields a
            // market order below. Asks keep the sign they were given.
            limitPrice = -Math.abs(limitPrice); //bids carry a negative limit price
        }

        Order order = null;

        if(Double.isNaN(limitPrice))
            order = new Order(broker.getBroker(), timeslot, bidSize, null);
        else {
            order = new Order(broker.getBroker(), timeslot, bidSize, limitPrice);
        }

        broker.sendMessage(order);


        if (timeslotRepo.currentSerialNumber() - startGameIndex > probabilisticBiddingIndex) {// after the first round of probabilistic speculating
            // Resets the speculator's record for this timeslot; addSuccess fills it when a
            // transaction arrives.
            speculator.lastRoundSuccesses.put(timeslot, 0.0);
            speculator.lastRoundPrices.put(timeslot, null);
            speculator.lastRoundOrders.put(timeslot, bidSize);
        }


    }


    /*******************    Background Market Analyzer Class *******************/

    /**
     * This class is used to keep trace of the first-round orderbooks and trades; they are used to predict the
     * first-round market price based on the current market prices and quantities.
     *
     */
    class MarketAnalyzer {

        HashMap<Integer, Orderbook> firstRoundOrderbooks;
        HashMap<Integer, ClearedTrade> firstRoundTrades;
        PriceHistogram firstRoundPrices;
        double[] firstAmountsHourly;
        double [] firstAmountsWeekly;
        double alpha = 0.3;// used to compute an exponential weighted moving average of the amounts
        double maxAmount;


        MarketAnalyzer(double somePrice, double maxAmount) {
            firstRoundOrderbooks = new HashMap<>();
            firstRoundTrades = new HashMap<>();
            firstRoundPrices = new PriceHistogram(somePrice, somePrice + 10.0, 0.5);
            this.maxAmount = maxAmount;
            firstAmountsHourly = new double[24];
            firstAmountsWeekly = new double[7 * 24];
        }

        public void cleanup(int timeslot) {
            firstRoundOrderbooks.remove(timeslot - 24);
            firstRoundTrades.remove(timeslot - 24);
        }

        public void addOrderbook(Orderbook orderbook, int timeslot) {
            firstRoundOrderbooks.put(timeslot, orderbook);
        }

        public void addTrade(ClearedTrade trade, Timeslot timeslot) {

            firstRoundTrades.put(timeslot.getSerialNumber(), trade);

            // With dayOfWeek from 1 to 7 this gives an index from 0 to 167.
            int weeklyIndex = ((timeslot.dayOfWeek() - 1) * 24) + timeslot.slotInDay();

            /** Updates hourly and weekly average amount using expononential weighted moving averages */
            if (firstAmountsHourly[timeslot.slotInDay()] == 0) {

                firstAmountsHourly[timeslot.slotInDay()] = trade.getExecutionMWh();
            } else {
                firstAmountsHourly[timeslot.slotInDay()] = (alpha * trade.getExecutionMWh()) + (1.0 - alpha) * (firstAmountsHourly[timeslot.slotInDay()]);
            }

            if (firstAmountsWeekly[weeklyIndex] == 0) {

                firstAmountsWeekly[weeklyIndex] = trade.getExecutionMWh();
            } else {
                firstAmountsWeekly[weeklyIndex] = (alpha * trade.getExecutionMWh()) + (1.0 - alpha) * (firstAmountsWeekly[weeklyIndex]);
            }

        }

        public void processMarketData(int timeslot) {
            if (!firstRoundOrderbooks.containsKey(timeslot)) {
                log.error("Maria: MarketAnalyzer asked for unexisting slot");
                return;
            }
            Orderbook book = firstRoundOrderbooks.get(timeslot);
            //add the orderbook's prices to the probability histogram



            double tradePrice = firstRoundTrades.containsKey(timeslot) ? firstRoundTrades.get(timeslot).getExecutionPrice() : (book.getAsks().last()).getLimitPrice();
            // Without a first-round trade the amount is zero and the two addPrice calls below add
            // nothing, because zero energy is ignored.
            double tradeAmount = firstRoundTrades.containsKey(timeslot)? firstRoundTrades.get(timeslot).getExecutionMWh() : 0.0;
            // A market-order lowest ask returns -1, and its absolute value 1 is used.
            double lowestPrice = Math.min(Math.abs(getLowestUnsatisfiedAsk(book)), tradePrice); //price corresponding to the highest amount
            //need to add double margin or price corresponding to average cleared price, here I'm adding a 0.5 margin buffer
            firstRoundPrices.addPrice(Math.abs(lowestPrice - 0.5), tradeAmount/2.0);
            firstRoundPrices.addPrice(lowestPrice/2.0, tradeAmount/2.0);

            double totalAmount = tradeAmount;


            // Asks are added until the running total exceeds maxAmount; the ask that crosses the
            // limit is still added.
            for (OrderbookOrder ask : book.getAsks()) {
                totalAmount += Math.abs(ask.getMWh());
                firstRoundPrices.addPrice(Math.abs(ask.getLimitPrice()), Math.abs(ask.getMWh()));
                if (totalAmount > maxAmount) {
                    break;
                }
            }
        }

        /** Returns the lowest ask price in the book */
        private double getLowestUnsatisfiedAsk(Orderbook book) {
            // Asks are sorted, so first() is the lowest. A null limit price marks a market order.
            Double lowestAsk = book.getAsks().first().getLimitPrice();
            if (lowestAsk == null) {
                log.error("Lowest ask is market price");
                return -1.0;
            }
            return lowestAsk;
        }

        /** Returns the predicted price for the amount needed in given timeslot */
        public double getPriceForTimeslot(Timeslot timeslot) {

            double amount = 0.0;
            int weeklyIndex = (timeslot.dayOfWeek() - 1) * 24 + timeslot.slotInDay();
            if (firstAmountsWeekly[weeklyIndex] == 0.0) {  //if I don't have a weekly data, use hourly data
                amount = firstAmountsHourly[timeslot.slotInDay()];
            } else {
                amount = firstAmountsWeekly[weeklyIndex];
            }
            log.info("Maria: predicted amount for timeslot" + timeslot.getSerialNumber() + " amount: " + amount);
            //matrix contains amounts divided by 100
            return firstRoundPrices.priceAtMargin(amount / 100.0);
        }

        public double getAmountforTimeslot(Timeslot timeslot) {

            double amount = 0.0;
            int weeklyIndex = (timeslot.dayOfWeek() - 1) * 24 + timeslot.slotInDay();
            if (firstAmountsWeekly[weeklyIndex] == 0.0) {
                amount = firstAmountsHourly[timeslot.slotInDay()];
            } else {
                amount = firstAmountsWeekly[weeklyIndex];
            }

            return amount;

        }

        /** Returns the predicted first-round price for the given amount */
        public double getPriceForAmount(double amount) {
            return firstRoundPrices.priceAtMargin(amount / 100.0);
        }
    }

    /** ****************      PredictSpeculator Class **************** */

    /**
     * This class keeps track of speculation statistics.
     * Speculation is tracked by 3 mean data structures:
     * PriceHistogram: mean of collecting price statistics caused by speculation
     * AmountHistogram: mean of collecting amount statistics caused by speculation
     * Speculation list: mean of storing current speculations.
     * Based on the past cycles' trades, a speculator might be buying or selling during shutdowns. It starts a new speculation
     * notifying the PriceHistogram and AmountHistogram of this event. Predicts then sell price for its speculation.
     *
     */
    class Speculator {
        final double STEP = 0.5;
        final int MIN_DIFF = 0;
        final int MAX_DIFF = 23;


        double speculationIncome = 0.0;
        PriceHistogram priceHistogram; // price histogram over the price of an mWH
        AmountHistogram amountHistogram; // hourly stats on amount
        // duplicated for each relevant difference - first never actually needed
        PriceHistogram[] pricesByTimeslot; // price stats by hour of day
        AmountHistogram[] amountsByTimeslot;
        PriceHistogram[] pricesByDifference; // hourly stats on timeslots about each 24-steps before maria' needs
        AmountHistogram[] amountsByDifference;

        // news on what happened in the last half-an-hour
        HashMap<Integer, Double> lastRoundSuccesses; //transactions successes
        HashMap<Integer, Double> lastRoundPrices; //contains current cycle prices
        HashMap<Integer, Double> lastRoundOrders; //contains amount of timeslot
        HashMap<Integer, Double> lastWorkingMargin; //previous coefficient for margin price
        HashMap<Integer, SortedSet<OrderbookOrder>> lastRoundAsks; //ask storage


        HashMap<Integer, Speculation> speculations; // hashmap for storing current speculations index by shutdown time

        double[] highestFirstPrices;

        /** Constructor for the speculator given the minimum and maximum energy price and the lowest amount */
        Speculator(double minPrice, double maxPrice,double firstAmount){
            speculationIncome = 0.0;
            priceHistogram = new PriceHistogram(minPrice,maxPrice,0.2);
            amountHistogram = new AmountHistogram(firstAmount);
            // could base initial histograms on sampleMatrix
            pricesByDifference = new PriceHistogram[24];
            amountsByDifference =  new AmountHistogram[24];
            pricesByTimeslot = new PriceHistogram[24];
            amountsByTimeslot = new AmountHistogram[24];

            for (int i = 0; i < 24; i++) {
                pricesByDifference[i] = new PriceHistogram(minPrice, maxPrice,0.2);
                amountsByDifference[i] = new AmountHistogram(firstAmount);
                pricesByTimeslot[i] = new PriceHistogram(minPrice, maxPrice,0.2);
                amountsByTimeslot[i] = new AmountHistogram(firstAmount);
            }

            lastRoundSuccesses = new HashMap<Integer, Double>();
            lastRoundPrices = new HashMap<Integer, Double>();
            lastRoundOrders = new HashMap<Integer, Double>();
            lastWorkingMargin= new HashMap<Integer, Double>();
            lastRoundAsks = new HashMap<Integer, SortedSet<OrderbookOrder>>();

            speculations = new HashMap<>();

           highestFirstPrices = new double[24];
        }

        /** Add a new price in the different histograms */
        void addPrice(double price, double mWh, int difference) {
            // Prices at difference 23 are kept out of the general histogram. pricesByDifference[i]
            // collects every price with difference at most i. pricesByTimeslot is indexed by
            // difference.
            if(difference < 23) { //hourly-discriminated
                priceHistogram.addPrice(price, mWh);
            }

            for (int i = difference; i < 24; i++) {
                pricesByDifference[i].addPrice(price, mWh);
            }
            pricesByTimeslot[difference].addPrice(price, mWh);
        }


        /** Add a new amount in the different histograms */
        void addAmountsVector(DoubleMatrix amountVector) {

            //Histogram used to keep track of how likely to buy MWh given a certain price
            amountHistogram.addAmount(amountVector.getRange(1, 24).sum()); //values of getRangehave to be in between difference and 24

            for (int i = 0; i < 24; i++) {
                if (amountVector.get(i) != 0)
                    amountsByTimeslot[i].addAmount(amountVector.get(i));

                double amount = amountVector.getRange(i, 24).sum();
                amountsByDifference[i].addAmount(amount);
            }
        }

        /** Add a new success for the transaction performed in the given timeslot */
        void addSuccess(int timeslot, double transactionAmount, double price) {
            if (lastRoundOrders.get(timeslot) != null) {
                // Share of the ordered amount that cleared. Example: 2 MWh cleared of 4 ordered
                // gives 0.5.
                double success = transactionAmount / lastRoundOrders.get(timeslot);
                lastRoundSuccesses.put(timeslot, success);
                lastRoundPrices.put(timeslot, Math.abs(price));
                log.info("Maria: added success price=" + price + ", success =" + success);
            } else {
                log.error("Maria: Transaction unmatched with market order");
            }
        }

        /** Start new speculation given the speculation timeslot the amount of speculated energy and the speculaed buying price */
        void startSpeculation(int timeslot, double amount, double buyingPrice) {
            boolean isBuying = amount > 0;
            double speculationPrice = computeSimpleSpeculatingPrice(amount, buyingPrice);
            Speculation newSpeculation = new Speculation(isBuying, amount, buyingPrice, speculationPrice);
            speculations.put(timeslot, newSpeculation);
        }

        /** Compute speculation price based on the passed of the transactions involved, price and amount ones */
        double computeSimpleSpeculatingPrice(double amount, double buyingPrice) {
            // Scans prices from the buying price up to the 90% margin in steps of 0.5. It returns
            // -1 when no price has positive expected profit.
            double maxPrice = priceHistogram.priceAtMargin(0.9);
            double bestPrice = buyingPrice;
            double bestProfit = 0.0;
            double amountProb = amountHistogram.getProbability(amount);
            for (double price = Math.abs(buyingPrice); price < maxPrice; price += STEP) {
                double priceProb = (1 - priceHistogram.getProbability(price));
                double profit = (price - buyingPrice) * priceProb * amountProb
                        + (-Math.abs(buyingPrice) * (1 - priceProb * amountProb));
                if (profit > bestProfit) {
                    bestPrice = price;
                    bestProfit = profit;
                }
            }
            if (bestProfit > 0) {
                return bestPrice;
            }
            return -1.0;
        }

        boolean hasOpenSpeculation(int timeslot) {
            return speculations.containsKey(timeslot) && !speculations.get(timeslot).finished;
        }

        /** Updates the speculation of the given timeslot with the sold amount and its income */
        void updateSpeculation(int timeslot, double amount, double finalPrice) {

            // Income counts only up to the remaining amount. The speculation is marked finished
            // only when the amount drops below zero; an exact sale to zero leaves it open.
            speculationIncome += (Math.abs(finalPrice) - speculations.get(timeslot).initialPrice)
                    * Math.min(Math.abs(amount), speculations.get(timeslot).amount) ;
            speculations.get(timeslot).amount -= Math.abs(amount);
            if(speculations.get(timeslot).amount < 0){
                speculations.get(timeslot).amount = 0;
                speculations.get(timeslot).finished = true;
            }

        }

        void calculateAverageAsk(int timeslot, double amount){

            double totalAmount = 0;
            double weightedPrice = 0;

            for(OrderbookOrder ask : lastRoundAsks.get(timeslot)){
                if(totalAmount > amount) {
                    break;
                }
                //in MWh comparison
                totalAmount += Math.abs(ask.getMWh());
                weightedPrice += Math.abs(ask.getLimitPrice() * ask.getMWh());
            }
        }

        /**
         * Compute new price given new amount is computed based on: amount of energy stored, lower whole-sell market price,
         * highest balancing cost and the difference of the timeslot under question.
         *
         * Some parameters are dynamic and are changed by last round success if needed
         */
        double computeOptimalPrice(int timeslot, double amount, double averagePrice, double predictedBalancingCost,double balance, int difference){

            // An empty histogram for this difference falls back to the average price.
            if(amountsByDifference[difference].numPoints == 0 || pricesByDifference[difference].energy == 0){
                log.error("Maria: price or amount histogram is empty");
                return averagePrice;
            }

            //subtract 1 bacause of histogrammetric constraints
            difference--;
            double bestPrice = 0.0;

            //imbalance caused by previous transaction
            boolean bigImbalance = (amount > 0 && amount > maxNegativeImbalance )|| (amount < 0 && Math.abs(amount) > maxPositiveImbalance);

            //Intuition: very particular last round case when predicted balancing cost is below sell price of a generator
            boolean lastUnsuccess = (lastRoundOrders.get(timeslot) != null && lastRoundSuccesses.get(timeslot) < 0.5);
            boolean lastMinute = difference < 6;

            if(bigImbalance && (lastUnsuccess|| lastMinute)) {
                if(amount > 0) {

                    double upperBound = Math.min(predictedBalancingCost ,pricesByDifference[difference].priceAtMargin(0.95));

                    //see averagePrice method
                    double lowerBound = pricesByDifference[difference].averagePrice();

                    // The upper bound's weight shrinks as delivery gets farther away. Example:
                    // difference 3 gives 1/4, and difference 0 gives 1/2.
                    double denominator = Math.max(difference + 1, 2);
                    bestPrice = (1.0 / denominator) * upperBound + (1.0 - (1.0 / denominator)) * lowerBound;

                    log.info("<MariaIncreasedFailedPrice timeslot=\"" + timeslot + " difference=\"" + difference + "\" upperBound=\"" + upperBound + "\" lowerBound=\"" + lowerBound + "\" denominator=\"" + denominator + "\" improvedPrice=\"" + bestPrice + "\">");
                }
                else{//selling energy

                    double upperBound = pricesByDifference[difference].averagePrice();

                    double lowerBound = pricesByDifference[difference].priceAtMargin(0.2);

                    double denominator = Math.max(difference + 1, 2.0);
                    bestPrice = (1.0 / denominator) * lowerBound + (1.0 - (1.0 / denominator)) * upperBound;

                    log.info("<MariaDecreasedFailedPrice timeslot=\"" + timeslot + " difference=\"" + difference + "\" upperBound=\"" + upperBound + "\" lowerBound=\"" + lowerBound + "\" denominator=\"" + denominator + "\" improvedPrice=\"" + bestPrice + "\">");


                }
            }
             else if(amount > 0) {
                 bestPrice = pricesByDifference[difference].averagePrice();
            }
            else{
                 double spent = spentMoney.containsKey(timeslot)? spentMoney.get(timeslot) : 0.0;
                 // Price paid so far per MWh of position, with the average price when nothing is
                 // held or spent.
                 double buyingPrice = ( balance != 0 && spentMoney.containsKey(timeslot))? Math.abs(spentMoney.get(timeslot)) / balance: averagePrice;
                bestPrice = Math.max(pricesByDifference[difference].averagePrice(),buyingPrice);
                 log.info("Maria:selling averagePrice:" + averagePrice + "buyingPrice" + buyingPrice);
            }

            log.info("Maria: computing optimal price, predictedBalancingCost:" + predictedBalancingCost + "result price:" + bestPrice + " difference: "+ difference + " average price: "+ pricesByDifference[difference].averagePrice() + "numPoints " + amountsByDifference[difference].numPoints);

            return bestPrice;
        }

    }

    /** Very basic speculation class; it stores speculation information when speculation gets started */
        class Speculation {

            boolean isBuying;
            boolean finished;
            double amount;
            double initialPrice;
            double speculationPrice;


            /**
             * amount is what remains of the speculation; updateSpeculation reduces it as energy is
             * sold.
             */
            Speculation(boolean isBuying, double amount, double initialPrice,double speculationPrice){
                this.isBuying = isBuying;
                this.amount =  amount;
                this.initialPrice = initialPrice;
                this.speculationPrice = speculationPrice;
                finished = false;
            }


        }

    /** This class handles the price histogram and the prediction of variables related to them */
        class PriceHistogram {
            double STEP = 0.2;
            DoubleMatrix prices;
            DoubleMatrix probabilities;
            DoubleMatrix cumulativeHistogram;
            double minPrice;
            double maxPrice;
            double energy = 0.0;
            int histLength = 0;

            /** Constructor for the given histogram boundaries */
            PriceHistogram(double minPrice, double maxPrice,double step) {

                STEP = step;
                // Bins cover the range plus two extra. Example: 10 to 12 with step 0.5 gives
                // ceil(4) + 2 = 6 bins, 10, 10.5, ... 12.5.
                histLength = (int) Math.ceil(((maxPrice - minPrice) / STEP)) + 2;
                prices = DoubleMatrix.zeros(histLength);
                probabilities = DoubleMatrix.zeros(histLength);

                // The first bin is snapped down to a multiple of the step, so bins of different
                // histograms with the same step line up.
                double firstPrice = ((int) Math.floor(minPrice / STEP)) * STEP;
                double price = firstPrice;

                for (int index = 0; index < histLength; index++) {
                    prices.put(index, price);
                    price += STEP;
                }

                this.minPrice = prices.get(0);
                this.maxPrice = prices.get(histLength - 1);

                log.info("Maria: price histogram created");
            }


            /** Adds a new price to the histogram */
            void addPrice(double price, double currEnergy) {
                if (currEnergy < 0) {
                    log.error("Add price to histogram: energy amount must be positive");
                    currEnergy = Math.abs(currEnergy);
                }

                if(currEnergy == 0) {
                    return;
                }

                // Existing probabilities are scaled by old/new total energy so that, with the new
                // share added below, the bins stay an energy-weighted distribution summing to 1.
                // Example: energy 10 plus 5 new scales old bins by 2/3 and the new bin gets 1/3.
                probabilities.muli((energy / (energy + currEnergy)));

                if (price < minPrice) {
                    // A price less than one step below the first bin goes into bin 0 with its
                    // energy share. The method returns here, so histLength and the bounds are left
                    // unchanged.
                    if (price > (prices.get(0, 0) - STEP)) { //it falls within the scope of a bin
                        probabilities.put(0, probabilities.get(0) + currEnergy / (energy + currEnergy));
                        energy += currEnergy;
                        cumulativeHistogram = probabilities.cumulativeSum();
                        return;
                    }
                    int numNewBins = (int) Math.floor((minPrice - price) / STEP);

                    DoubleMatrix newBins = DoubleMatrix.zeros(numNewBins);
                    prices = DoubleMatrix.concatVertically(newBins, prices);

                    double currPrice = minPrice - STEP;

                    for (int i = numNewBins - 1; i >= 0; i--) {
                        prices.put(i, currPrice);
                        currPrice -= STEP;
                    }
                    // New bins hold the new price's energy share in bin 0.
                    probabilities = DoubleMatrix.concatVertically(newBins, probabilities);
                    probabilities.put(0, currEnergy / (energy + currEnergy));

                } else if (price > maxPrice) {
                    int numNewBins = (int) Math.ceil((price - maxPrice) / STEP);

                    DoubleMatrix newBins = DoubleMatrix.zeros(numNewBins);
                    prices = DoubleMatrix.concatVertically(prices, newBins);

                    double currPrice = maxPrice + STEP;

                    for (int i = histLength; i < prices.length; i++) {
                        prices.put(i, currPrice);
                        currPrice += STEP;
                    }
                    probabilities = DoubleMatrix.concatVertically(probabilities, newBins);
                    probabilities.put(probabilities.length - 1, currEnergy / (energy + currEnergy));
                } else {
                    // Rounding up puts a price that falls between bins into the bin above; a price
                    // exactly on a bin stays there. Example: minPrice 10, step 0.5 and price 10.2
                    // give ceil(0.4) = 1, the 10.5 bin.
                    int binNum = (int) Math.ceil((price - minPrice) / STEP);
                    probabilities.put(binNum, probabilities.get(binNum) + (currEnergy / (energy + currEnergy)));
                }

                histLength = prices.length;
                energy += currEnergy;
                cumulativeHistogram = probabilities.cumulativeSum();
                minPrice = prices.get(0);
                maxPrice = prices.get(histLength - 1);
            }


            /** Returns the price at the given cumulative probability */
            double priceAtMargin(double margin) {

                 try {
                    // Arrays.binarySearch gives the bin index when the margin is found exactly,
                    // otherwise -(insertion point)-1, whose absolute value is one past the
                    // insertion point. Example: cumulative [0.2, 0.5, 1.0] and margin 0.3 give -2,
                    // so bin 2 is read. Indices beyond the end are clamped to the last bin. Before
                    // any price is added cumulativeHistogram is null, the call throws, and -1 is
                    // returned.
                    int index = Arrays.binarySearch(cumulativeHistogram.toArray(), margin);
                    if (Math.abs(index) >= prices.length) {
                        index = prices.length - 1;
                    }
                    return prices.get(Math.abs(index));
                } catch(Exception e){
                     log.error("Something's wrong in PriceAtMargin");
                     return -1.0;
                }
            }

            /** Returns probability of price given current histogram */
            double getProbability(double price) {

                // Cumulative probability: 0 below the histogram and 1 above it. The same
                // binarySearch offset applies as in priceAtMargin.
                if (price < minPrice) {
                    return 0.0;
                }

                if (price > maxPrice) {
                    return 1.0;
                }
                try {
                    int index = Arrays.binarySearch(prices.toArray(), price);
                    if (Math.abs(index) >= prices.length) {
                        index = prices.length - 1;
                    }
                    return cumulativeHistogram.get(Math.abs(index));
                }catch(Exception e){
                    log.error("Something's wrong in getProbability at priceHistogram");
                    return -1.0;
                }

            }

            double averagePrice(){

                // With probabilities summing to 1 this is the energy-weighted mean price; it is
                // zero before any data.
                return prices.dot(probabilities);
            }
        }

    /** This class handles the amount histogram based on MWh quantities and the prediction of variables related to them */
        class AmountHistogram {
            final double STEP = 1.0; // 1 MWh
            DoubleMatrix amounts;
            DoubleMatrix probabilities;
            DoubleMatrix cumulativeHistogram;
            double minAmount;
            double maxAmount;
            double numPoints = 0.0;
            int histLength = 0;

            /** Constructor for the given first amount */
            AmountHistogram(double firstAmount) {

                // Eleven 1 MWh bins around the first amount. Example: 3 gives -2 to 8.
                histLength = 11;

                amounts = DoubleMatrix.zeros(histLength);
                probabilities = DoubleMatrix.zeros(histLength);

                double currAmount = firstAmount - 5.0;

                for (int index = 0; index < histLength; index++) {
                    amounts.put(index, currAmount);
                    currAmount += STEP;
                }
                minAmount = amounts.get(0);
                maxAmount = amounts.get(histLength - 1);

                log.info("Maria: amount histogram created");
            }

            /** Add given amount to the histogram; other data structures in the histogram are updated as well */
            public void addAmount(double amount) {
                // Same scheme as PriceHistogram, but each amount counts once instead of by energy.
                probabilities.muli((numPoints / (numPoints + 1)));

                if (amount < minAmount) {
                    if (amount > (amounts.get(0, 0) - STEP)) { //it falls within the scope of a bin
                        probabilities.put(0, probabilities.get(0) + 1.0 / (numPoints + 1.0));
                        numPoints += 1;
                        cumulativeHistogram = reverseCumulative(probabilities);
                        return;
                    }
                    int numNewBins = (int) Math.floor((minAmount - amount) / STEP);

                    DoubleMatrix newBins = DoubleMatrix.zeros(numNewBins);
                    amounts = DoubleMatrix.concatVertically(newBins, amounts);

                    double curramount = minAmount - STEP;

                    for (int i = numNewBins - 1; i >= 0; i--) {
                        amounts.put(i, curramount);
                        curramount -= STEP;
                    }
                    probabilities = DoubleMatrix.concatVertically(newBins, probabilities);
                    probabilities.put(0, 1.0 / (numPoints + 1.0));

                } else if (amount > maxAmount) {
                    int numNewBins = (int) Math.ceil((amount - maxAmount) / STEP);

                    DoubleMatrix newBins = DoubleMatrix.zeros(numNewBins);
                    amounts = DoubleMatrix.concatVertically(amounts, newBins);

                    double curramount = maxAmount + STEP;

                    for (int i = histLength; i < amounts.length; i++) {
                        amounts.put(i, curramount);
                        curramount += STEP;
                    }
                    probabilities = DoubleMatrix.concatVertically(probabilities, newBins);
                    probabilities.put(probabilities.length - 1, 1.0 / (numPoints + 1.0));
                } else {
                    int binNum = (int) Math.ceil((amount - minAmount) / STEP);
                    probabilities.put(binNum, probabilities.get(binNum) + (1.0 / (numPoints + 1.0)));
                }

                histLength = amounts.length;
                numPoints += 1;
                // Reverse cumulative: entry i is the probability of an amount at bin i or above.
                // Example: [0.2, 0.3, 0.5] gives [1, 0.8, 0.5].
                cumulativeHistogram = reverseCumulative(probabilities);
                minAmount = amounts.get(0);
                maxAmount = amounts.get(histLength - 1);
            }

            /** Return histogram probability of given amount*/
            double getProbability(double amount) {

                // Below the range every amount is at least as large, so the result is 1; above the
                // range it is 0.
                if(amount < minAmount)
                    return 1.0;

                if(amount> maxAmount) {
                    return 0.0;
                }

                int index = 0;
                try {
                    index = Arrays.binarySearch(amounts.toArray(), amount);

                    if (Math.abs(index) >= amounts.length) {
                        index = amounts.length - 1;
                    }
                    return cumulativeHistogram.get(Math.abs(index));
                } catch(Exception e){
                    log.error("Something's wrong in getProbability at amountHistogram");
                    return -1.0;
                }

            }

            double averageAmount(){
                return amounts.dot(probabilities);
            }

            /** Return the reverse cumulative from the given probability histogram */
            DoubleMatrix reverseCumulative(DoubleMatrix probabilities) {
                DoubleMatrix reverseCum = DoubleMatrix.zeros(probabilities.length);

                double currProb = 1.0;

                for (int i = 0; i < reverseCum.length; i++) {
                    reverseCum.put(i, currProb);
                    currProb -= probabilities.get(i);
                }

                return reverseCum;
            }

        }

    // ---------------- market statistics (MarketStatistics) -------------

    /** The average cleared price of the last day, or of the bootstrap period before that */
    @Override
    public double getAveragePrice() {
        return computeAveragePrice();
    }

    /** Variance of the cleared prices of the current timeslot in the last 24 cycles */
    @Override
    public double getPriceVariance() {
        return StatUtils.variance(lastDay.stream().mapToDouble(Double::doubleValue).toArray());
    }

    /** MWh the market traded in a week of the bootstrap period (the sum of the demand profile) */
    @Override
    public double getTotalDemand() {
        return StatUtils.sum(marketMWh);
    }

    /** Entry hour (modulo the week) of the demand profile */
    @Override
    public double getDemandAt(int hour) {
        return marketMWh[hour % marketMWh.length];
    }

    /** MWh the market traded in each hour of a week of the bootstrap period (mean of its weeks), from its first timeslot */
    @Override
    public ArrayRealVector getDemandProfile() {
        return new ArrayRealVector(marketMWh);
    }
}
