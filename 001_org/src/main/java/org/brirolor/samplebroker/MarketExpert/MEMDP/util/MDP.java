package org.brirolor.samplebroker.MarketExpert.MEMDP.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.Action;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.MDPInterface;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.Policy;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.Reward;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.State;

/**
 * Base class for a Markov Decision Process. It contains the
 * set of states and actions (you can get them or set them),
 * transition functions per action, the rewards for each
 * state-action pair and the policy of the agent.
 */
public abstract class MDP implements MDPInterface {

  /**
   * A map of every state in this mdp indexed by name with state as the entry.
   */
  protected Map<String, State> nameToState;
  /**
   * A map of every action in this mdp indexed by name with action as the entry.
   */
  protected Map<String, Action> nameToAction;
  /**
   * A set of states of this mdp.
   */
  protected Set<State> states;
  /**
   * The state in which the agent always starts.
   */
  protected State initialState;
  /**
   * A set of actions of this mdp.
   */
  protected Set<Action> actions;
  /**
   * A map which contains every state-action transition function (TransitionFunction) with action as key.
   */
  protected Map<Action, TransitionFunction> transitions;

  /**
   * Represents the reward of the state (or state-action pair depending on the setup)
   */
  protected Reward reward = null;

  /**
   * Represents the policy of the agent
   */
  protected Policy policy;


  /**
   * Script that initialize the basic elements
   */
  protected MDP() {

    nameToState = new HashMap<>();
    nameToAction = new HashMap<>();
    states = new LinkedHashSet<>();
    initialState = null;
    actions = new LinkedHashSet<>();
    transitions = new HashMap<>();
    // Reward stays null until initializeRewards runs, so setReward and getReward must only be
    // called after it.
    reward = null;

    policy = null;

  }

  /**
   * We initialize the reward vector
   * @return true if everything is ok, false if not
   */
  public boolean initializeRewards() {
    // Each call replaces earlier rewards with a new Reward built from the current states and
    // actions and 0.0, so add all states and actions first.
    if(states != null && actions != null) {
      reward = new Reward(states, actions, 0.0);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Update the reward value using strings
   * @param state as string
   * @param action as string
   * @param val value of the reward
   */
  public void setReward(String state, String action, double val) {
    reward.setValue(state, action, val);
  }


  /**
   * Update the reward value using State and Action classes
   * @param state as class
   * @param action as class
   * @param val value of the reward
   */
  public void setReward(State state, Action action, double val) {
    reward.setValue(state, action, val);
  }


  /**
   * Get the reward value using State and Action classes
   * @param state the desired state
   * @param action the desired action
   * @return the reward value for the state-action pair
   */
  public double getReward(State state, Action action) {
    // Looks the reward up by the names of the state and action, not by the objects themselves.
    return reward.getValue(state.getName(), action.getName());
  }

  /**
   * Add new state with the given index, if initial is true then make this state to be initial
   *
   * @param name
   * @param initial
   * @param index
   */
  public void setState(String name, boolean initial, int index) {
    // Reusing a name points nameToState at the new State; the name map only keeps the latest.
    State tmp = new State(name, index);
    states.add(tmp);
    nameToState.put(name, tmp);
    // A later initial state overwrites an earlier one.
    if (initial) {
      initialState = tmp;
    }
  }

  public void setState(String name, int index) {
    setState(name,false, index);
  }

  /**
   * Add new state, if initial is true then make this state to be initial
   *
   * @param name
   * @param initial
   */
  public void setState(String name, boolean initial) {
    // This overload builds the State without an index; use the indexed one if
    // transitionProbabiliitesToMatrix will be called, since that places rows and columns by
    // getIndex().
    State tmp = new State(name);
    states.add(tmp);
    nameToState.put(name, tmp);
    if (initial) {
      initialState = tmp;
    }
  }

  /**
   * Add new state
   * @param name
   */
  public void setState(String name) {
    setState(name, false);
  }

  /**
   * This function returns state with the given name
   * @param state
   * @return
   */
  public State getState(String state){
    return nameToState.get(state);
  }

  /**
   * Function that return all states in the MDP
   * @return a set of states
   */
  public Set<State> getStates(){
    return states;
  }
  
  @Override
  public State getInitialState() {
    return initialState;
  }

  /**
   * Add new action to the MDP transition function
   *
   * @param name
   */
  public void setAction(String name) {
    Action tmp = new Action(name);
    actions.add(tmp);
    nameToAction.put(name, tmp);
  }
  /**
   * Get action from name
   *
   * @param action
   */
  public Action getAction(String action) {
    return nameToAction.get(action);
  }
  /**
   * Get Set of actions
   */
  public Set<Action> getActions(){
    
    return actions;
  }

  /**
   * Creates new TransitionFunction in the MDP
   *
   * @param action
   * @param t
   */
  public void setTransitionFunction(Action action, TransitionFunction t) {

    transitions.put(action,t);
  }
  /**
   * Creates new TransitionFunction in the MDP
   *
   * @param action
   * @param t
   */
  public void setTransitionFunction(String action, TransitionFunction t) {
  
    // An unknown name gives a null action, and that null is then stored as the key.
    Action actiontmp = getAction(action);
    transitions.put(actiontmp,t);
  }

  /**
   * Add new Transition to the MDP transition function
   *
   * @param in_action
   * @param st
   * @param stNext
   * @param value
   */
  public void setTransitionValue(String in_action, State st, State stNext, double value) {
  
    // The action's TransitionFunction must already be registered with setTransitionFunction,
    // otherwise TFtmp is null here.
    Action actiontmp = getAction(in_action);
    TransitionFunction TFtmp = transitions.get(actiontmp);

    TFtmp.setTransitionValue(st,stNext,value);
  }


  /**
   * One entry per state of the MDP, zero-probability targets included; transitionProbability is
   * not defined in this class, so each subclass supplies it.
   */
  public Map<State, Double> getTransitionProbabilities(State s, Action a) {

    Map<State, Double> transitionProbabilities = new HashMap<State, Double>();

    for (State FinalState : states) {
      double transition_probability = transitionProbability(s, FinalState, a);
      transitionProbabilities.put(FinalState, transition_probability);
    }

    return transitionProbabilities;
  }

  /**
   * This method creates a transition matrix for a certain action
   * and returns it (matrix is double[][])
   * You should probably override this function
   *
   * @param a
   * @return transitionProbabilities Double[][] transition matrix
   */
  public double[][] transitionProbabiliitesToMatrix(Action a) {

    // State indices must be distinct and lie in 0..size-1, otherwise cells collide or fall outside
    // the array; e.g. 3 states need indices 0, 1 and 2.
    double[][] transitionProbabilities = new double[states.size()][states.size()];
    for(State s : states) {
      for(State sDelta : states) {
        transitionProbabilities[s.getIndex()][sDelta.getIndex()] =
            transitionProbability(s, sDelta, a);
      }
    }

    return transitionProbabilities;
  }

  /**
   * Returns null when no policy has been set.
   */
  public Map<State, Double> transitionWithPolicy(State s) {

    if(policy != null) {
      Action a = policy.getAction(s);
      return getTransitionProbabilities(s, a);
    }

    return null;

  }

  public Policy getPolicy(){
    return this.policy;
  }

  /**
   * Sets the new policy
   *
   * @param in_policy
   */
  @Override
  public void setPolicy(Policy in_policy) {
    this.policy = in_policy;
  }

  /**
   * Prints the mdp
   */
  @Override
  public String toString(){
    String st = " ";
    st = st + " MDP_________________________\n";
    st = st + " states: " + this.states+"\n";
    st = st + " actions: " + this.actions+"\n";
    st = st + " transitions: " + this.transitions+"\n";
    st = st + " rewards: "+this.reward+"\n";
    st = st + " policy: "+this.policy+"\n";
    st = st + "____________________________";
    return st;
  }

}
