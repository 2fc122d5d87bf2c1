package org.brirolor.samplebroker.MarketExpert.MEMDP;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.Action;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.State;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.StateAction;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.WholesaleAction;

/**
 * States s_0..s_N count the timeslots remaining, plus s_suc once energy has cleared. There is one
 * action per discretized price.
 */
public class TacTexMDP {

	private Collection<State> states;
	private Collection<WholesaleAction> actions;

	private ArrayList<StateAction> stateActions;

	private MEMDP mdp;

	private Map<Action, org.brirolor.samplebroker.MarketExpert.MEMDP.util.TransitionFunction> tHat;

	private Map<StateAction, Double> rHat;

	private int numberOfTimeSteps;

	private int numberOfActions;

	/**
	 * Recognised by name; getStateNumber maps it to -1.
	 */
	static String SUCCESS_STATE = "s_suc";


	/**
	 * Builds the states, the actions and the initial MDP
	 * 
	 * @param numberSlots
	 * @param mapActions
	 */
	public TacTexMDP (int numberSlots, HashMap<Integer, Double> mapActions){

		this.numberOfTimeSteps = numberSlots;

		this.numberOfActions = mapActions.size();

		makeStatesActions(mapActions);

		initialize();
	}


	public void initialize(){
		// Create collection of all possible state/action pairs
		// Set up transition and reward maps
		stateActions = new ArrayList<StateAction>();
		for(State s : this.states){
			for(WholesaleAction a : this.actions){

				StateAction stateAction = new StateAction(s, a);
				stateActions.add(stateAction);
			}
		}

		tHat = new HashMap<Action, org.brirolor.samplebroker.MarketExpert.MEMDP.util.TransitionFunction>();
		for(Action a : this.actions){
			tHat.put(a, new org.brirolor.samplebroker.MarketExpert.MEMDP.util.TransitionFunction());
		}
		
		rHat = new HashMap<StateAction, Double>();
		for(StateAction stateAction : this.stateActions){
			rHat.put(stateAction, 0.0);
			for (State nextState : this.states) {
				// Every state/next-state pair gets an explicit 0.0 entry for each action.
				tHat.get(stateAction.getAction()).setTransitionValue(
						stateAction.getState(), nextState, 0.0);
			}
		}

		mdp = new MEMDP(this.states, this.actions, this.tHat, this.rHat);

	}

	public MEMDP getMDP(){
		return mdp;
	}

	/**
	 * Rebuilds the MDP from the clearing probabilities and the balancing price
	 * 
	 * @param pCleared
	 * @param balancingPrice
	 */
	private void initializeModel(double[][] pCleared, double balancingPrice){

		rHat = new HashMap<StateAction, Double>();
		for(StateAction stateAction : this.stateActions){
			int stateNumber = getStateNumber(stateAction.getState());
			if (stateNumber==0){
				rHat.put(stateAction, balancingPrice);
			}
			else
				rHat.put(stateAction, 0.0);

			for (State nextState : this.states) {
				
					if (	(nextState.getName().compareTo(SUCCESS_STATE)==0) 
							&& (stateNumber!=-1)){
						// Set transition of stateAction from state => state_suc
							WholesaleAction wa = (WholesaleAction) stateAction.getAction();
							
							tHat.get(stateAction.getAction()).setTransitionValue(
									stateAction.getState(), nextState, pCleared[wa.getActionInt()][stateNumber]);
						
				
					// Set all other state transitions for stateAction
				}else{
					int nextStateNumber =  getStateNumber(nextState);
					WholesaleAction wa = (WholesaleAction) stateAction.getAction();
					if(stateNumber - nextStateNumber == 1){
						double prob = (1.0-pCleared[wa.getActionInt()][stateNumber]);
						
						tHat.get(stateAction.getAction()).setTransitionValue(
								stateAction.getState(), nextState, prob);
					}
				}
			}			
		}
		mdp = new MEMDP(this.states, this.actions, this.tHat, this.rHat);
	}
	
	/**
	 * Backward induction on expected cost. v[0] = |balancingPrice| and v[i] = min over actions of
	 * p*|price| + (1-p)*v[i-1], using column i-1. With a balancing cost of 500 and p = 0.4 at
	 * price 20, the result is 8 + 300 = 308.
	 */
	protected double[] solveMDP(double[][] pCleared, double balancingPrice){
		double[] v = new double[numberOfTimeSteps+1];
		for (int i=0; i<=numberOfTimeSteps; i++){
			if (i==0)
				v[i]= Math.abs(balancingPrice);
			else
				v[i]=valueOfS(pCleared,i-1,v[i-1]);
		}	
		
		return v;
	}
	
	private double valueOfS(double[][] pCleared, int state, double vPrevious){
		// Starts at infinity so that the cheapest action wins; with no actions the result stays
		// infinite.
		double v = Double.POSITIVE_INFINITY;
		Iterator<WholesaleAction> actionsIt = actions.iterator();
		while(actionsIt.hasNext()){
			WholesaleAction a = actionsIt.next();
			double limitPrice = Math.abs(a.getPrice());
			int index = a.getActionInt();
			double tmp1 = pCleared[index][state]*limitPrice;
			double tmp2 = (1-pCleared[index][state])*vPrevious;
			double val = tmp1 + tmp2;
			if (val<v)
				v = val;
		}
		
		return v;
	}
	/**
	 * Called to compute the probability of energy cleared
	 * for each of our actions and each timeslot position
	 * 
	 * @param transactions the transaction books, one per timeslot position
	 * @return the clearing probabilities indexed by action and position
	 */

	protected double[][] computeTransitions (ArrayList<TransactionBook> transactions){
		// Rows are indexed by getActionInt, so action ints must lie in 0..size-1.
		double[][] pCleared = new double[this.actions.size()][numberOfTimeSteps];
		for (WholesaleAction a: this.actions){
			for (int i=0; i< numberOfTimeSteps; i++){
				pCleared[a.getActionInt()][i] = computeTransition(transactions.get(i), a.getPrice());
			}
		}
		return pCleared;
	}
	
	/**
	 * Computes the fraction of the energy in the book cleared at a
	 * price below the limit price
	 * 
	 * @param book
	 * @param limitPrice
	 * @return the clearing probability
	 */
	private double computeTransition(TransactionBook book, double limitPrice){

		double numerator = 0.0, denominator = 0.0;
		double probability;
		for (Transaction t: book.getTransactionBook()){
			// The share of energy traded at a strictly smaller magnitude than the limit. With 10
			// MWh at -18, 30 MWh at -28 and a limit of -25, the result is 10/40 = 0.25.
			if (Math.abs(t.getPrice())<Math.abs(limitPrice))
				numerator+=t.getEnergy();

			denominator+=t.getEnergy();
		}
		probability = numerator/denominator;
		// An empty book gives 0/0; this turns it into 0.
		if (numerator == 0.0)
			probability = 0.0;
		
		return probability;
	}
	/**
	 * Creates the time step states, the success state and one action per price
	 * 
	 * @param actionsMap mapping of actions to discretized prices
	 */
	private void makeStatesActions(Map<Integer,Double> actionsMap){

		states = new ArrayList<State>();
		// Creates N+1 time-step states, so there are N+2 states in all with s_suc.
		for (int i = 0; i <=numberOfTimeSteps; i++) {
			states.add(new State("s_"+i));
		}
		states.add(new State(SUCCESS_STATE));
		
		actions = new ArrayList<WholesaleAction>();
		
		Iterator it = actionsMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer,Double> e = (Map.Entry<Integer,Double>)it.next();
			// Action named "a_"+key, with getActionInt equal to the key and the map value as its
			// price.
			actions.add(new WholesaleAction("a_"+e.getKey(),e.getKey(),e.getValue()));
			
		}

	

	}
	
	private static int getStateNumber(State s){
		if (s.getName().compareTo(SUCCESS_STATE)==0){
			return -1;
		}
		// Parses the text after the first underscore, so "s_12" gives 12.
		String str = s.getName().substring(s.getName().indexOf("_")+1);
		return Integer.parseInt(str);
	}

}
