/*
 * Turns an energy need for a future timeslot into a ladder of small, equal-sized wholesale orders.
 * action records the current timeslot on each step and keeps a weekday × hour × remaining-tries
 * table of scaling factors, built from the cheapest predicted auctions of the current day via
 * getMinTimeslots. submitOrder reads the timeslot last stored by action, so action should run
 * first in each timeslot. submitOrder nets the need against the market position and scales it by
 * the table. It then picks a start price, either from the predicted clearing price or a fixed ±30,
 * and caps the ladder span with a balancing price of at most 90. Finally it sends at most 99
 * orders, each priced one step further from zero than the last. computeLimitPrice separately
 * derives mean, min and max limit prices from a prediction or from clearing-price history.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.Broker;
import org.brirolor.common.Competition;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.CustomerPrediction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service, so the table and timeslot fields below keep their values between
 * calls to action and submitOrder.
 */
@Service
public class WholesaleBiddingStrategyV6 extends AbstractWholeSaleBiddingStrategy {

    //---------------------------------
    // Object fields
    //---------------------------------
    private double serverMinMWh = 0.01;
    private double minLimitMWH = 2.0;
    /**
     * First simulation timeslot; day and hour offsets count from it, e.g. timeslot 400 gives day
     * (400-360)/24 = 1 and hour 40 % 24 = 16.
     */
    private int startTimeSlot = 360;
    /**
     * Timeslot last passed to action; setSteadyConsumption and submitOrder take the current day
     * and hour from it rather than from their arguments.
     */
    private int wholesaleCurrentTimeslot = 360;
    /**
     * Factors indexed by weekday, hour and remaining tries; setSteadyConsumption writes 1 for
     * cheap auction indices and 0.5 otherwise, and weekday 7 is never filled by
     * iniSteadyConsumption, so it stays 0.
     */
    private double [][][]steadyConsumptions = new double[8][24][24];
    /**
     * Scratch factor shared across loop iterations of setSteadyConsumption; its value carries over
     * from one index, and one call, to the next.
     */
    private double steadySoomthing = 0.8;

    //---------------------------------
    // Autowired Objects
    //---------------------------------
    @Autowired
    private BrokerContext broker; // broker watches for incoming messages.

    @Autowired
    private CustomerPrediction customerPrediction;

    //---------------------------------
    private static Logger debugLog = LogManager.getLogger("debugLogger");;


    //---------------------------------
    // Constructor
    //---------------------------------
    public WholesaleBiddingStrategyV6(){
        super();
    }

    //---------------------------------
    // Method Overriding
    //---------------------------------
    @Override
    public String version() { return "Wholesale Bidding Strategy v6"; }

    /**
     * Reads one factor from steadyConsumptions. When an index fails the checks, it prints a
     * message and returns 0. In submitOrder that zeroes the scaled need, which then falls under
     * serverMinMWh, so no order is sent.
     */
    public double get(int weekDay /*< [0-6] */,int dayHour /*< [0-23] */,int remainingtries /*< [0-23] */)
    {
       if( weekDay>= 0 && dayHour >=0 && remainingtries >=0  && remainingtries <=23   )
       {
            return steadyConsumptions[weekDay][dayHour][remainingtries];
       }else{
           System.out.println("Array Index out of bound error handled in wholesale bidding, weekdays" +weekDay +" hours "+ dayHour+ " remaining tries "+ remainingtries);
           return 0;
       }
    } 
    /**
     * Returns the auction indices (0-23) of one hour's prediction row whose price lies between the
     * row minimum and a limit one fifth of the way from the minimum to the average of the positive
     * prices.
     */
    public ArrayList<Integer> getMinTimeslots(PredictedClearingPrice pcp,int DayHour)
    {
        ArrayList<Integer> timeslots = new ArrayList<Integer>();
        int NumberofAuction = 24;
        int minTimeslots = -1;
        // Starts at Integer.MAX_VALUE so the first price becomes the minimum; zero and negative
        // prices can still set it, unlike the average.
        double minPrice = Integer.MAX_VALUE;
        double avgPrice = 0.0;
        double avgCount = 0.0;
        for(int i=0;i<NumberofAuction;i++)
        {
            if( pcp != null)
            {
                if(pcp.predictedClearingPricePerAuction[DayHour][i] < minPrice)
                {
                    minPrice = pcp.predictedClearingPricePerAuction[DayHour][i];
                }
                // Only positive prices enter the average, so zero entries in the row do not pull
                // it down.
                if( pcp.predictedClearingPricePerAuction[DayHour][i] >0.0)
                {
                    avgCount = avgCount +1;
                    avgPrice = avgPrice + pcp.predictedClearingPricePerAuction[DayHour][i];
                }
            }
            else
            {
                    // Without a prediction the fixed defaults leave avgCount at 0, so the average
                    // becomes 50/1 = 50 and the limit 10 + (50-10)/5 = 18.
                    minPrice = 10; 
                    avgPrice = 50;
            }
        }

        // Guards the division; when no price was positive, the average is 0/1 = 0 and the limit is
        // computed from the minimum alone.
        if(avgCount ==0)
        {
            avgCount = 1;
        }
        avgPrice = avgPrice / avgCount;
        // Example: min 20 and average 45 give a limit of 20 + 25/5 = 25, so every auction priced
        // from 20 to 25 is kept, including ties at the minimum.
        double limitprice = (avgPrice -minPrice)/5;
        limitprice = limitprice + minPrice;
        for(int i=0;i<NumberofAuction;i++)
        {
           
            if( pcp != null )
            {
                if(minPrice <= pcp.predictedClearingPricePerAuction[DayHour][i]
                    && limitprice >= pcp.predictedClearingPricePerAuction[DayHour][i])
                {
                    timeslots.add(i);
                }
            }
            else
            {
                    // These five indices are appended on each of the 24 passes, so the list
                    // repeats them; the membership test in setSteadyConsumption is unaffected by
                    // the repeats.
                    timeslots.add(23);
                    timeslots.add(22);
                    timeslots.add(21);
                    timeslots.add(4);
                    timeslots.add(2); 
            }   
        }
        return timeslots;
    }
    /**
     * Rebuilds the 24 remaining-tries factors for one weekday and hour. It uses the prediction for
     * the current day, not for the given weekday, marking cheap auction indices with 1 and the
     * rest with 0.5.
     */
    public void setSteadyConsumption(int weekDay,int dayHour)
    {
        int currenttimeslotindex = wholesaleCurrentTimeslot;//get the current timeslot index, and it is in simulation timeslot
        // Day index of the current timeslot, e.g. timeslot 410 gives (410-360)/24 = 2; it selects
        // the prediction passed to getMinTimeslots.
        int day = (currenttimeslotindex - startTimeSlot)/24;
        PredictedClearingPrice predictedClearingPrice = marketClearingPricePrediction.get(day);
        ArrayList<Integer> minTimeslot = new ArrayList<Integer>();
        minTimeslot = getMinTimeslots(predictedClearingPrice,dayHour);
        for(int k =0; k<24;k++)
        {
            // Sets 1 and stops at a match; otherwise the last comparison leaves 0.5. With an empty
            // list the loop body never runs, and the factor from the previous k is stored again.
            for(int minSlot: minTimeslot){
                if( minSlot == k ){
                    steadySoomthing = 1;
                    break;
                }
                else{
                    steadySoomthing = 0.5;
                }
            }
            // Index 0 is forced to 1 whatever the prediction says, so an order with no tries left
            // is never scaled down by the table.
            if(k== 0){
                steadySoomthing = 1;
            }
            // Example: cheap indices [3, 7] give a row of 1 at indices 0, 3 and 7 and 0.5 at the
            // other 21.
            steadyConsumptions[weekDay][dayHour][k] = steadySoomthing;

        }//for all timeslots
        
    }//setSteadyConsumption
    /**
     * Fills weekdays 0 to 6 for all 24 hours; every call reads the same current-day prediction, so
     * rows differ only by hour.
     */
    public void iniSteadyConsumption()
    {
        for(int i = 0 ; i < 7; i ++)
        {
            for(int j = 0; j < 24; j ++)
            {
                setSteadyConsumption(i,j);
            }//for hour
        }//for weekdays
    }
    
    /**
     * Called each timeslot with the simulation timeslot and its weekday and hour; it keeps the
     * factor table in step with the latest predictions.
     */
    @Override
    public void action(int currentTimeslot, int weekDay, int dayHour){
        // Stored before anything else so setSteadyConsumption, here and in later submitOrder
        // calls, computes its day from this timeslot.
        wholesaleCurrentTimeslot = currentTimeslot;
        // At the start timeslot the whole table is built; later timeslots refresh only the row for
        // the given weekday and hour; when startTimeSlot is 0 nothing is updated.
        if (startTimeSlot==currentTimeslot){ //first day only
            iniSteadyConsumption();
        }//if startTimeSlot
        else if (startTimeSlot == 0){}

        else {
            setSteadyConsumption(weekDay,dayHour);
        }//else
    }
    
    

    /**
     * Generate and submit a market order order The basic steps are 1) are we
     * over/under-subscribed 2) in what direction? 3) pick a price limit;
     * anything in the timeslot is adequate 4) calculate amount Weather order
     * parts go through or not depend on price.
     */
    @Override
    public void submitOrder(double neededKWh, Timeslot t)
    {
        // Target timeslot serial number; it is used for the market position lookup, the tries
        // count and every order sent below.
        int timeslot = t.getSerialNumber();
        int current  = wholesaleCurrentTimeslot;
        // Auctions left before the target closes, clamped to 0..23 to index the 24-wide tables;
        // e.g. target 400, current 380 and deactivation 1 give 19.
        int remainingTries = timeslot - current - Competition.currentCompetition().getDeactivateTimeslotsAhead();
        System.out.println("Remaining Tries " + remainingTries);
        if (remainingTries < 0) {
            remainingTries = 0;
        }
        if(remainingTries >23)
        {
            remainingTries =23;
        }
        double tempLimitPrice = 0.0;
        // startTimeSlot is the first simulation timeslot
        int days = (current - startTimeSlot)/24;
        // hour is the hour of the current timeslot, while weekDay below comes from the target
        // timeslot; both index the factor table and hour also indexes the prediction row.
        int hour = (current - startTimeSlot)%24;
        double neededMWh = neededKWh / 1000;
        // Starting size of each order; it grows by 0.1 until fewer than 100 orders cover the need,
        // and its sign is set later from the price side.
        double minMWh = 0.011;        
        int weekDay = 0;
        
        weekDay = t.dayOfWeek();
        
        // Without a market position the need is neither netted against the balance nor scaled by
        // the table factor.
        MarketPosition posn = broker.getBroker().findMarketPositionByTimeslot(
                timeslot);
        if (posn != null) {
            // this will be zero in simulation when no orders have yet cleared
            neededMWh -= posn.getOverallBalance();
            // Example: need 4 MWh, overall balance 1 MWh and factor 0.5 give (4 - 1) × 0.5 = 1.5
            // MWh to trade.
            neededMWh *= get(weekDay,hour,remainingTries);//set the power profile for this time slot
            debugLog.info("After updating market position " + posn.getOverallBalance() + "needed energy is " + neededMWh);
        }
        if (Math.abs(neededMWh) <= serverMinMWh)
        { // Needs to be bigger than 0.01 so that orderMWh would be >= 0.01
            debugLog.info("no power required in timeslot " + timeslot);
            return;
        } 
        PredictedClearingPrice marketlimitprice = null;
        // where clearance prices are predicted
        marketlimitprice= marketClearingPricePrediction.get(days);
        // The balancing price bounds the ladder span. It is 90 when there is no history, otherwise
        // the absolute mean capped at 90, so it always lies between 0 and 90.
        BalancingPrice balancingPriceObj = balancingPriceHistory.get(days);
        Double balancingPrice;
        if(balancingPriceObj == null)
        {
            balancingPrice = 90.0;
        }else
        {
            MarketLimitPrice avgBlcPrice = balancingPriceObj.getBalancingPriceFromHistory();
            if(avgBlcPrice == null)
            {
                balancingPrice = 90.0;
            }
            else
            {
                balancingPrice = avgBlcPrice.meanprice;
                
                balancingPrice = Math.abs(balancingPrice);
            }
            if(balancingPrice > 90)
            {
                balancingPrice =90.0;
            }
            
        }
        
            Double limitPrice;

            double priceRange;
            double unitPrice;
            // Without a prediction the ladder starts at -30 for buying or +30 for selling and
            // moves 1 per order. Its span is | |balancing| - 30 |, which is 60 at the default of
            // 90.
            if(marketlimitprice == null )
            {
                if (neededMWh > 0.0) {
                    limitPrice = -30.0;
                    priceRange = Math.abs(balancingPrice) - Math.abs(limitPrice);
                    unitPrice = -1.0;
                } else {
                    limitPrice = 30.0;
                    priceRange = Math.abs(balancingPrice) - Math.abs(limitPrice);
                    unitPrice = 1.0;
                }
                priceRange = Math.abs(priceRange);
                int flag = 0;
                double numberofbids = 0;
                // Example: 5 MWh gives 5/0.011 ≈ 455 orders, which fails the next test; the size
                // becomes 0.111 MWh, giving about 45 orders.
                numberofbids = Math.abs(neededMWh) / minMWh;
                while(true)
                    {
                        // The price step is sized only once fewer than 100 orders remain;
                        // otherwise the else branch enlarges each order and the loop tries again.
                        if(numberofbids < 100)
                        {
                            // shrink the price step until all bids fit into the price range
                            do{
                                // Shrinks the step by 0.05 until orders × step fits the span.
                                // Example: 1 MWh gives about 90.9 orders against a span of 60, so
                                // the step falls from 1 to about 0.65. If the step would reach
                                // zero, the last nonzero step is restored and accepted even if the
                                // span is exceeded.
                                if (Math.round(numberofbids * Math.abs(unitPrice)) <= Math.round(priceRange)) {
                                    flag = 1;
                                    break;
                                }
                                else{
                                    if (unitPrice > 0.0) {

                                        unitPrice = unitPrice - 0.05;
                                        if(unitPrice <= 0.0)
                                        {
                                            unitPrice = unitPrice + 0.05;
                                            flag =1;
                                        }
                                    } else {
                                        unitPrice = unitPrice + 0.05;
                                        if(unitPrice >= 0.0)
                                        {
                                            unitPrice = unitPrice - 0.05;
                                            flag =1;
                                        }
                                    }
                                }
                            }while(flag == 0);

                            if(flag==1)
                            {
                                tempLimitPrice = limitPrice;
                                // A positive start price marks selling, so the per-order quantity
                                // is made negative; buys keep a positive quantity.
                                if (limitPrice > 0.0) {
                                    if (minMWh > 0.0)
                                        minMWh = minMWh * -1.0;
                                } else {
                                    if (minMWh < 0.0)
                                        minMWh = minMWh * -1.0;
                                }
                                Broker b = broker.getBroker();
                                // The loop bound is a double, so 90.9 orders means 90 sends. Total
                                // volume can then fall slightly short, e.g. 90 × 0.011 = 0.99 MWh
                                // for a 1 MWh need.
                                for (int i = 1; i <= numberofbids; i++) {
                                    Order order = new Order(b, timeslot, minMWh, limitPrice);
                                    broker.sendMessage(order);
                                    // Each order moves the price further from zero by the step:
                                    // with step 1, buys go -30, -31, -32 and sells 30, 31, 32.
                                    limitPrice = limitPrice + unitPrice;
                                }
                                System.out.println("Number of bids submitted : " + numberofbids + " unitprice "+unitPrice +" starting price "
                                    + tempLimitPrice + " Last price " + limitPrice + " UnitMWh " + minMWh + " total neededEnergy " + neededMWh);
                                return;
                            }
                        }
                        else{
                            //here we need to acclerate the bids per MWh to lower the bid requested from the wholesale
                            minMWh = minMWh + 0.1;
                            numberofbids = Math.abs(neededMWh) / minMWh;
                        }

                    }

            }
            else if(marketlimitprice.predictedClearingPricePerAuction[hour][remainingTries] == 0.0 )
            {
                // A zero prediction for this hour and remaining-tries entry is handled exactly
                // like a missing prediction: start ±30, step ±1, balancing-bounded span.
                if (neededMWh > 0.0) {
                    limitPrice = -30.0;
                    priceRange = Math.abs(balancingPrice) - Math.abs(limitPrice);
                    unitPrice = -1.0;
                } else {
                    limitPrice = 30.0;
                    priceRange = Math.abs(balancingPrice) - Math.abs(limitPrice);
                    unitPrice = 1.0;
                }
                priceRange = Math.abs(priceRange);
                int flag = 0;
                double numberofbids = 0;
                numberofbids = Math.abs(neededMWh) / minMWh;
                while(true)
                    {
                        if(numberofbids < 100)
                        {
                            do{
                                if (Math.round(numberofbids * Math.abs(unitPrice)) <= Math.round(priceRange)) {
                                    flag = 1;
                                    break;
                                }
                                else{
                                    if (unitPrice > 0.0) {

                                        unitPrice = unitPrice - 0.05;
                                        if(unitPrice <= 0.0)
                                        {
                                            unitPrice = unitPrice + 0.05;
                                            flag =1;
                                        }
                                    } else {
                                        unitPrice = unitPrice + 0.05;
                                        if(unitPrice >= 0.0)
                                        {
                                            unitPrice = unitPrice - 0.05;
                                            flag =1;
                                        }
                                    }
                                }
                            }while(flag == 0);

                            if(flag==1)
                            {
                                tempLimitPrice = limitPrice;
                                if (limitPrice > 0.0) {
                                    if (minMWh > 0.0)
                                        minMWh = minMWh * -1.0;
                                } else {
                                    if (minMWh < 0.0)
                                        minMWh = minMWh * -1.0;
                                }
                                Broker b = broker.getBroker();
                                for (int i = 1; i <= numberofbids; i++) {
                                    Order order = new Order(b, timeslot, minMWh, limitPrice);
                                    broker.sendMessage(order);
                                    limitPrice = limitPrice + unitPrice;
                                }
                                System.out.println("Number of bids submitted : " + numberofbids + " unitprice "+unitPrice +" starting price "
                                    + tempLimitPrice + " Last price " + limitPrice + " UnitMWh " + minMWh + " total neededEnergy " + neededMWh);
                                return;
                            }
                        }
                        else{
                            //here we need to acclerate the bids per MWh to lower the bid requested from the wholesale
                            minMWh = minMWh + 0.1;
                            numberofbids = Math.abs(neededMWh) / minMWh;
                        }

                    }
            }
            else
            {
                // The start price is the predicted clearing price for the current hour and
                // remaining tries. It is made negative for buying and positive for selling before
                // the span is measured.
                limitPrice = marketlimitprice.predictedClearingPricePerAuction[hour][remainingTries];
                if (neededMWh > 0.0) //buying
                {
                    if(limitPrice > 0.0)
                    {limitPrice = limitPrice *-1.0;}                 

                    // The span is the gap from the start price out to the balancing price. If the
                    // prediction already reaches that price, the span is 1, which shrinks the step
                    // toward zero for larger order counts.
                    if(Math.abs(balancingPrice) > Math.abs(limitPrice))
                    {
                        priceRange = Math.abs(balancingPrice) - Math.abs(limitPrice);
                    }
                    else
                    {
                        priceRange =1;
                    }
                    unitPrice = -1; 
                }
                else // selling
                {

                    if(limitPrice < 0.0)
                    {
                        limitPrice = limitPrice * -1.0; //make it +ve

                        
                    }
                    if(Math.abs(balancingPrice) > Math.abs(limitPrice))
                    {
                        priceRange = Math.abs(balancingPrice) - Math.abs(limitPrice);
                    }
                    else
                    {
                        priceRange =1;
                    }
                    unitPrice = 1; 
                }
                // From here the sizing and ladder logic matches the other two branches, only with
                // the prediction-based start price and span.
                priceRange = Math.abs(priceRange);
                int flag = 0;
                int flagNBids =0;
                double numberofbids = 0;
                numberofbids = Math.abs(neededMWh) / minMWh;
                while(true)
                {
                    if(numberofbids < 100)
                    {
                        flagNBids = 1 ;
                        do{
                            if (Math.round(numberofbids * Math.abs(unitPrice)) <= Math.round(priceRange)) {
                                flag = 1;
                                break;
                            }
                            else{
                                if (unitPrice > 0.0) {

                                    unitPrice = unitPrice - 0.05;
                                    if(unitPrice <= 0.0)
                                    {
                                        unitPrice = unitPrice + 0.05;
                                        flag =1;
                                    }
                                } else {
                                    unitPrice = unitPrice + 0.05;
                                    if(unitPrice >= 0.0)
                                    {
                                        unitPrice = unitPrice - 0.05;
                                        flag =1;
                                    }
                                }
                            }
                        }while(flag == 0);
                        
                        if(flag==1)
                        {
                            // If needMWh -ve means we have excess power so we are selling in wholesale market
                            // need to pass the -ve mwh order, here this mean the amount minMWh per bid*-1
                            tempLimitPrice = limitPrice;
                            // Same sign rule as above: a positive start price marks a sale and
                            // gets negative quantities.
                            if (limitPrice > 0.0) {
                                if (minMWh > 0.0)
                                    minMWh = minMWh * -1.0;
                            } else {
                                if (minMWh < 0.0)
                                    minMWh = minMWh * -1.0;
                            }
                            Broker b = broker.getBroker();
                            for (int i = 1; i <= numberofbids; i++) {
                                Order order = new Order(b, timeslot, minMWh, limitPrice);
                                broker.sendMessage(order);
                                limitPrice = limitPrice + unitPrice;
                            }
                            System.out.println("Number of bids submitted : " + numberofbids + " unitprice "+unitPrice +" starting price "
                                    + tempLimitPrice + " Last price " + limitPrice + " UnitMWh " + minMWh + " total neededEnergy " + neededMWh);
                            // Leaves the sizing loop with break, after which the method ends; the
                            // other two branches return directly instead.
                            break;
                        }
                    }
                    else{
                        //here we need to acclerate the bids per MWh to lower the bid requested from the wholesale
                        minMWh = minMWh + 0.1;
                        numberofbids = Math.abs(neededMWh) / minMWh;
                    }
                                            
                }
                
            }

    }

    /**
     * Builds a MarketLimitPrice for a target timeslot from the predicted clearing price when one
     * exists for that day, otherwise from the clearing-price history. It shifts each price by a
     * margin and signs it negative for buying and positive for selling.
     */
    private MarketLimitPrice computeLimitPrice(int timeslot, double amountNeeded, int remainingtries) {
        debugLog.debug("In computeLimitPrice : amount needed " + amountNeeded + ", timeslot " + timeslot);
        double meanprice = 0.0;
        double maxprice = 0.0;
        double minprice = 0.0;
        double pricediff = 0.0;
        // Day and hour come from the target timeslot here, not from the current one as in
        // submitOrder.
        int simtimeslot = timeslot - startTimeSlot;
        debugLog.info("Simulation slot " + simtimeslot);
        int days = simtimeslot / 24;
        int hour = simtimeslot % 24;
        double divisor;
        double predictedClearingPriceDbl;
        PredictedClearingPrice pcp = marketClearingPricePrediction.get(days);
        MarketClearingPrice marketClearingPrice = marketClearingPriceHistory.get(days);
        // Without a prediction the day's clearing-price history supplies mean, max and min for the
        // hour; with neither, a fresh MarketLimitPrice is returned.
        if(pcp == null)
        {
            if(marketClearingPrice == null)
            {
                MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
                // Initialized with zero values.
                return marketLimitPrice;
            }else
            {
                debugLog.info("Calling getMarketLimitPriceFromHistory with hour " + hour);
                MarketLimitPrice marketlimitprice = marketClearingPrice.getMarketLimitPriceFromHistory(hour);
                meanprice = marketlimitprice.meanprice;
                maxprice = marketlimitprice.maxprice;
                minprice = marketlimitprice.minprice;
                divisor = 0.25;
                // The margin is a quarter of the gap between |max| and |mean|, e.g. max 60 and
                // mean 40 give 5; it turns negative when |max| < |mean|.
                pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;
                // A zero mean returns a fresh MarketLimitPrice instead of adjusted history values.
                if (meanprice == 0.0) {
                    MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
                    return marketLimitPrice;
                }

                // Buying: positive prices are moved by the margin and negated, so mean 40, max 60,
                // min 20 with margin 5 become -35, -65 and -15; non-positive ones are shifted
                // without negation.
                if (amountNeeded > 0.0) {
                    //buying
                    if (meanprice > 0.0) {
                        meanprice = meanprice - pricediff;
                        meanprice = meanprice * -1.0;//making it negative since we are buying
                    } else {
                        meanprice = meanprice + pricediff;
                    }

                    if (maxprice > 0.0) {
                        maxprice = maxprice + pricediff;
                        maxprice = maxprice * -1;//making it negative since we are buying
                    } else {
                        maxprice = maxprice - pricediff;
                    }

                    if (minprice > 0.0) {
                        minprice = minprice - pricediff;
                        minprice = minprice * -1.0;//making it negative since we are buying
                    } else {
                        minprice = minprice + pricediff;
                    }

                } else {
                    //Selling
                    if (meanprice < 0.0) {
                        // Selling: the mean becomes |mean| + margin either way and min copies it,
                        // so 40 or -40 becomes 45; max likewise becomes |max| + margin, so 60
                        // becomes 65.
                        meanprice = meanprice - pricediff;
                        meanprice = meanprice * -1.0;
                        minprice = meanprice;
                    } else {
                        meanprice = meanprice + pricediff;
                        minprice = meanprice;
                    }
                    if (maxprice < 0.0) {
                        maxprice = maxprice - pricediff;
                        maxprice = maxprice * -1.0;
                    } else {
                        maxprice = maxprice + pricediff;
                    }
                }
                // The adjusted prices are written onto the object returned by
                // getMarketLimitPriceFromHistory, and that object is returned.
                marketlimitprice.meanprice = meanprice;
                marketlimitprice.maxprice = maxprice;
                marketlimitprice.minprice = minprice;
                debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice + " maxlimprice " + maxprice);
                return marketlimitprice;
            }
        }//if(pcp == null)
                    

        else
        {//else
            // With a prediction, the hour's min, mean and max from getPredictedClearingPrice only
            // set the margin and the zero check. All three results are then rebuilt around the
            // single price for this hour and remaining tries.
            predictedClearingPriceDbl = pcp.predictedClearingPricePerAuction[hour][remainingtries];
            debugLog.info("Calling getPredictedClearingPrice with hour " + hour);
            MarketLimitPrice marketlimitprice = new MarketLimitPrice();
            minprice = pcp.getPredictedClearingPrice(hour,0);
            meanprice = pcp.getPredictedClearingPrice(hour,1);
            maxprice = pcp.getPredictedClearingPrice(hour,2);
            divisor = 0.25;
            pricediff = (Math.abs(maxprice) - Math.abs(meanprice)) * divisor;
            if (meanprice == 0.0) {
                MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
                return marketLimitPrice;
            }

            // Buying with a positive price p: mean and min both become -(p - margin) and max
            // becomes -(p + margin), so p 40 with margin 5 gives -35, -35 and -45.
            if (amountNeeded > 0.0) {
                //buying
                if (predictedClearingPriceDbl > 0.0) {
                    meanprice = predictedClearingPriceDbl - pricediff;
                    meanprice = meanprice * -1;//making it negative since we are buying
                } else {
                    meanprice = predictedClearingPriceDbl + pricediff;
                }
                if (predictedClearingPriceDbl > 0.0) {
                    maxprice = predictedClearingPriceDbl + pricediff;
                    maxprice = maxprice * -1;//making it negative since we are buying
                } else {
                    maxprice = predictedClearingPriceDbl - pricediff;
                }

                if (predictedClearingPriceDbl > 0.0) {
                    minprice = predictedClearingPriceDbl - pricediff;
                    minprice = minprice * -1;//making it negative since we are buying
                } else {
                    minprice = predictedClearingPriceDbl + pricediff;
                }

            }
            else 
            {
                //Selling
                if (predictedClearingPriceDbl < 0) {
                    // Selling: mean, min and max all end as |p| + margin, so p of 40 or -40 with
                    // margin 5 gives 45 for each.
                    meanprice = predictedClearingPriceDbl - pricediff;
                    meanprice = meanprice * -1;
                    minprice = meanprice;
                } else {
                    meanprice = predictedClearingPriceDbl + pricediff;
                    minprice = meanprice;
                }
                if (predictedClearingPriceDbl < 0) {
                    maxprice = predictedClearingPriceDbl - pricediff;
                    maxprice = maxprice * -1;
                } else {
                    maxprice = predictedClearingPriceDbl + pricediff;
                }
            }
            // The three values are stored on a new MarketLimitPrice, so the prediction itself is
            // left unchanged.
            marketlimitprice.meanprice = meanprice;
            marketlimitprice.maxprice = maxprice;
            marketlimitprice.minprice = minprice;
            debugLog.info("Calculated minlimprice" + minprice + " meanlimprice " + meanprice + " maxlimprice " + maxprice);
            return marketlimitprice;
        }//else
    }

  
}
