package org.brirolor.samplebroker.MarketExpert.MEMDP.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.State;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.arrayOfStates;

/**
 * A transition matrix for a each action encoded in a map
 */
public class TransitionFunction {

  /**
   * Keys are (initial, final) pairs; every lookup builds a fresh key, so lookups only succeed if
   * arrayOfStates compares by content.
   */
  private Map<arrayOfStates, Double> transition;

  public TransitionFunction(){
    this.transition = new HashMap<arrayOfStates, Double>();
  }

  /**
   * New transition value is added
   *
   * @param Initialstate
   * @param Finalstate
   * @param value
   */
  public void setTransitionValue(State Initialstate, State Finalstate, double value) {

    // Order matters: the initial state comes first, so (a,b) and (b,a) are separate entries.
    ArrayList<State> states = new ArrayList<State>();
    states.add(Initialstate);
    states.add(Finalstate);

    transition.put(new arrayOfStates(states), value);

  }
  
  /**
   * Get the transition value from the matrix
   *
   * @param Initialstate
   * @param Finalstate
   * @return Transition value
   */
  public double getTransitionValue(State Initialstate, State Finalstate) {

    ArrayList<State> states = new ArrayList<State>();
    states.add(Initialstate);
    states.add(Finalstate);

    arrayOfStates statesPair = new arrayOfStates(states);

    // The pair must have been set; a missing pair yields null, and unboxing it to double throws
    // NullPointerException.
    return transition.get(statesPair);
  }

  /**
   * @param Initialstate
   * @param allStates
   * @return particular Map of transition value
   */
  public Map<State, Double> getTransitionValueS(State Initialstate, Collection<State> allStates) {

    Map<State, Double> probTransitions = new HashMap<State, Double>();

    for (State Finalstate : allStates) {
      ArrayList<State> states = new ArrayList<State>();
      states.add(Initialstate);
      states.add(Finalstate);
      arrayOfStates key = new arrayOfStates(states);
      // Same rule as getTransitionValue: every state in allStates needs a stored value for
      // Initialstate.
      double val = transition.get(key);
      probTransitions.put(Finalstate, val);
    }

    return probTransitions;
  }

  /**
   * Checks if the given state has max probability
   *
   * @param InitialState
   * @param FinalState
   * @param allStates
   * @return
   */
  public boolean isMaxProbability(State InitialState, State FinalState, Collection<State> allStates) {

    ArrayList<State> states = new ArrayList<State>();
    states.add(InitialState);
    states.add(FinalState);

    arrayOfStates key = new arrayOfStates(states);
    double value = transition.get(key);

    // Shortcuts: exactly 1 returns true without scanning, and exactly 0 returns false even when
    // every other target is also 0.
    if (value == 1) {
      return true;
    }

    if (value == 0) {
      return false;
    }

    boolean isMax = true;
    for (State s : allStates) {
      if (s.equals(FinalState)) {
        continue;
      }
      ArrayList<State> tmp = new ArrayList<State>();
      tmp.add(InitialState);
      tmp.add(s);

      arrayOfStates tmpkey = new arrayOfStates(tmp);
      double tmpTransition = transition.get(tmpkey);
      // Ties still count as max: only a strictly larger value makes this false, so several targets
      // can be max at once.
      if(tmpTransition>value){
        isMax = false;
        break;
      }
    }

    return isMax;
  }

  /**
   * Prints the probabilities
   */
  @Override
  public String toString() {

    StringBuilder str = new StringBuilder();
    Iterator<Map.Entry<arrayOfStates, Double>> it = transition.entrySet().iterator();

    str.append("<<");
    while (it.hasNext()) {
      Map.Entry e = (Map.Entry) it.next();
      arrayOfStates tmp = (arrayOfStates) e.getKey();
      str.append(tmp + " , " + e.getValue() + "\n");
    }
    str.append(">>");
    return str.toString();
  }
}
