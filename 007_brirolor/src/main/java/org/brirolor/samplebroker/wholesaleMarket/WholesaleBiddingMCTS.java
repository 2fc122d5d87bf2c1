/*
 * Spring service that turns a request for energy in a future timeslot into a ladder of wholesale
 * limit orders chosen by an MCTS search. submitOrder loads the shared Observer with elapsed days
 * and hour, remaining trading chances, still-needed energy, a balancing price estimate and 24
 * predicted clearing prices. It then asks mcts for its best move and sends orders sized and priced
 * from it. The MCTS is set up once, on the first submitOrder call.
 */
package org.brirolor.samplebroker.wholesaleMarket;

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
    public MCTS mcts ; 
	private double serverMinMWh = 0.01 ;                 // smallest order we can put on market
	private double minLimitMWH = 2.0 ; 
	private int startTimeSlot  = 360 ;
	private int wholesaleCurrentTimeslot = 360; 
	
	public boolean firstTimeFlags = true; 
	
	@Autowired
	public Observer observer;
	
    @Autowired
    private BrokerContext broker;
    
    @Autowired
    private CustomerPrediction customerPrediction;
 
    private static Logger debugLog = LogManager.getLogger("debugLogger");
	
    public WholesaleBiddingMCTS() {
    	mcts = new MCTS();
    }

    /**
     * Returns my name.
     */
    @Override
    public String version() {
        return "Wholesale Bidding Strategy v6";
    }
    
	// Sets current timeslot to the current time slot during action call
	@Override
	public void action(int currentTimeslot,int weekDay,int dayHour) {		
	    wholesaleCurrentTimeslot = currentTimeslot;
	}
	
	@Override
	public void submitOrder(double neededKWh, Timeslot t) {
		try {
          int timeslot = t.getSerialNumber();
          int current = timeslotRepo.currentSerialNumber() ;
          // Chances left to trade for the target slot; target 385, current 370 and 1 deactivated
          // slot give 14, and with start 360 days is 0 and hour 10. The count is then clamped to 0
          // to 23.
          int remainingTries = timeslot - current - Competition.currentCompetition().getDeactivateTimeslotsAhead();
          int days  = (current - startTimeSlot) / 24;
          int hour = (current - startTimeSlot) % 24;
          int clearingHr = t.dayOfWeek () ;
          double neededMWh = neededKWh / 1000.0;

	      if(firstTimeFlags) {
	        	mcts.setup();
	        	firstTimeFlags = false;
	      }
      
	      if (remainingTries >= 24) {
	    	  System.out.println("remainingTries >= 24 i.e."+remainingTries +" : setting to 23");
	    	  remainingTries = 23;	    	  
	      } else if (remainingTries < 0) {
	    	  System.out.println("remainingTries >= 24 i.e."+remainingTries +" : setting to 0");
	      	  remainingTries = 0;
	      }
	      observer.setTime(days, hour, remainingTries, current);
	      MarketPosition posn = broker.getBroker().findMarketPositionByTimeslot(timeslot);
	      if (posn != null) {
	          // Subtracts what is already held for the slot, so only the remaining amount is
	          // traded; amounts within 0.01 MWh of zero send nothing.
	          neededMWh -= posn.getOverallBalance();	          
	      } 
	      observer.neededEneryPerBroker = neededMWh;
	      observer.initialNeededEneryMCTSBroker = neededMWh;
	      if (Math.abs(neededMWh) <=	serverMinMWh) {
	    	  return;
	      }
	      // Uses the previous day's balancing history; the estimate is the absolute mean of that
	      // day's mean and max (mean 50 and max 70 give 60), with 90 when there is no history or
	      // the estimate is 0.
	      int bday = (days - 1);
	      BalancingPrice balancingPriceObj = balancingPriceHistory.get(bday);
	      Double balancingPrice ;
	      if (balancingPriceObj == null) {
	    	  balancingPrice = 90.0; 
	      }else {
	    	  MarketLimitPrice blcPrice = balancingPriceObj.getBalancingPriceFromHistory();
	    	  if (blcPrice == null) {
	    		  balancingPrice = 90.0;
	    	  }else { 
	    		  balancingPrice = Math.abs((blcPrice.meanprice+blcPrice.maxprice)/2);
	    		  if (balancingPrice <= 0) {
	    			  balancingPrice = 90.0;
	    		  }
	          }
	      }
	      observer.balacingPrice = Math.abs(balancingPrice.doubleValue());
	      PredictedClearingPrice marketlimitprice = marketClearingPricePrediction.get(days);
	   	  double movingAvgErr = observer.marketManager.getMvnAvgErr(); 
	   	  
	   	  // Fills all 24 auction prices from the current day's prediction for the current hour,
	   	  // using 30 where there is no prediction or a zero, each lowered by the market manager's
	   	  // moving average error.
	   	  for (int haid = 0; haid <= 23; haid++) {
	   		  double predictedClearingPricePerAuction = 30.0;
	   		  if (marketlimitprice !=null  && marketlimitprice.predictedClearingPricePerAuction[hour][haid] !=0.0) {
		   		  predictedClearingPricePerAuction = marketlimitprice.predictedClearingPricePerAuction[hour][haid];
		   	  } 
	   		  observer.arrClearingPrices[haid] = predictedClearingPricePerAuction - movingAvgErr;
	      }
	      
	      TreeNode bestMove = mcts.getBestMCTSMove(observer);
			    // Unless the move is nobid, the volume is split into 10 equal orders whose prices
			    // step evenly across the move's min-to-max clearing range; if a tenth would be
			    // within 0.01 MWh of zero, one order carries it all.
			    double numberofbids = 10;
			    double unitPriceIncrement  = 1.0;
			    double limitPrice = Math.abs(bestMove.minmctsClearingPrice);
				double priceRange = Math.abs(bestMove.maxmctsClearingPrice - bestMove.minmctsClearingPrice);
				double minMWh = 1.0; 
					minMWh = neededMWh /numberofbids;
				
				if (Math.abs(minMWh) <= serverMinMWh) {
					minMWh = neededMWh;
					numberofbids = 1;
				}
				unitPriceIncrement = priceRange/numberofbids;
				

				if (!bestMove.nobid) {
				      if (bestMove.actionType == Action.ACTION_TYPE.BUY) {
				    	  // Buys only when energy is still needed; volPercentage scales the
				    	  // amount, so 5 MWh at 1.2 gives 6 MWh in ten 0.6 MWh orders. A positive
				    	  // limit and its step are negated, so a range of 20 to 30 gives prices
				    	  // -20, -21 and so on to -29.
				    	  if (neededMWh > 0) {
					    	  double surplus  = Math.abs(neededMWh) * (bestMove.volPercentage - 1.0);
					    	  double totalE = surplus + Math.abs(neededMWh);
					    	  
					    	  minMWh = totalE / numberofbids;
					          if (limitPrice > 0) {
					        	  limitPrice = -1 * limitPrice;
					        	  unitPriceIncrement = -1 * unitPriceIncrement;
					          }
							  
						      Broker currentBroker = broker.getBroker();
						      for (int i = 1; i <= numberofbids; i++) {
						    	  Order order = new Order(currentBroker, timeslot, minMWh, limitPrice);
							      broker.sendMessage(order);
							      limitPrice = limitPrice + unitPriceIncrement;
					          }
				    	  }
				      }else {
					      // Any other action type takes this branch whatever the sign of
					      // neededMWh. The volume is at least -neededMWh: -4 MWh at volPercentage
					      // 1.5 gives max(2, 4) = 4 MWh, sent as ten orders of -0.4 MWh. Volumes
					      // are forced negative and prices positive, rising by the step from the
					      // adjusted balancing price.
					      double surplus  = 0 - neededMWh ; 
					      
					      minMWh = Math.abs(neededMWh) * (bestMove.volPercentage -1.0);
					      if (minMWh < surplus) {
					          minMWh = surplus;
					      }
					      
					      double bprice = Math.abs(observer.marketManager.getBalancingPrice(minMWh));
					      double bpriceerr = observer.marketManager.getMvnAvgBALErr();

					      // A positive moving-average error adds half of it to the price; a
					      // negative one is subtracted twice, which raises the price by twice its
					      // size.
					      if(bpriceerr > 0.0) {
					    	  bprice += (bpriceerr/2);
					      }else {
					    	  bprice -= bpriceerr*2;
					      }
					      minMWh = minMWh/numberofbids;
					      if (minMWh > 0) {
					          minMWh = -1 * minMWh; 
					      }
					      if (bprice < 0) {
					          bprice = -1 * bprice; 
					      }
					      if (unitPriceIncrement< 0) {
					    	  unitPriceIncrement = -1 * unitPriceIncrement; 
					      }
						  
					      Broker currentBroker = broker.getBroker();
					      for (int i = 1; i <= numberofbids; i++) {
					          Order order = new Order(currentBroker, timeslot, minMWh, bprice);
					          broker.sendMessage(order);
					          bprice = bprice + unitPriceIncrement;
					      }
					  }
				}
	    }catch (Exception ex) {
	    	// Any exception ends the call, so orders already sent stay and the rest are skipped.
	    	ex.printStackTrace();
	    }
	}
}
