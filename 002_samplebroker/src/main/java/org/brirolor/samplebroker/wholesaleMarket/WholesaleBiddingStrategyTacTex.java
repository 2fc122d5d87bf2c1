package org.brirolor.samplebroker.wholesaleMarket;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.brirolor.common.MarketPosition;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Buys through DP-based orders when the predictor can run its DP, otherwise through a ladder of
 * small exploration bids; surplus energy is sold at limits taken from mean balancing prices.
 */
public class WholesaleBiddingStrategyTacTex extends
		AbstractWholeSaleBiddingStrategy {

	private Random randomGen = new Random();
	public boolean[] prevBidPassed = new boolean[24];
	public double[] offSet = new double[24];
	public int startTimeSlot = 1 * 360;
	public int wholesaleCurrentTimeslot = 1 * 360;
	public double predictedUsage[][];
	public double actualUsage[];
	public double maxTradePrice, minTradePrice;

	@Autowired
	public BrokerContext brokerContext;

	public WholesaleBiddingStrategyTacTex() {
		System.out.println("Initializing wholesale Bidding tactex.");
		// Max starts at the lowest double and min at the highest, so the first observed price
		// replaces both.
		maxTradePrice = -1 * Double.MAX_VALUE;
		minTradePrice = Double.MAX_VALUE;
	}

	@Override
	public String version() {
		return "Wholesale Bidding Strategy TacTex";
	}

	@Override
	public void action(int currentTimeslot, int weekDay, int dayHour) {
		wholesaleCurrentTimeslot = currentTimeslot;
	}

	@Override
	public void submitOrder(double neededKWh, Timeslot t, int currentTimeslotIndex, List<Timeslot> enabledTimeslots) {
		int targetTimeslot = t.getSerialNumber();
		// Demand arrives in kWh but orders and market positions are in MWh. The energy already
		// held for the slot is subtracted, so only the gap is traded.
		double neededMWh = neededKWh / 1000.0;
		MarketPosition posn = brokerContext.getBroker().findMarketPositionByTimeslot(targetTimeslot);
		if (posn != null) {
			neededMWh -= posn.getOverallBalance();
		}
		// Gaps of at most MIN_MWH in either direction produce no order.
		if (Math.abs(neededMWh) <= MIN_MWH) {
			System.out.println("3. no power required in targetTimeslot " + targetTimeslot);
			return;
		}
		System.out.println("3a");
		List<Order> orders;
		if (neededMWh > 0.0) {
			// buy only part of the energy while the target timeslot is still far away
			int timeToEnd = targetTimeslot - currentTimeslotIndex;
			if (timeToEnd > 6) {
				// More than 6 slots ahead only 80% is ordered, leaving the rest for later tries:
				// 10 MWh needed 8 slots ahead becomes an 8 MWh order.
				neededMWh *= 0.8;
			}
			if (pricepredictor.canRunDP(currentTimeslotIndex, enabledTimeslots)) {
				List<Order> nonAdjustedOrders = dpBasedLimit2013(targetTimeslot, neededMWh, currentTimeslotIndex);
				orders = addMarginToOrders(currentTimeslotIndex, nonAdjustedOrders);
				System.out.println("3a. Ending dpBasedLimit2013");
			} else {
				orders = explorationStairsBidding(targetTimeslot, currentTimeslotIndex, neededMWh);
				System.out.println("3b. Ending explorationStairsBidding");
			}
		} else {
			// A negative gap means surplus, so this is the only path that sells.
			orders = balancingLimitsSellBidding(targetTimeslot, currentTimeslotIndex, neededMWh);
			System.out.println("3c. Ending balancingLimitsSellBidding");
		}
		// An exception while sending stops the rest of this list and is only printed.
		try {
			if (orders != null) {
				sendMarketOrders(targetTimeslot, orders);
			}
		} catch (Exception ex) {
			System.out.println("Got u " + ex.getMessage());
		}
	}

	private void sendMarketOrders(int targetTimeslot, List<Order> orders) {
		for (Order o : orders) {
			System.out.println("new order for " + o.getMWh() + " at "
					+ o.getLimitPrice() + " in targetTimeslot "
					+ o.getTimeslotIndex());
			brokerContext.sendMessage(o);
		}
	}
	
	/**
	 * subtract the margin from our bids
	 * @param currentTimeslotIndex
	 * @param nonAdjustedOrders
	 * @return
	 */
	private List<Order> addMarginToOrders(int currentTimeslotIndex, List<Order> nonAdjustedOrders) {
		List<Order> resultingOrders = new ArrayList<>();
		if (nonAdjustedOrders == null || resultingOrders == null) {
			resultingOrders = nonAdjustedOrders;
		}
		resultingOrders.clear();
		for (Order o : nonAdjustedOrders) {
			Double limitPrice = o.getLimitPrice(); 
			if (limitPrice!=null) {
				// the margin is currently zero
				limitPrice = limitPrice - 0.0;
			}
			// Each order is rebuilt for our broker with the same slot and amount; a null limit
			// stays null.
			resultingOrders.add(new Order(brokerContext.getBroker(), o.getTimeslotIndex(), o.getMWh(), limitPrice));			
		}
		return resultingOrders;		
	}
	
	/**
	 * sell surplus energy. The lowest limit we are willing to sell at is the mean surplus balancing price
	 * (at least 0). If the negated mean shortage balancing price is higher, the limit starts near it and
	 * goes down towards the lower limit as the target timeslot comes closer.
	 * @param targetTimeslot 
	 * @param currentTimeslotIndex 
	 * @param neededMwh 
	 */
	private List<Order> balancingLimitsSellBidding(int targetTimeslot, int currentTimeslotIndex, double neededMwh) {
		//is buying needs, therefore this function does nothing. we return empty list
		if (neededMwh>0.0) return new ArrayList<>();
		List<Order> resultingOrders = new ArrayList<>();
	
		// Limits use positive prices for selling, so the mean shortage price is negated to become
		// a sale price.
		double buyBalancePrice = pricepredictor.meanOfBalancingPrices(pricepredictor.shortBalanceTransactionsData);
		double sellBalancingPrice = pricepredictor.meanOfBalancingPrices(pricepredictor.surplusBalanceTransactionsData);
		double willingToSellLimit = Math.max(0.0 , sellBalancingPrice);
		double tryingToSellLimit = -buyBalancePrice;
		// Only when the negated shortage mean is above the floor does the limit start high and
		// fall; otherwise it sits at the floor.
		if (tryingToSellLimit > willingToSellLimit) {
			int remainingTries = (targetTimeslot-1) - currentTimeslotIndex; 
			//goes linear down over the 24 hours
			double priceStep =  (tryingToSellLimit-willingToSellLimit) / 24.0;
			// Example: floor 20, starting price 44 and step 1; with 12 tries left the limit is 32,
			// with 24 left it is 44.
			double limit = willingToSellLimit + priceStep * remainingTries;
			Order order = new Order(brokerContext.getBroker(),targetTimeslot,neededMwh, limit);
			resultingOrders.add(order);
		} else {
			Order order = new Order(brokerContext.getBroker(),targetTimeslot,neededMwh, willingToSellLimit);
			resultingOrders.add(order);
		}
		
		return resultingOrders;
	}

	private List<Order> dpBasedLimit2013(int targetTimeslot, double neededMwh, int currentTimeslotIndex) {
		try {
			// The DP runs only when its cache is not valid for the current slot. A failure is
			// ignored and the cached values are used as they are.
			if (!pricepredictor.dpCache2013.isValid(currentTimeslotIndex)) {
				pricepredictor.runDP2013(neededMwh, currentTimeslotIndex);
			}
		} catch (Exception e) {
		}
		// Trades made now take effect from the next slot, so the bid group is computed from there.
		int tradeCreationTimeslot = currentTimeslotIndex + 1;
		int bidGroupIndex = pricepredictor.computeBidGroupIndex(tradeCreationTimeslot,targetTimeslot);
		//create market orders for the bidGroupIndex
		try {
			// Any exception in the many-order builder falls back to the two-order layout.
			return dp2013CreateManyMktOrders(targetTimeslot, neededMwh, bidGroupIndex); 
		} catch (Exception e) {
			return dp2013CreateTwoMktOrders(targetTimeslot, neededMwh, bidGroupIndex);
		}		
	}
	
	private List<Order> dp2013CreateManyMktOrders(int targetTimeslot, double neededMwh, int bidGroupIndex) {
		List<Double> limits = new ArrayList<>();
		// The best action for this bid group comes first, then the state values from
		// bidGroupIndex-1 down to 0.
		limits.add(pricepredictor.dpCache2013.getBestActionWithMargin(bidGroupIndex));
		for (int i = bidGroupIndex - 1; i >= 0; i--) {
			limits.add(pricepredictor.dpCache2013.getStateValues().get(i));
		}
		return createManyMktOrdersFromLimits(targetTimeslot, neededMwh, limits);
	}
	
	private List<Order> dp2013CreateTwoMktOrders(int targetTimeslot, double neededMwh, int bidGroupIndex) {
		double lowerLimit = pricepredictor.dpCache2013.getBestActionWithMargin(bidGroupIndex);
		// Needs bidGroupIndex of at least 1, otherwise get(-1) throws.
		double upperLimit = pricepredictor.dpCache2013.getStateValues().get(bidGroupIndex - 1); 
		return createTwoMktOrdersFromLimits(targetTimeslot, neededMwh, lowerLimit, upperLimit);
	}

	/**
	 * create for each of the limits here a mkt order. Take MIN_MWH as amount.
	 * Give the last order the amount of left over.
	 * 
	 * @param targetTimeslot
	 * @param neededMwh
	 * @param limits
	 * @return
	 */
	private List<Order> createManyMktOrdersFromLimits(int targetTimeslot, double neededMwh,
			List<Double> limits) {
		// Example: 10 * MIN_MWH needed and three limits give MIN_MWH at limits 0 and 1, then 8 *
		// MIN_MWH at the last limit.
		List<Order> orders = new ArrayList<>();
		double mwhLeft = neededMwh;

		int i = 0;
		// each limit gets MIN_MWH to trade, until we are down to less than MIN_MWH to trade
		while (mwhLeft >= MIN_MWH && (i < limits.size() - 1)) {
			
			double limit = limits.get(i);
			orders.add(new Order(brokerContext.getBroker(), targetTimeslot, MIN_MWH, limit));
			
			//subtract already our minimum energy amount
			mwhLeft -= MIN_MWH;
			
			i++;
		}
		// The last limit only receives what is left, and only if that is at least MIN_MWH.
		double upperLimit = limits.get(i);
		
		if (mwhLeft >= MIN_MWH) {
			orders.add(new Order(brokerContext.getBroker(), targetTimeslot, mwhLeft, upperLimit));
		}
		
		return orders;
	}
	
	/**
	 * creates two market orders with lowerLimit and upperLimit.
	 * MIN_MWH is traded at the lower limit, the rest of neededMwh (at least MIN_MWH) at the upper limit.
	 * @param targetTimeslot
	 * @param neededMwh
	 * @param lowerLimit
	 * @param upperLimit
	 * @return
	 */
	
	private List<Order> createTwoMktOrdersFromLimits(int targetTimeslot, double neededMwh, double lowerLimit, double upperLimit) {
		List<Order> orders = new ArrayList<>();
		// The upper order never drops below MIN_MWH, so together the two orders buy at least 2 *
		// MIN_MWH even when less is needed.
		double mwhForUpperLimit = Math.max(neededMwh - MIN_MWH, MIN_MWH);
		double mwhForLowerLimit = MIN_MWH;
		orders.add(new Order(brokerContext.getBroker(), targetTimeslot, mwhForUpperLimit, upperLimit));
		orders.add(new Order(brokerContext.getBroker(), targetTimeslot, mwhForLowerLimit, lowerLimit));
		return orders;
	}

	/**
	 * create bids from -1 (EUR 1.0) to limit price. The limit price is the minimum of:
	 * -  2 * (- 1 * mean market price)
	 * - 1 * mean balancing price
	 * @param neededMWh 
	 * @param currentTimeslotIndex 
	 * @param targetTimeslot 
	 * 
	 */
	private List<Order> explorationStairsBidding(int targetTimeslot, int currentTimeslotIndex, double neededMWh) {
		List<Order> orders = new ArrayList<>();
		boolean isBuying = neededMWh>0.0;
		if (!isBuying) {
			System.out.println("explorationStairsBidding assumes buying. Returning empty list of orders");
			return orders;
		}
		
		List<Double> limitPrices = new ArrayList<>();
		// Both means are taken as absolute values and turned into negative buy limits below.
		double balancingLimit = Math.abs(pricepredictor.meanOfBalancingPrices(pricepredictor.shortBalanceTransactionsData));
		double avgMktPrice = (Math.abs(pricepredictor.getMeanMarketPricePerMWH()));
		// Takes the more negative of the two limits. Example: market mean 30 and balancing mean 50
		// give min(-60, -50) = -60.
		double upperBid = Math.min(-2.0*avgMktPrice, -balancingLimit);
		System.out.println("explorationStairsBidding(): balancingLimit "+ balancingLimit + " avgMktPrice "+avgMktPrice+" upperBid "+upperBid);
		
		//spread the bids in equal steps, with some random jitter, between lowerBid and upperBid
		double lowerBid = -1.000000;
		// 18 steps between lowerBid and upperBid.
		double numBids = 50.0-32.0; 
		double delta = (upperBid - lowerBid) / numBids; 
		// delta is negative, so prices fall from -1 towards upperBid. If upperBid is -1 or higher
		// the loop never runs and only the full-amount order is sent.
		for (double i = lowerBid; i > upperBid; i += delta) {
			// The jitter moves each price by up to half a step towards upperBid. Example: upperBid
			// -60 gives delta of about -3.28.
			limitPrices.add(i+0.5*delta*randomGen.nextDouble());
		}
		
		for (Double limitPrice : limitPrices) {
			orders.add(new Order(brokerContext.getBroker(), targetTimeslot, MIN_MWH, limitPrice));
		}
		
		//the full needed amount at the upper bid
		orders.add(new Order(brokerContext.getBroker(), targetTimeslot, neededMWh, upperBid));
		
		System.out.println("Returning orders exploration stairs bidding");
		return orders;
	}

}
