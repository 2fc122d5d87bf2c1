package org.brirolor.samplebroker.MarketExpert.MEMDP;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.Action;
import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.MDPInterface;
import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.Policy;
import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.Reward;
import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.State;

/**
 * Object that stores a MDP and provides some basic
 * functions as accesors or to compute probabilities
 *
 */
public abstract class MDP implements MDPInterface{
	/**
	 * Mapping between the state name and the correspondent Object
	 */
	protected Map <String,State> nameToState = new HashMap <String,State> ();
	/**
	 * Mapping between the action name and the correspondent Object
	 */	
	protected Map <String,Action> nameToAction = new HashMap <String,Action> ();
	
	/**
	 * Set of the states
	 */
	protected Set<State> states;
	
	/**
	 * Initial state of the MDP
	 */
	protected State initialState;
	
	/**
	 * Set of the actions
	 */
	protected Set <Action> actions;
	
	/**
	 * Map of the transition, for each action we have a TransitionFunction
	 * object 
	 */
	protected Map <Action, TransitionFunction> transitions;
	
	/**
	 * Reward of the MDP
	 */
	protected Reward reward;
	
	/**
	 * Policy used
	 */
	protected Policy policy;
	
	/**
	 * Linked sets keep states and actions in insertion order for every later loop over them.
	 * Reward, initial state and policy stay null until set.
	 */
	protected MDP(){
		states = new LinkedHashSet<State>();
		actions = new LinkedHashSet<Action>();
		transitions = new HashMap<Action, TransitionFunction>();
		reward  = null;
		initialState = null;
		policy = null;
	}
	
	/**
	 * Initialize the Rewards. It is necessary to call it after the definition
	 * of the states and the actions.
	 * 
	 * @return True if the initialization is executed correctly false otherwise
	 */
	public boolean initializeRewards(){
		// The reward table is built from the states and actions present now, with every pair
		// starting at 0.0. States or actions added later get no entry.
		if(states == null || actions == null) return false;
		reward = new Reward(states, actions, 0.0);
		return true;		
	}
	
	/**
	 * Set the reward r(state,action)=val.
	 * 'state' and 'action' are the names used to identify the corresponding objects.
	 * 
	 * @param state the name of the state
	 * @param action the name of the action
	 * @param val the value of the reward
	 */
	public void setReward(String state, String action, double val){
		// Requires initializeRewards to have run first, since reward is null until then.
		reward.setValue(state, action, val);		
	}
	
	/**
	 * Set the reward r(state,action)=val.
	 * 
	 * @param state the State object
	 * @param action the Action object
	 * @param val the value of the reward
	 */
	public void setReward(State state, Action action, double val){
		reward.setValue(state, action, val);	
	}
	
	/**
	 * Get the reward r(state,action)
	 * 
	 * @param state the state
	 * @param action the action
	 * @return the reward r(state,action)
	 */
	public double getReward(State state, Action action){
		// The lookup goes by name, so two State or Action objects with the same name share one
		// reward cell.
		return reward.getValue(state.getName(),action.getName());
	}
	
	/**
	 * Definition of a state with a specific name and index
	 * @param name the name of the state
	 * @param initial true if this state is the initial one 
	 * @param index the index of the state
	 */
	public void setState(String name, boolean initial, int index){
		State tmp= new State(name,index);
		states.add(tmp);
		nameToState.put(name, tmp);
		if (initial){
			// If more than one state is flagged initial, the last one set wins.
			initialState = tmp;
		}
	}
	/**
	 * Definition of a state with a specific name and index
	 * @param name name of the state
	 * @param index the index of the state
	 */
	public void setState(String name, int index){
		setState(name, false, index);
	}
	
	/**
	 * Definition of a state with a specific name. The state with
	 * 'initial' set to true is used as initial state of the MDP.
	 * @param name name of the state
	 * @param initial true if the state is the initial one
	 */
	public void setState(String name, boolean initial){
		
		State tmp= new State(name);
		states.add(tmp);
		nameToState.put(name, tmp);
		if (initial){
			initialState = tmp;
		}
	}
	
	/**
	 * Definition of a state with a specific name that is not the
	 * initial state.
	 * @param name name of the state
	 */
	public void setState(String name) {
			setState(name, false);
	}
	
	/**
	 * Get the State object from the name
	 * @param state the name of the state
	 * @return the correspondent State Object
	 */
	public State getState(String state){
		return nameToState.get(state);
	}
	
	/**
	 * Get the Set of all the states in the MDP
	 * 
	 * @return the Set of all the states  
	 */
	public Set<State> getStates() {
		return states;
	}
	
	/**
	 * Get the Start State
	 */
	public State getInitialState(){
		return initialState;		
	}
	
	/**
	 * Define an action for the MDP
	 * @param name name of the action
	 */
	public void setAction(String name){
		Action tmp = new Action(name);
		actions.add(tmp);
		nameToAction.put(name, tmp);
	}
	
	/**
	 * Get the action Object from its name
	 * @param action the name of the action
	 * @return the correspondent Action obect
	 */
	public Action getAction(String action){
		return nameToAction.get(action);
	}
	
	/**
	 * Get the Set of all the actions of the MDP  
	 * @return The Set of actions
	 */
	public Set<Action> getActions(){
		return actions;
	}

	/**
	 * Adds the transition function to the MDP
	 * @param a the action
	 * @param t the TransitionFunction
	 */
	public void setTransitionFunction (Action a, TransitionFunction t){
		transitions.put(a, t);
	}
	/**
	 * Adds the transition function to the MDP
	 * @param action the name of the action
	 * @param t the TransitionFunction
	 */	
	public void setTransitionFunction (String action, TransitionFunction t){
		Action actiontmp=getAction(action);
		// An unknown action name resolves to null, and the function is then stored under a null
		// key.
		transitions.put(actiontmp,t);
	}
	
	/**
	 * Define the value of the transition  T(s^\prime \mid a, s)  
	 * 
	 */
	public void setTransitionValue(String in_action, State st, State stNext, double value){
		Action actiontmp=getAction(in_action);
		// Requires a TransitionFunction already set for this action; otherwise TFtmp is null and
		// the call throws.
		TransitionFunction TFtmp=transitions.get(actiontmp);
		TFtmp.setTransitionValue(st, stNext, value);	
	}
	
	/**
	 * Computes the transition probabilities for state s and action a
	 * @param s the current state
	 * @param a the action
	 * @return the probability of reaching each state
	 */
	public Map<State, Double> getTransitionProbabilities(State s, Action a){

		Map<State, Double> transitionProbabilities = new HashMap<State, Double>();
		
		// Every state gets an entry, including those with probability 0.
		for (State FinalState: states){
			double transition_probability = transitionProbability(s, FinalState, a);
			transitionProbabilities.put(FinalState, transition_probability);
			
		}
		return transitionProbabilities;
	}
	/**
	 * Rows and columns follow State.getIndex, not set order. Each index must be distinct and lie
	 * in 0..size-1, or the write goes out of bounds.
	 */
	public double[][] transitionProbabiliitesToMatrix(Action a){
		double transitionProbabilities [][] = new double[states.size()][states.size()];
		for (State s: states){
			for (State sDelta: states){
				transitionProbabilities[s.getIndex()][sDelta.getIndex()] = transitionProbability(s, sDelta, a); 
			}
		}
		return transitionProbabilities;
	}
	/**
	 * Computes the tranistion taking into account the policy set in the object
	 * 
	 * @param s the current state
	 * @return the transition probability T(s^\prime \mid a(s), s) 
	 * for each s^\prime\in S with a(s) the action
	 * specified by the policy for the state s
	 */
	public Map<State, Double> transitionWithPolicy(State s){
		// With no policy set, the result is null rather than an empty map.
		if (policy!=null){
			Action a=policy.getAction(s);
			return	getTransitionProbabilities(s,a);
		}
		return null;
	}
	
	/**
	 * Get the current policy
	 * 
	 * @return the Policy
	 */
	public Policy getPolicy(){
		return policy;		
	}

	/**
	 * Adds the policy to the MDP
	 */
	public void setPolicy(Policy in_policy){
		policy = in_policy;
	}
	
	public String toString(){
		String st = " ";
		st += " MDP_________________________\n";
		st += " states: " + states + "\n";
		st += " actions: " + actions + "\n";
		st += " transitions: " + transitions + "\n";
		st += " rewards: " + reward + "\n";
		st += " policy: " + policy + "\n";
		st += "____________________________";
		return st;	
	}

}
