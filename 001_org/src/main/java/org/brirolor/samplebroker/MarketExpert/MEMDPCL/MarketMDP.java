package org.brirolor.samplebroker.MarketExpert.MEMDPCL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brirolor.samplebroker.MarketExpert.MEMDP.Transaction;
import org.brirolor.samplebroker.MarketExpert.MEMDP.TransactionBook;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.State;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.WholesaleAction;

/**
 * Finite-horizon MDP over lead times. pCleared[action][leadTime] is the estimated chance that a
 * bid at that action's price clears.
 */
public class MarketMDP {
	
		
	private Collection<State> states;				// 0...N-1	
	private Collection<WholesaleAction> actions; 
	private double[][] pCleared;
	private double[] value;

	private int numberOfTimeSteps;
	private int numberOfActions;
	static String SUCCESS_STATE = "s_suc"; // Keeping track of the SUCCESS STATE as reward, not utilized afterwards
											// absorvent state value then.

	public MarketMDP(int numberSlots, HashMap<Integer, Double> mapActions) {
		numberOfTimeSteps = numberSlots;
		numberOfActions = mapActions.size();
		makeStatesActions(mapActions);
		
	}

	public void reset() {
		pCleared = null;
		value = null;
	}

	/**
	 * Backward induction from value[0] = |balancingPrice|. Each later entry is the minimum
	 * expected cost of bidding now versus waiting. Example: p=0.6 at price 20 with a previous
	 * value of 500 gives 12 + 200 = 212.
	 */
	protected double[] solveMDP(double[][] pCleared, double balancingPrice) {
		// Variables for the MDP
		// Reward at the end of the queue
		value = new double[numberOfTimeSteps + 1];
		for (int i = 0; i <= numberOfTimeSteps; i++) {
			if (i == 0) {
				// Give weight to the balancing <Not used if rewards are -;
				value[i] = Math.abs(balancingPrice);
			} else {
				// Compute value as weighted by probabilities
				value[i] = valueOfS(pCleared, i - 1, value[i - 1]);
			}
		}
		return value;
	}

	/**
	 * Computes the value of an anticipated state s, by looking at the best action
	 * (for the broker)
	 * 
	 * @param state
	 * @param vPrevious
	 *            Value of previous state (queue) - weighted based on probability of
	 *            bidding without clearing
	 * @return
	 */
	private double valueOfS(double[][] pCleared, int state, double vPrevious) {

		// Default value of action
		double v = Double.POSITIVE_INFINITY;
		Iterator<WholesaleAction> actionsIt = actions.iterator();
		while (actionsIt.hasNext()) {
			WholesaleAction a = actionsIt.next();
			// Magnitudes turn negative buy prices into costs to minimise.
			double limitPrice = Math.abs(a.getPrice()); //Prices are positive so far
			int index = a.getActionInt();
			// value = p * (orderPrice)+(1-p)*(oldValue) -- the best one will be selected from this
			double tmp1 = pCleared[index][state] * limitPrice;
			double tmp2 = (1 - pCleared[index][state]) * vPrevious;
			double val = tmp1 + tmp2;
			if (val < v) {
				v = val;
			}
		}
		return v;
	}

	/**
	 * Computes probabilities of clearing (given x, goes to y ==> just do marginal
	 * probability based on logs for now history)
	 * 
	 * @param transactions
	 */
	protected double[][] computeTransitions(ArrayList<TransactionBook> transactions) {
		// Rows are indexed by action key, so keys must be 0..size-1. The list needs
		// numberOfTimeSteps books.
		pCleared = new double[actions.size()][numberOfTimeSteps];

		// from state i to state i+1
		for (WholesaleAction a : actions) {
			for (int i = 0; i < numberOfTimeSteps; i++) {
				pCleared[a.getActionInt()][i] = computeTransition(transactions.get(i), a.getPrice());
			}
		}
		return pCleared;

	}

	/**
	 * @param book
	 * @param limitPrice
	 * @return
	 */
	private double computeTransition(TransactionBook book, double limitPrice) {
		double numerator=0;
		double denominator=0;
		
		
		for (Transaction t : book.getTransactionBook()){
			if (Math.abs(t.getPrice()) < Math.abs(limitPrice))
				numerator += t.getEnergy();
			denominator += t.getEnergy();
		}
		
		double probability = numerator/denominator;
		if (numerator == 0)
			probability = 0;
		return probability;
	}


	/**
	 * MDP functions for interaction. Set vector of states and actions for
	 * interaction.
	 */
	// state action combination
	private void makeStatesActions(Map<Integer, Double> actionsMap) {
		// List of all possible states of the MDP
		states = new ArrayList<State>();

		for (int i = 0; i <= numberOfTimeSteps; i++) {
			states.add(new State("s_" + i));
		}
		states.add(new State(SUCCESS_STATE));

		// List of all possible actions from different states of MDP

		actions = new ArrayList<WholesaleAction>();
		Iterator<?> it = actionsMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Double> e = (Map.Entry<Integer, Double>) it.next();
			actions.add(new WholesaleAction("a_" + e.getKey(), e.getKey(), e.getValue()));
		}
	}

	/**
	 * @param s
	 * @return State number given the state
	 */
	private static int getStateNumber(State s) {

		// The success state maps to -1. Other names parse the number after the first underscore.
		if (s.getName().compareTo(SUCCESS_STATE) == 0) {
			return -1;
		}

		String str = s.getName().substring(s.getName().indexOf("_") + 1);
		return Integer.parseInt(str);
	}
	
	//compares two matrices of transitions from MDP.. MDP1 = Current  MDP2 = Past MDP
	public static double compare(double[][] mdp1, double[][] mdp2){
		
		double sum = 0; double val = 0;
		// Distance mdp1 and mdp2
		for (int i=0;i<mdp1.length;i++){
			for (int j =0; j<mdp1[i].length;j++){
				sum += Math.abs(mdp1[i][j]-mdp2[i][j]);				
			}
		}
		int totalSpace = mdp1.length * mdp1[0].length *2;
		val = sum/(double)totalSpace;
		
		return val;
	}

	public double[][] getpCleared() {
		return pCleared;
	}
	public void setpCleared(double[][] pCleared) {
		this.pCleared = pCleared;
	}
	public double[] getValue() {
		return value;
	}
	public void setValue(double[] value) {
		this.value = value;
	}
	public int getNumberOfTimeSteps() {
		return numberOfTimeSteps;
	}
	public void setNumberOfTimeSteps(int numberOfTimeSteps) {
		this.numberOfTimeSteps = numberOfTimeSteps;
	}
	public int getNumberOfActions() {
		return numberOfActions;
	}
	public void setNumberOfActions(int numberOfActions) {
		this.numberOfActions = numberOfActions;
	}
	
	public String transitionToString(){
		StringBuilder builder = new StringBuilder();
		// Null until computeTransitions has run or after reset.
		if (pCleared==null)
			return null;
		for (int i=0;i< pCleared.length;i++){
			for (int j=0;j<pCleared[i].length;j++){
				builder.append(pCleared[i][j]+ " ");
			}
			builder.append("\n");
		}
		return builder.toString();

	}

	

}
