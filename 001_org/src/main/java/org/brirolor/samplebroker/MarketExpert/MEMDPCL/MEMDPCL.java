/*
 * Runs a wholesale-market bidding loop that learns, from its own cleared trades, how likely each
 * limit price is to clear at each lead time, and turns that into one limit price per enabled
 * timeslot. The trade-tracking methods fill per-lead-time TransactionBooks and energy maps.
 * activate, called once per timeslot, scores the previous timeslot's bids against the learned
 * matrix and periodically asks MarketMDP to rebuild clearing probabilities and solve a backward
 * value recursion. It then submits one order per enabled slot. Every step is logged to text files
 * named with the id suffix.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDPCL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

import org.brirolor.common.BalancingTransaction;
import org.brirolor.common.ClearedTrade;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.Order;
import org.brirolor.common.Orderbook;
import org.brirolor.common.OrderbookOrder;
import org.brirolor.common.Timeslot;
import org.brirolor.common.msg.MarketBootstrapData;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.MarketExpert.MEMDP.MyBook;
import org.brirolor.samplebroker.MarketExpert.MEMDP.Transaction;
import org.brirolor.samplebroker.MarketExpert.MEMDP.TransactionBook;
import org.brirolor.samplebroker.MarketExpert.MEMDP.util.Bid;
import org.brirolor.samplebroker.MarketExpert.MEMDP.util.BidsBook;
import org.brirolor.samplebroker.MarketExpert.MEMDP.util.WriteFile;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.PortfolioManager;

public class MEMDPCL {

	/**
	 * Learned only from transactions, which compare empties at timeslot 460; longMDP reads
	 * transactionsLong, which is emptied there too.
	 */
	private MarketMDP currentMDP;
	private MarketMDP longMDP;
	int NOENERGY = 0;
	int BUY = 1;
	/**
	 * Counts activate calls since construction or the last reset in compare; the policy is
	 * re-solved only on the call where it equals w.
	 */
	int counterTimeslots;
	int numberActions;
	int numberTimeslots;
	/**
	 * Action index to negative limit price. Insertion order runs from the smallest to the largest
	 * absolute price, and both computeDiscretizedPrice methods depend on that order.
	 */
	LinkedHashMap<Integer, Double> mapActions;
	protected TreeMap<Integer, MyBook> infoCleared;
	/**
	 * Market-wide cleared MWh per delivery timeslot, summed in trackingCleared.
	 */
	protected HashMap<Integer, Double> energyCleared;
	/**
	 * Own cleared MWh per delivery timeslot, summed in trackingTransaction.
	 */
	protected HashMap<Integer, Double> myEnergyCleared;
	/**
	 * Index is the lead-time state, delivery timeslot minus posted timeslot, in the range 0 to
	 * numberTimeslots - 1.
	 */
	protected ArrayList<TransactionBook> transactions;
	protected ArrayList<TransactionBook> transactionsLong;
	/**
	 * Keyed by the timeslot in which activate sent the orders; each book holds the discretized
	 * action of every order sent then.
	 */
	protected TreeMap<Integer, BidsBook> bidsSent;
	protected int currentTimeSlot;
	
	private double meanMarketPrice = 0.0;
	private double balancingCharge = 0.0;

	private double exploringThreshold; // with what probability choose randomly
										// instead of policy
	private int w; // window sliding
	/**
	 * Compared against w in compare; it is reset to 0 and then incremented, so a comparison
	 * happens every w calls.
	 */
	private double countSlots; // counter for the window sliding
	private int numLearnedStrategies;
	private double THRESHOLD;
	private int indexStart;

	/**
	 * Action keys per value index from the last solve; null until the first solve, so orders use
	 * random prices until then.
	 */
	private int[] nextPrices;

	/**
	 * This and the next two fields are running totals for compareCorrectModel, zeroed when the
	 * books are reset at timeslot 460.
	 */
	private double bernoulliProb;
	private double countBernoulli;
	private double correctBernoulli;
	private double errorConfidence;
	private double min;
	private double lastSum;
	private double lastLastSum;
	private double changeThreshold;

	private String id = "WSU";

	/**
	 * Constructor: set up a new instance of MDP.
	 * 
	 * @param numberTimeSlots
	 */
	public MEMDPCL(int numberTimeSlots) {
		energyCleared = new HashMap<Integer, Double>();
		myEnergyCleared = new HashMap<Integer, Double>();
		WriteFile.toFile("orderBook" + id + ".txt", "");
		WriteFile.toFile("transactionBook" + id + ".txt", "");
		WriteFile.toFile("myEnergyBook" + id + ".txt", "");
		WriteFile.toFile("opponentEnergyBook" + id + ".txt", "");
		WriteFile.toFile("clearedBook" + id + ".txt", "");
		WriteFile.toFile("accuracy" + id + ".txt", "");
		WriteFile.toFile("ordersVector" + id + ".txt", "");
		WriteFile.toFile("MESharp" + id + ".txt", "");
		currentTimeSlot = 0;
		exploringThreshold = 0.05;
		w = 25;
		countSlots = 0;
		numLearnedStrategies = 0;
		counterTimeslots = 0;
		indexStart = 360 + w;
		THRESHOLD = 0.047;
		transactions = new ArrayList<TransactionBook>();
		transactionsLong = new ArrayList<TransactionBook>();
		// One book per lead-time state; trackingTransaction drops transactions whose state falls
		// outside this range.
		for (int i = 0; i < numberTimeSlots; i++) {
			transactions.add(new TransactionBook(i));
			transactionsLong.add(new TransactionBook(i));
		}
		bidsSent = new TreeMap<Integer, BidsBook>();
		numberTimeslots = numberTimeSlots;
		mapActions = new LinkedHashMap<Integer, Double>();
		mapActions.put(0, -15.0);
		mapActions.put(1, -20.0);
		mapActions.put(2, -25.0);
		mapActions.put(3, -30.0);
		mapActions.put(4, -35.0);
		numberActions = mapActions.size();
		numberTimeslots = numberTimeSlots;
		currentMDP = new MarketMDP(numberTimeSlots, mapActions);
		longMDP = new MarketMDP(numberTimeSlots, mapActions);
		// solveMDP uses its absolute value, 500, as the value of state 0, the cost of reaching
		// delivery uncleared.
		balancingCharge = -500;
	}

	/**
	 * For each price, walks the actions from the smallest absolute price up and keeps the first
	 * key whose absolute price is at least the input's. For example, 22 gives key 2 (-25), and 40
	 * runs past every action and keeps the last key, 4.
	 */
	protected int[] computeDiscretizedPrice(double[] originalPrice) {
		int[] discretized = new int[originalPrice.length];
		for (int i = 0; i < originalPrice.length; i++) {
			Iterator<?> it = mapActions.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, Double> e = (Map.Entry<Integer, Double>) it.next();
				discretized[i] = e.getKey();
				if (Math.abs(e.getValue()) >= Math.abs(originalPrice[i]))
					break;
			}
		}
		return discretized;
	}

	/**
	 * Same mapping for one price; -1 is returned only if mapActions is empty.
	 */
	protected int computeDiscretizedPrice(double originalPrice) {
		int discretized = -1;
		Iterator<?> it = mapActions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Double> e = (Map.Entry<Integer, Double>) it.next();
			discretized = e.getKey();
			if (Math.abs(e.getValue()) >= Math.abs(originalPrice))
				break;
		}
		return discretized;
	}

	// energyCleared has the energyCleared at each timeslot
	public void getOpponentEnergy(int timeslot) {
		// I don't have anything cleared in that timeslot
		if (energyCleared.get(timeslot) == null)
			return;

		// Opponent energy is market-cleared minus own-cleared MWh, e.g. 30 - 12 = 18; own energy
		// counts as 0 when nothing of ours cleared.
		double oppEnergy;
		double myEnergy = 0; // assuming we have 0 (No sales for the broker)
		if (myEnergyCleared.get(timeslot) != null) // or update with everything I have cleared
			myEnergy = myEnergyCleared.get(timeslot);
		oppEnergy = energyCleared.get(timeslot) - myEnergy;

		String line = "Opponent energy at:" + timeslot + " " + energyCleared.get(timeslot) + " "
				+ myEnergyCleared.get(timeslot) + " " + oppEnergy;
		WriteFile.toFileAppend("opponentEnergyBook" + id + ".txt", line + "\n");

	}

	/**
	 * Evaluates the previous timeslot, updates the policy when due and submits an
	 * order for every enabled timeslot.
	 * 
	 * @param timeslotRepo
	 */
	public void activate(TimeslotRepo timeslotRepo, BrokerContext master, PortfolioManager portfolioManager,
			HashMap<Integer, Order> lastOrder) {
		double neededKWh = 0.0;
		// Discretized action per enabled slot, stored in bidsSent so the next call can score it.
		Integer[] prices = new Integer[numberTimeslots];
		currentTimeSlot = timeslotRepo.currentTimeslot().getSerialNumber();
		// Both scorers read the bids sent one timeslot earlier, and each appends a line to the
		// accuracy file, so that file receives two lines per timeslot.
		compareQuality(currentTimeSlot - 1);
		quality(currentTimeSlot - 1);
		getOpponentEnergy(currentTimeSlot - 1); // retrieve the info on the past cleared transactions
		// With the counter starting at 0, this first fires on the 26th call and again 26 calls
		// after each reset, so the books then hold w timeslots of trades.
		if (counterTimeslots == w) {
			System.out.println("enter current" + timeslotRepo.currentSerialNumber());
			double[][] pCleared = currentMDP.computeTransitions(transactions);
			double[] v = currentMDP.solveMDP(pCleared, balancingCharge);
			// v has numberTimeslots + 1 entries with v[0] the balancing value, so enabled slot i
			// reads nextPrices[i + 1].
			nextPrices = computeDiscretizedPrice(v);
		}

		// Declared outside the loop: an exploring slot sets it to null, which makes submitOrder
		// choose a random price for that slot.
		Double price = null;
		// Runs after the solve above, so on the 26th call the current matrix already exists when
		// compare first fires.
		compare(timeslotRepo.currentSerialNumber());
		for (int i = 0; i < numberTimeslots; i++) {
			Timeslot timeslot = (Timeslot) timeslotRepo.enabledTimeslots().get(i);
			int index = timeslot.getSerialNumber() % master.getUsageRecordLength();
			// Each slot independently gets 15000 or 20000 kWh.
			neededKWh = simulateDemand();
			if (nextPrices != null)
				price = mapActions.get(nextPrices[i + 1]);
			if (explore())
				price = null;
			double valuePrice = submitOrder(neededKWh, timeslotRepo, timeslot.getSerialNumber(), master, lastOrder,
					price);
			// Random prices come from mapActions, so they map back exactly to their own key.
			prices[i] = computeDiscretizedPrice(valuePrice);
			System.out.println("put " + i + " on timeslot" + currentTimeSlot);
		}
		WriteFile.toFileAppend("ordersVector" + id + ".txt",
				Arrays.toString(prices) + " " + timeslotRepo.currentTimeslot().getSerialNumber() + "\n");
		// Keyed by currentTimeSlot; trackingTransaction finds it again as posted index minus one.
		BidsBook book = new BidsBook(currentTimeSlot, prices);
		bidsSent.put(currentTimeSlot, book);

		counterTimeslots++;
	}

	/**
	 * Aggregates whether the codes we guessed are correct... Computes a percentage
	 * 
	 * @param timeslot
	 * @return
	 */
	private double quality(int timeslot) {
		// -1 means no bids were sent at that timeslot or no matrix has been learned yet.
		double accuracy = -1;
		BidsBook book = bidsSent.get(timeslot);
		int countBid = 0;
		double countCorrect = 0;
		if (book != null && currentMDP.getpCleared() != null) {
			for (Bid b : book.getBids()) {
				int action = b.getValue();
				boolean cleared = b.getCleared();
				// The bid's position in the book is used as the state column, so a book may hold
				// at most numberOfTimeSteps bids.
				double transition = currentMDP.getpCleared()[action][countBid];
				// hard compare
				if (transition > 0.5 && cleared)
					countCorrect++;
				if (transition < 0.5 && !cleared)
					countCorrect++;
				countBid++;
			}
			// For example, 3 correct out of 5 bids gives 0.6.
			accuracy = countCorrect / (double) book.getBids().size();
			WriteFile.toFileAppend("accuracy" + id + ".txt", timeslot + " " + accuracy + "\n");
		}
		return accuracy;
	}

	private void compare(int currentTimeSlot) {
		// Both branches reduce to countSlots == w, since countSlots * 2 == w * 2 is the same test.
		if ((numLearnedStrategies == 0 && countSlots * 2 == w * 2) || (numLearnedStrategies > 0 && countSlots == w)) {
			double[][] transitionMDP1 = currentMDP.getpCleared();
			longMDP.computeTransitions(transactionsLong);
			double[][] transitionMDP2 = longMDP.getpCleared();
			// Mean absolute difference over twice the cell count; for 5x24 matrices whose
			// differences sum to 12, this gives 12 / 240 = 0.05. THRESHOLD is only written to the
			// log.
			double val = MarketMDP.compare(transitionMDP1, transitionMDP2);
			WriteFile.toFileAppend("MESharp" + id + ".txt",
					"Compare at round:" + val + " at " + currentTimeSlot + " " + THRESHOLD + "\n");

			// The books, counter and Bernoulli totals are reset only when a comparison falls
			// exactly on timeslot 460; the policy is then re-solved after w further calls.
			if (currentTimeSlot == 460) {
				indexStart = currentTimeSlot;
				System.out.println("Reset Books" + currentTimeSlot);
				resetBook();
				resetLongBook();
				counterTimeslots = 0;
				numLearnedStrategies++;
				bernoulliProb = 0;
				countBernoulli = 0;
				correctBernoulli = 0;
			}
			countSlots = 0;

		}
		countSlots++;
	}

	// This method compares the quality and prints it...
	// it adds another variable such as the error.. Comparing 2 of the same
	// quality (may be useful).. It returns a boolean about re starting the model or not
	private boolean compareQuality(int timeslot) {
		boolean change = false;
		double accuracy = -1;
		BidsBook book = bidsSent.get(timeslot);
		int countBid = 0;
		double countCorrect = 0, countError = 0;
		if (book != null && currentMDP.getpCleared() != null) {
			for (Bid b : book.getBids()) {
				int action = b.getValue();
				boolean cleared = b.getCleared();
				double transition = currentMDP.getpCleared()[action][countBid];
				// hard compare
				if (transition > 0.5 && cleared)
					countCorrect++;
				if (transition < 0.5 && !cleared)
					countCorrect++;
				countBid++;
			}
			accuracy = countCorrect / (double) book.getBids().size();
			// Errors are bids minus correct predictions, e.g. 5 - 3 = 2.
			countError = book.getBids().size() - countCorrect;
			change = compareCorrectModel(timeslot, countError, book.getBids().size());
			WriteFile.toFileAppend("accuracy" + id + ".txt", timeslot + " " + accuracy + "\n");
		}
		return change;
	}

	/**
	 * Computes the Wilson score interval. Input: the probability and the total
	 * number of observations (p,n)
	 * 
	 * @return upper and lower bound of the interval
	 */
	private double[] buildWilsonConfidence(double p, double n, double z) {
		// Returns {upper, lower} = (p + z²/2n ± z·sqrt(p(1-p)/n + z²/4n²)) / (1 + z²/n). For p =
		// 0.2, n = 100 and z = 1.9 this gives about 0.2858 and 0.1351.
		double[] c = new double[2];
		double tmp = (double) (p * (1 - p)) * (1 / (double) n);
		double tmp2 = (double) 1 / ((double) 4 * n * n);
		tmp2 = tmp2 * z * z;
		double sqrt = Math.sqrt(tmp + tmp2);
		double tmp3 = (double) 1 / (1 + (double) 1 / (double) n * z * z);
		c[0] = p + ((double) 1 / (2 * n)) * z * z + z * sqrt;
		c[1] = p + ((double) 1 / (2 * n)) * z * z - z * sqrt;
		c[0] = tmp3 * c[0];
		c[1] = tmp3 * c[1];
		return c;
	}

	private boolean compareCorrectModel(int time, double error, int count) {
		boolean change = false;

		// accumulate the error rate for the Wilson interval
		countBernoulli = countBernoulli + count;
		correctBernoulli = correctBernoulli + error;
		bernoulliProb = correctBernoulli / countBernoulli;
		double z = 1.9; // z-score of the confidence interval
		double[] cwilson = buildWilsonConfidence(bernoulliProb, countBernoulli, z);
		// Only the upper bound of the interval is kept.
		errorConfidence = cwilson[0];

		// get minimum
		if (errorConfidence < min)
			min = errorConfidence;
		double rateChange = (errorConfidence - lastSum);

		System.out.println(
				time + " " + bernoulliProb + " " + cwilson[0] + "" + time + " " + change + "");

		return change;
	}

	/**
	 * Called together with resetLongBook only at the timeslot-460 reset in compare.
	 */
	private void resetBook() {
		for (TransactionBook book : transactions)
			book.reset();
	}

	private void resetLongBook() {
		for (TransactionBook book : transactionsLong)
			book.reset();
	}

	/**
	 * Returns true with a probability of exploringThreshold, and false otherwise.
	 * 
	 * @return Exploring or not?
	 */
	private boolean explore() {
		// True with probability exploringThreshold, 0.05.
		double rnd = Math.random();
		if (rnd < exploringThreshold)
			return true;
		return false;
	}

	private double simulateDemand() {
		if (Math.random() > 0.5)
			return 20000;
		return 15000;
	}

	/**
	 * Places an order for power in a timeslot.
	 * 
	 * @param neededKWh
	 *            power to procure. Negative for consumption, positive for production
	 * @param timeslotRepo
	 * @param timeslot
	 * @param master
	 * @param lastOrder
	 * @param price
	 *            to be used in the order
	 * @return
	 */
	public double submitOrder(double neededKWh, TimeslotRepo timeslotRepo, int timeslot, BrokerContext master,
			HashMap<Integer, Order> lastOrder, Double price) {
		double limitPrice = -1;
		double minMWh = 0.001;
		// For example, 20000 kWh becomes 20.0 MWh.
		double neededMWh = neededKWh / 1000.0;
		if (price == null) {
			limitPrice = computeLimitPrice(timeslotRepo, timeslot, neededMWh, lastOrder);
		} else {
			limitPrice = price;
		}
		Order order = new Order(master.getBroker(), timeslot, neededMWh, limitPrice);
		// Replaces any earlier order kept for the same timeslot.
		lastOrder.put(timeslot, order);
		master.sendMessage(order);

		// Lead time minus one; a delivery slot of 370 at current slot 360 gives 9.
		int numberState = (timeslot - timeslotRepo.currentSerialNumber()) - 1;
		WriteFile.toFileAppend("ordersSubmited" + id + ".txt",
				timeslot + " (" + numberState + ") " + neededMWh + " " + limitPrice + " "
						+ timeslotRepo.currentSerialNumber() + "\n");
		return limitPrice;
	}

	/**
	 * Calculates the limit price for an order by picking the price of a random
	 * action.
	 * 
	 * @param timeslotRepo
	 * @param timeslot
	 * @param amountNeeded
	 * @return
	 */
	protected Double computeLimitPrice(TimeslotRepo timeslotRepo, int timeslot, double amountNeeded,
			HashMap<Integer, Order> lastOrder) {
		// Draws 0 to size - 1 uniformly; this relies on the action keys being exactly 0 to 4.
		int index = (int) (Math.random() * mapActions.size());
		return mapActions.get(index);
	}

	/**
	 * 
	 * @param orderbook
	 */
	public void trackingOrder(Orderbook orderbook) {
		// Logs each ask and bid as MWh@price, then the clearing price and timeslot index.
		StringBuilder builder = new StringBuilder();
		SortedSet<OrderbookOrder> asks = orderbook.getAsks();
		SortedSet<OrderbookOrder> bids = orderbook.getBids();
		Iterator<OrderbookOrder> i = asks.iterator();
		builder.append("Asks:");
		while (i.hasNext()) {
			OrderbookOrder order = i.next();
			builder.append(order.getMWh() + "@" + order.getLimitPrice() + ",");
		}
		builder.append("\n");
		i = bids.iterator();
		builder.append("bids:");
		while (i.hasNext()) {
			OrderbookOrder order = i.next();
			builder.append(order.getMWh() + "@" + order.getLimitPrice() + ",");
		}
		builder.append("\n");
		builder.append(orderbook.getClearingPrice() + " ");
		builder.append(orderbook.getTimeslotIndex() + " ");
		WriteFile.toFileAppend("orderBook" + id + ".txt", builder.toString() + "\n");

	}

	/**
	 * 
	 * @param tx
	 */
	public void trackingTransaction(MarketTransaction tx) {
		// Own transactions are added to the transaction books and to my cleared energy
		StringBuilder builder = new StringBuilder();
		// The lead time at which the trade was posted, used as the book index.
		int state = tx.getTimeslotIndex() - tx.getPostedTimeslotIndex();
		int timeslot = tx.getTimeslotIndex();
		if (state >= 0 && state < numberTimeslots) {
			Transaction t = new Transaction(tx.getId(), tx.getPrice(), tx.getMWh(), tx.getTimeslotIndex());
			builder.append(t + " " + state + " " + timeslot);
			transactions.get(state).add(t);
			transactionsLong.get(state).add(t);
			int originalTime = tx.getPostedTimeslotIndex() - 1;
			// Orders are stored under the activate timeslot, one before the posted index; state
			// marks the matching position in that BidsBook.
			bidsSent.get(originalTime).setClearedBid(state);

			// The first trade for a timeslot inserts its MWh, and later trades add to it.
			if (myEnergyCleared.get(timeslot) == null) {
				myEnergyCleared.put(timeslot, tx.getMWh());
			} else {
				double val = myEnergyCleared.get(timeslot);
				myEnergyCleared.put(timeslot, val + tx.getMWh());
			}
			String line = tx.getBroker().getUsername() + " " + t + " " + state + " " + tx.getTimeslotIndex() + " "
					+ myEnergyCleared.get(timeslot);
			WriteFile.toFileAppend("myEnergyBook" + id + ".txt", line + "\n");

		}
		// Appended even for out-of-range states, in which case an empty line is written.
		WriteFile.toFileAppend("transactionBook" + id + ".txt", builder.toString() + "\n");
	}

	/**
	 * 
	 * @param tx
	 */
	public void trackingCleared(ClearedTrade tx) {
		// CleareTransactions are informed... add to the energy at given timeslot
		StringBuilder builder = new StringBuilder();
		// The key is the delivery timeslot itself, not a lead-time state, which matches how
		// getOpponentEnergy reads energyCleared.
		int state = tx.getTimeslotIndex();
		Transaction t = new Transaction(tx.getId(), tx.getExecutionPrice(), tx.getExecutionMWh(), tx.getTimeslotIndex());
		System.out.println("cleared:" + t + " ");
		if (energyCleared.get(state) == null) {
			energyCleared.put(state, tx.getExecutionMWh());
		} else {
			double val = energyCleared.get(state);
			energyCleared.put(state, val + tx.getExecutionMWh());
		}
		builder.append(t + " " + state + " " + tx.getTimeslotIndex() + " " + energyCleared.get(state));
		WriteFile.toFileAppend("clearedBook" + id + ".txt", builder.toString() + "\n");
	}

	/**
	 * Ignores the bootstrap data and always returns 0.0.
	 */
	public double BootstrapdataHandler(BrokerContext master, MarketBootstrapData data) {
		return 0.0;
	}

	/**
	 * Handles a balancing transaction; the charge is currently not used.
	 * 
	 * @param tx
	 */
	public void balancingTransaction(BalancingTransaction tx) {
		tx.getCharge();
	}

	public double getMeanMarketPrice() {
		return meanMarketPrice;
	}
}
