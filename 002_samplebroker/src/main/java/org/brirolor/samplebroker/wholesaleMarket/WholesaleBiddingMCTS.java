/*
 * Turns each wholesale energy order request into orders chosen by a Monte Carlo tree search.
 * submitOrder converts the need to MWh net of the position already held, and loads the time,
 * remaining auction chances, balancing price and 24 hour-ahead predicted clearing prices into the
 * shared Observer. It then asks MCTS for a best move, which decides whether to skip, to buy at a
 * price from the prediction, or to sell at a balancing-based price. On the last auction a positive
 * need is bought at market instead. The search tables are set up on the first request, and action
 * only records the current slot.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.Broker;
import org.brirolor.common.Competition;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.CustomerPrediction;
import org.brirolor.samplebroker.wholesaleMarket.MCTS.Action;
import org.brirolor.samplebroker.wholesaleMarket.MCTS.MCTS;
import org.brirolor.samplebroker.wholesaleMarket.MCTS.Observer;
import org.brirolor.samplebroker.wholesaleMarket.MCTS.TreeNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WholesaleBiddingMCTS extends AbstractWholeSaleBiddingStrategy {

    public MCTS mcts;
    /**
     * A need at or below this many MWh in magnitude sends no order, and a per-bid amount this
     * small falls back to the whole need.
     */
    private double serverMinMWh = 0.01;
    private double minLimitMWH = 2.0;

    /**
     * Slot treated as the start of day 0 when deriving the day and hour passed to the observer.
     */
    private int startTimeSlot = 360;
    private int wholesaleCurrentTimeslot = 360;
    public boolean firstTimeFlags = true;

    @Autowired
    public Observer observer;
    @Autowired
    private BrokerContext broker;
    @Autowired
    private CustomerPrediction customerPrediction;

    private static Logger debugLog = LogManager.getLogger("debugLogger");


    public WholesaleBiddingMCTS(){

        mcts = new MCTS();

    }

    @Override
    public String version(){

        return "Wholesale Bidding Strategy MCTS";
    }

    @Override
    public void action(int currentTimeslot, int weekDay, int dayHour) {

        wholesaleCurrentTimeslot = currentTimeslot;

    }

    @Override
    public void submitOrder(double neededKWh, Timeslot t, int currentTimeslotIndex, List<Timeslot> enabledTimeslots) {
        try {


            int timeslot = t.getSerialNumber();
            int current = timeslotRepo.currentSerialNumber();
            // Auctions left before the slot closes: slot 400 at current 380 with 1 slot
            // deactivated ahead gives 19. The value is clamped to 0 to 23 below.
            int remainingTries = timeslot - current - Competition.currentCompetition().getDeactivateTimeslotsAhead();
            // Current slot 410 is 50 slots past the start, which gives day 2, hour 2.
            int days = (int) (current - startTimeSlot)/24;
            int hour = (int) (current - startTimeSlot)%24;
            int weekday = t.dayOfWeek();
            double neededMWh = neededKWh/1000;


           if (firstTimeFlags) {
                // initializing the transisition and reward matrix
                mcts.setup();
                // The flag ensures mcts.setup runs only once, on the first order request rather
                // than in the constructor.
                firstTimeFlags = false;
            }

            if (remainingTries >= 24) {
                System.out.println("remainingTries >= 24 i.e." + remainingTries + " : setting to 23");
                remainingTries = 23;
            } else if (remainingTries < 0) {
                System.out.println("remainingTries < 0 i.e." + remainingTries + " : setting to 0");
                remainingTries = 0;

            }


            observer.setTime(days, hour, remainingTries, current);

            // subtract what is already held for this timeslot


            MarketPosition posn = broker.getBroker().findMarketPositionByTimeslot(timeslot);
            if (null != posn) {
                // Positive values mean energy to buy. A 5 MWh need with a 3 MWh balance leaves 2,
                // and holding more than needed makes the value negative.
                neededMWh -= posn.getOverallBalance();
            }

            observer.neededEneryPerBroker = neededMWh;
            // Both observer fields start from the same net need before each search.
            observer.initialNeededEneryMCTSBroker = neededMWh;



            if (Math.abs(neededMWh) <= serverMinMWh) {
                return;
            }


            int bday = days - 1;

            // no balancing price history is used, so the default price applies
            BalancingPrice balancingPriceObj = null;

            Double balancingPrice = 700.0;
            if (balancingPriceObj == null) {
                balancingPrice = 700.0;

            } else {

                MarketLimitPrice blcPrice = balancingPriceObj.getBalancingPriceFromHistory();
                if (blcPrice == null) {
                    balancingPrice = 90.0;
                }else{

                    balancingPrice = Math.abs((blcPrice.meanprice + blcPrice.maxprice) / 2);
                    if(balancingPrice <= 0){

                        balancingPrice = 90.0;
                    }
                }
            }


            observer.balacingPrice = Math.abs(balancingPrice);
            double predictedPrices[] = pricepredictor.marketManager.getMarketClearingPricePredictionHA();

            // The predicted prices, indexed by hours ahead, are copied into the observer for the
            // search to use.
            for(int haid=0; haid <=23;haid++){

                observer.arrClearingPrices[haid] = predictedPrices[haid];
            }

            // The action list and threshold counter are reset so that no state from the previous
            // order's search carries over.
            mcts.actions.clear();

            mcts.thresholdcount =0;
            TreeNode bestMove = mcts.getBestMCTSMove(observer);

            double numberofbids = 1;
            double unitPriceIncrement = 1;
            double limitPrice = 0.0;

            // A dynamic-state move gives the price as minMult*(1+maxMult). Otherwise it is the
            // predicted price for the observer's hourAhead plus minMult standard deviations; for
            // example, 40 + 0.5*10 = 45.
            if(bestMove.dynamicState){
                limitPrice = bestMove.minMult + ((bestMove.minMult)*(bestMove.maxMult));
            }else {
                double pcp = predictedPrices[observer.hourAhead];
                limitPrice = pcp + (bestMove.minMult * observer.STDDEV);
            }

            double priceRange = 0.0;
            double minMWh = 1;

            minMWh = neededMWh / numberofbids;
            if (Math.abs(minMWh) <= serverMinMWh) {
                minMWh = neededMWh;
                numberofbids = 1;
            }

            // With one bid and a zero price range the increment is 0, so each loop below sends
            // exactly one order at the computed price.
            unitPriceIncrement = priceRange / numberofbids;


            // On the final auction a positive need is bought with a null limit price, which is a
            // market order. A surplus is not sold here, and the search's move is ignored.
            if (observer.hourAhead == 0) {

                // last chance: buy with a market order
                if (neededMWh > 0) {

                    Broker b = broker.getBroker();
                    Order order = new Order(b, timeslot, neededMWh, null);
                    broker.sendMessage(order);
                }

                return;
            }

            if (!bestMove.nobid) {

                if (bestMove.actionType == Action.ACTION_TYPE.BUY) {

                    if (neededMWh > 0) {

                        // The total bought is the need times volPercentage; 2 MWh at 1.2 gives 0.4
                        // surplus, 2.4 MWh in all.
                        double surplus = Math.abs(neededMWh) * (bestMove.volPercentage - 1);

                        double totalE = surplus + Math.abs(neededMWh);

                        minMWh = totalE / numberofbids;

                        // Buy orders carry a negative limit price, so a positive value is flipped.
                        if (limitPrice > 0) {
                            limitPrice = -1 * limitPrice;
                            unitPriceIncrement = -1 * unitPriceIncrement;
                        }

                        Broker b = broker.getBroker();

                        for (int i = 1; i <= numberofbids; i++) {

                            Order order = new Order(b, timeslot, minMWh, limitPrice);
                            broker.sendMessage(order);
                            limitPrice += unitPriceIncrement;
                        }
                    }
                } else {

                    // Any non-BUY move takes this path and sells at least the surplus held; a need
                    // of -3 with volPercentage 1.5 gives 1.5, raised to 3.
                    double surplus = 0 - neededMWh;
                    minMWh = Math.abs(neededMWh) * (bestMove.volPercentage - 1);

                    if (minMWh < surplus)
                        minMWh = surplus;

                    //getBalancing price

                    double bprice = Math.abs(observer.marketManager.getBalancingPrice(minMWh));

                    // The moving-average balancing-price error raises the asking price either way:
                    // an error of 4 adds 2, and an error of -4 adds 8.
                    double bpriceerr = observer.marketManager.getMvnAvgBALErr();
                    if (bpriceerr > 0) {

                        bprice = bprice + (bpriceerr / 2);
                    } else {

                        bprice = bprice - (2 * bpriceerr);
                    }

                    minMWh = minMWh / numberofbids;

                    // Sell orders use a negative quantity and a positive price.
                    if (minMWh > 0) {
                        minMWh = -1 * minMWh;
                    }

                    if (bprice < 0) {

                        bprice = -1 * bprice;
                    }

                    if (unitPriceIncrement < 0) {
                        unitPriceIncrement = -1 * unitPriceIncrement;
                    }

                    Broker b = broker.getBroker();

                    for (int i = 1; i <= numberofbids; i++) {
                        Order order = new Order(b, timeslot, minMWh, bprice);
                        broker.sendMessage(order);
                        bprice += unitPriceIncrement;
                    }
                }


            }



        }catch (Exception ex){

            // Any failure ends this request after logging. Orders already sent are not withdrawn.
            System.out.println("Error in first try catch of sumit order");
            ex.printStackTrace();
        }
    }


}
