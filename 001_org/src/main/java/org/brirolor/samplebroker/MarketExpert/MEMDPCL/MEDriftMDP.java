/*
 * A simulated trading agent that each timeslot sends one fixed-size order for every enabled future
 * timeslot, pricing it from a set of five limit prices chosen by an MDP solution or at random.
 * activate logs the price index sent per state in bidsSent, and trackingTransaction marks those
 * bids cleared as transactions arrive. On the next activate, compareQuality scores currentMDP's
 * clearing probabilities against those outcomes and feeds the error rate to compareCorrectModel,
 * whose rising Wilson bound triggers reset. The MDP is solved when counterTimeslots reaches w,
 * which reset sets back to zero.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDPCL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.brirolor.common.BalancingTransaction;
import org.brirolor.common.ClearedTrade;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.Order;
import org.brirolor.common.Orderbook;
import org.brirolor.common.Timeslot;
import org.brirolor.common.msg.MarketBootstrapData;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.MarketExpert.MEMDP.MyBook;
import org.brirolor.samplebroker.MarketExpert.MEMDP.Transaction;
import org.brirolor.samplebroker.MarketExpert.MEMDP.TransactionBook;
import org.brirolor.samplebroker.MarketExpert.MEMDP.util.Bid;
import org.brirolor.samplebroker.MarketExpert.MEMDP.util.BidsBook;
import org.brirolor.samplebroker.MarketExpert.MEMDP.util.WriteFile;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.LimitedQueue;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.PortfolioManager;

public class MEDriftMDP {

	/**
	 * Solved from transactions; its pCleared matrix, indexed [action][state], also serves as the
	 * clearing predictor in compareQuality.
	 */
	private MarketMDP currentMDP;
	/**
	 * Built from transactionsLong and only read by compare, which checks its transitions against
	 * currentMDP's.
	 */
	private MarketMDP longMDP;

	int NOENERGY = 0;
	int BUY = 1;

	int counterTimeslots;

	// Number Actions
	int numberActions;
	int numberTimeslots;
	/**
	 * Action key to limit price; keys must stay 0..n-1 in insertion order, since computeLimitPrice
	 * draws a random key in that range and computeDiscretizedPrice walks entries in order.
	 */
	LinkedHashMap<Integer, Double> mapActions;

	// Energy cleared
	protected TreeMap<Integer, MyBook> energyCleared;

	// The book of transactions that were successful
	protected ArrayList<TransactionBook> transactions;
	/**
	 * Receives the same Transaction objects as transactions, one book per state index.
	 */
	protected ArrayList<TransactionBook> transactionsLong;
	// Bids sent, keyed by the timeslot in which they were sent
	protected TreeMap<Integer, BidsBook> bidsSent;
	// Current timeslot serial number
	protected int currentTimeSlot;
	// Maximum number of timeslots accepted
	protected int numberMaxTimeslots;

	// Balancing charge
	private double meanMarketPrice = 0.0;
	private double balancingCharge = 0.0;

	// Exploring threshold
	private double exploringThreshold;

	// Window which we store the actions taken
	private int w;
	/**
	 * Activations counted by compare since it last fired.
	 */
	private double countSlots;
	// Number of times that we learned a strategy
	private int numLearnedStrategies;

	// Threshold that calculates the acceptable difference between the two
	// matrices we learned
	private double THRESHOLD;

	private int indexStart;

	/**
	 * Action keys from the last MDP solve, read as nextPrices[i + 1] for the i-th enabled
	 * timeslot; reset does not clear it.
	 */
	private int[] nextPrices;

	private double bernoulliProb;
	/**
	 * Running totals since the last reset: bids scored and bids mispredicted, whose ratio is
	 * bernoulliProb.
	 */
	private double countBernoulli;
	private double correctBernoulli;
	private double errorConfidence;
	private double min;

	// Update sum
	private double lastSum;
	private double lastLastSum;
	/**
	 * lastSum and lastLastSum hold the two previous Wilson bounds; reset leaves them, so the first
	 * rate after a reset compares against the pre-reset bound.
	 */
	private double changeThreshold;

	private String id;

	private int maxSize;
	private int thresholdPass;
	/**
	 * Last maxSize flags telling whether the Wilson error bound rose between consecutive scorings.
	 */
	private LimitedQueue<Boolean> diff;
	private LimitedQueue<Boolean> diffSecond;
	private LimitedQueue<Boolean> diffThird;
	private LimitedQueue<Boolean> diffFourth;

	public MEDriftMDP(int numberTimeSlots) {
		// Suffix appended to every log file name written by this class.
		id = "-drift-change-34-w-25-t-0.1-7-b-500-450-noisy-5";

		energyCleared = new TreeMap<Integer, MyBook>();

		WriteFile.toFile("accuracy" + id + ".txt", "");
		WriteFile.toFile("ordersVector" + id + ".txt", "");
		WriteFile.toFile("MESharp" + id + ".txt", "");

		currentTimeSlot = 0;
		this.exploringThreshold = 0.1;

		// Initialize window w
		w = 25;

		countSlots = 0.0;
		numLearnedStrategies = 0;
		counterTimeslots = 0;

		// 360 + 25 = 385 initially; reset moves it to the current timeslot.
		indexStart = 360 + w;

		// Initialize threshold
		THRESHOLD = 0.10;
		min = Double.POSITIVE_INFINITY;

		maxSize = 10;
		diff = new LimitedQueue<Boolean>(maxSize);
		// (int)(10 * 0.8) = 8, so compareCorrectModel signals change only when at least 9 flags in
		// diff are true.
		thresholdPass = (int) (maxSize * 0.8);

		lastLastSum = 0;
		lastSum = 0;
		transactions = new ArrayList<TransactionBook>();
		transactionsLong = new ArrayList<TransactionBook>();

		// One book per state, where state is delivery timeslot minus posting timeslot.
		for (int i = 0; i < numberTimeSlots; i++) {
			transactions.add(new TransactionBook(i));
			transactionsLong.add(new TransactionBook(i));
		}

		bidsSent = new TreeMap<Integer, BidsBook>();
		numberMaxTimeslots = numberTimeSlots;

		mapActions = new LinkedHashMap<Integer, Double>();

		mapActions.put(0, -15.0);
		mapActions.put(1, -20.0);
		mapActions.put(2, -25.0);
		mapActions.put(3, -30.0);
		mapActions.put(4, -35.0);

		numberActions = mapActions.size();
		this.numberTimeslots = numberTimeSlots;

		// Initialize the initial MDP
		currentMDP = new MarketMDP(numberTimeSlots, mapActions);
		longMDP = new MarketMDP(numberTimeSlots, mapActions);

		// Initialize balancing charge negative to our buying price
		this.balancingCharge = -500.0;

	}

	/**
	 * Maps each price to the first action, in insertion order, whose absolute price is at least
	 * the price's absolute value; e.g. -22 skips 15 and 20 and stops at key 2 (-25), while
	 * anything beyond 35 in magnitude ends on the last key, 4.
	 */
	protected int[] computeDiscretizedPrice(double[] originalPrice) {

		int[] discretized = new int[originalPrice.length];
		for (int i = 0; i < originalPrice.length; i++) {
			Iterator iterator = mapActions.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry e = (Map.Entry) iterator.next();

				discretized[i] = (int) e.getKey();
				if (Math.abs((double) e.getValue()) >= Math
						.abs(originalPrice[i]))
					break;
			}

		}
		return discretized;
	}

	/**
	 * Same rule for one price; returns -1 only if mapActions is empty.
	 */
	protected int computeDiscretizedPrice(double originalPrice) {

		int discretized = -1;
		Iterator iterator = mapActions.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry e = (Map.Entry) iterator.next();

			discretized = (int) e.getKey();
			if (Math.abs((double) e.getValue()) >= Math.abs(originalPrice))
				break;
		}
		return discretized;
	}

	public void activate(TimeslotRepo timeslotRepo, BrokerContext master,
			PortfolioManager portfolioManager,
			HashMap<Integer, Order> lastOrder) {

		double neededKWh = 0.0;

		Integer[] prices = new Integer[numberTimeslots];

		currentTimeSlot = (int) timeslotRepo.currentTimeslot()
				.getSerialNumber();

		// Compare MDP quality (accuracy)

		//Drift method
		if (compareQuality(currentTimeSlot - 1)) {
			reset();
		}

		// Systematic update
		// Check if we should update strategies
		if (counterTimeslots == w) {

			System.out.println("enter current"
					+ timeslotRepo.currentSerialNumber());
			double[][] pCleared = currentMDP.computeTransitions(transactions);
			double[] v = currentMDP.solveMDP(pCleared, balancingCharge);

			// Update the next prices
			// Compute the appropriate prices
			nextPrices = computeDiscretizedPrice(v);
		}

		Double price = null;
		if (nextPrices != null)
			price = null;

		for (int i = 0; i < this.numberTimeslots; i++) {

			Timeslot timeslot = timeslotRepo.enabledTimeslots().get(i);
			int index = timeslot.getSerialNumber()
					% master.getUsageRecordLength();

			// Get the demand to compute the amount of needed energy
			neededKWh = simulateDemand();

			// Random generation if I need to explore or not based on a
			// threshold and then we take an action
			if (nextPrices != null)
				price = mapActions.get(nextPrices[i + 1]);

			// With probability exploringThreshold the MDP price is dropped so submitOrder draws a
			// random action.
			if (explore())
				price = null;

			double valuePrice = submitOrder(neededKWh, timeslotRepo,
					(int) timeslot.getSerialNumber(), master, lastOrder, price);
			// Records the action index actually submitted, including random ones, so
			// compareQuality checks the price really sent.
			prices[i] = computeDiscretizedPrice(valuePrice);
		}

		WriteFile.toFileAppend(
				"ordersVector" + id + ".txt",
				Arrays.toString(prices) + " "
						+ timeslotRepo.currentTimeslot().getSerialNumber()
						+ "\n");

		BidsBook book = new BidsBook(currentTimeSlot, prices);

		// Add it to treemap
		bidsSent.put(currentTimeSlot, book);

		counterTimeslots++;

	}

	/**
	 * Wilson score interval for error rate p over n trials: centre (p + z²/2n), half-width
	 * z·sqrt(p(1-p)/n + z²/4n²), both divided by 1 + z²/n. For p = 0.2, n = 100, z = 1.9 the upper
	 * bound c[0] is about 0.286.
	 */
	private double[] buildWilsonConfidence(double p, double n, double z) {
		double[] c = new double[2];
		double tmp = p * (1 - p) * (1 / n);
		double tmp2 = (1 / (4 * n * n)) * z * z;
		double sqrt = Math.sqrt(tmp + tmp2);

		double tmp3 = 1 / (1 + (1 / n) * z * z);

		c[0] = p + (1 / (2 * n)) * z * z + z * sqrt;
		c[1] = p + (1 / (2 * n)) * z * z - z * sqrt;

		c[0] = tmp3 * c[0];
		c[1] = tmp3 * c[1];

		return c;
	}

	/**
	 * Binomial standard error sqrt(p(1-p)/n).
	 */
	private double buildStdev(double p, double n) {
		double tmp = Math.sqrt((p * (1 - p)) / n);

		return tmp;
	}

	/*
	 * Compare classifier accuracy over time
	 */
	private boolean compareCorrectModel(int time, double error, int count) {
		// Accumulates errors over all scorings since reset, so the bound narrows as n grows;
		// change is flagged when the upper bound has risen in more than thresholdPass of the
		// recent scorings.
		boolean change = false;

		countBernoulli += count;
		correctBernoulli += error;

		bernoulliProb = correctBernoulli / countBernoulli;
		double z = 1.9;
		double[] cwilson = buildWilsonConfidence(bernoulliProb, countBernoulli,
				z);

		errorConfidence = cwilson[0];

		if (errorConfidence < min)
			min = errorConfidence;

		// A rise is any positive step; an equal bound counts as no rise.
		double rateChange = errorConfidence - lastSum;
		double ratePast = lastSum - lastLastSum;

		if (rateChange > 0)
			diff.add(true);
		else
			diff.add(false);
		int tmp = 0;
		for (Boolean b : diff) {
			if (b)
				tmp++;
		}

		if (tmp > thresholdPass) {

			change = true;
		}
		System.out.println(time + " " + bernoulliProb + " " + cwilson[0] + ""
				+ time + " " + tmp + " " + change + "");

		lastLastSum = lastSum;
		lastSum = errorConfidence;

		return change;
	}

	/*
	 * Compare accuracy of the classifier for some time stamps
	 */
	private boolean compareQuality(int timeslot) {

		boolean change = false;
		double accuracy = -1;
		// Key is the timeslot the bids were sent in; returns false without touching the statistics
		// when no bids were logged or the MDP has not been solved yet.
		BidsBook book = bidsSent.get(timeslot);

		int countBid = 0;
		double countCorrect = 0.0;
		double countError = 0.0;

		if (book != null && currentMDP.getpCleared() != null) {
			for (Bid b : book.getBids()) {

				int action = b.getValue();
				boolean cleared = b.getCleared();

				// countBid is the bid's position, i.e. its state, so this is the predicted
				// clearing probability of that action in that state.
				double transition = currentMDP.getpCleared()[action][countBid];

				// A probability of exactly 0.5 satisfies neither test and counts as an error.
				if (transition > 0.5 && cleared) {
					countCorrect++;
				}
				if (transition < 0.5 && !cleared) {
					countCorrect++;
				}

				countBid++;
			}

			accuracy = countCorrect / ((double) book.getBids().size());
			countError = book.getBids().size() - countCorrect;

			change = compareCorrectModel(timeslot, countError, book.getBids()
					.size());

			WriteFile.toFileAppend("accuracy" + id + ".txt", timeslot + " "
					+ accuracy + "\n");

		}

		return change;
	}

	/**
	 * Compare the transition matrices of the two models
	 */

	private void compare(int currentTimeSlot) {

		// Both branches fire when countSlots reaches w (the first one just doubles each side);
		// after firing countSlots restarts at 0 and the increment below makes it 1.
		if ((numLearnedStrategies == 0 && (countSlots * 2) == (w * 2))
				|| (numLearnedStrategies > 0 && countSlots == w)) {

			double[][] transitionMDP1 = currentMDP.getpCleared();
			longMDP.computeTransitions(transactionsLong);
			double[][] transitionMDP2 = longMDP.getpCleared();

			// A difference above THRESHOLD (0.10) is taken as drift and triggers a full reset.
			double val = MarketMDP.compare(transitionMDP1, transitionMDP2);

			WriteFile.toFileAppend("MESharp" + id + ".txt", "Compare at round:"
					+ val + " at " + currentTimeSlot + " " + THRESHOLD + "\n");

			if (val > THRESHOLD) {
				reset();
			}

			countSlots = 0.0;
		}

		countSlots++;
	}

	/**
	 * Reset all books and strategies
	 */
	private void reset() {
		// Zeroing counterTimeslots makes activate re-solve the MDP after w more activations, using
		// only transactions gathered after this point.
		indexStart = currentTimeSlot;
		System.out.println("Reset Books:" + currentTimeSlot);

		resetBook();
		resetLongBook();
		counterTimeslots = 0;
		numLearnedStrategies++;
		currentMDP.reset();
		longMDP.reset();

		diff.clear();
		errorConfidence = 0;
		correctBernoulli = 0;
		countBernoulli = 0;
	}

	/**
	 * Reset books of the current MDP
	 */
	private void resetBook() {

		for (TransactionBook book : transactions) {
			book.reset();
		}

	}

	private void resetLongBook() {

		for (TransactionBook book : transactionsLong) {
			book.reset();
		}

	}

	/**
	 * Random exploring
	 */

	private boolean explore() {
		double rnd = Math.random();
		if (rnd < this.exploringThreshold) {
			return true;
		}
		return false;
	}

	/**
	 * Every order is 20000 kWh, i.e. 20 MWh after submitOrder's conversion.
	 */
	private double simulateDemand() {

		// Constant size order in kWh
		return 20000;
	}

	public double submitOrder(double neededKWh, TimeslotRepo timeslotRepo,
			int timeslot, BrokerContext master,
			HashMap<Integer, Order> lastOrder, Double price) {
		/*
		 * Submits an order for the needed amount of energy in the given
		 * timeslot
		 */

		double limitPrice = -1.0;
		double minMWh = 0.001;
		// normalize demand to MWh
		double neededMWh = neededKWh / 1000.0;

		// A null price means no MDP price or an exploring step; a random action is used instead.
		if (price == null) {
			// Default
			limitPrice = computeLimitPrice(timeslotRepo, timeslot, neededMWh,
					lastOrder);
		} else {
			limitPrice = price;
		}

		Order order = new Order(master.getBroker(), timeslot, neededMWh,
				limitPrice);

		// Overwrites any earlier order stored for the same target timeslot.
		lastOrder.put(timeslot, order);

		master.sendMessage(order);

		// Write submitted order (timeslot/(state)/needed/lastOrder.price
		int numberState = timeslot - timeslotRepo.currentSerialNumber() - 1;
		WriteFile.toFileAppend("ordersSubmited" + id + ".txt", timeslot + " ("
				+ numberState + ") " + neededMWh + " " + limitPrice + " "
				+ timeslotRepo.currentSerialNumber() + "\n");

		return limitPrice;
	}

	protected Double computeLimitPrice(TimeslotRepo timeslotRepo,
			int timeslot, double amountNeeded,
			HashMap<Integer, Order> lastOrder) {

		// Uniform distribution to select an action
		int index = (int) (Math.random() * mapActions.size());
		return (double) mapActions.get(index);
	}

	public void trackingOrder(Orderbook orderbook) {

	}

	/*
	 * Gets the transaction Data and saves to the correct place
	 */
	public void trackingTransaction(MarketTransaction tx) {

		StringBuilder builder = new StringBuilder();
		// Compute the difference to get the state
		int state = tx.getTimeslotIndex() - tx.getPostedTimeslotIndex();

		// Too old Transaction no need to keep count
		if (state >= 0 && state < this.numberMaxTimeslots) {

			Transaction t = new Transaction(tx.getId(), tx.getPrice(),
					tx.getMWh(), (int) tx.getTimeslotIndex());
			transactions.get(state).add(t);
			transactionsLong.get(state).add(t);
			// The index to keep count of the cleared Times
			int originalTime = (int) tx.getPostedTimeslotIndex() - 1;
			bidsSent.get(originalTime).setClearedBid(state);

			builder.append(t + " " + state + " " + tx.getTimeslotIndex());

		}

		WriteFile.toFileAppend("transactionBook" + id + ".txt",
				builder.toString() + "\n");
	}

	public void trackingCleared(ClearedTrade trade) {

	}

	public double BootstrapdataHandler(BrokerContext master,
			MarketBootstrapData data) {
		return 0.0;
	}

	public double getMeanMarketPrice() {
		return meanMarketPrice;
	}

	/**
	 * Reads the balancing transactions
	 */
	public void balancingTransaction(BalancingTransaction tx) {
		tx.getCharge();
	}

}
