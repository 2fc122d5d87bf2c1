package org.brirolor.samplebroker.MarketExpert.MEMDP.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.Action;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.Policy;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.State;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.StateAction;

/**
 * Value iteration solver for an MDP.
 *
 * @param <S> type of State (or it's child) class used
 * @param <A> type of Action (or it's child) class used
 */
public class ValueIteration<S extends State, A extends Action> {

  /**
   * Discount factor indicates how far-sighted the agent
   * is when making decision. Smaller it is smaller the
   * future steps are considered for decision and also
   * larger it is, larger the future steps are.
   * <p>
   * 0 &lt; gamma &lt;= 1
   */
  private double gamma = 0;

  /**
   * Performed policy
   */
  private Policy policy;

  /**
   * A gamma of exactly 1 is accepted; the loop below has no iteration cap, so termination then
   * depends on the MDP.
   */
  public ValueIteration(double gamma) {
    if (gamma > 1 || gamma <= 0) {
      throw new IllegalArgumentException("Gamma must be > 0 and <= 1.0");
    }

    this.gamma = gamma;
    this.policy = null;
  }

  /**
   * Get the discount factor (gamma) of the agent
   */
  public double getGamma() {
    return this.gamma;
  }

  /**
   * Get the performed policy of the agent
   *
   * @return
   */
  public Policy getPolicy() {
    return this.policy;
  }

  /**
   * Performs the valueIteration algorithm.
   * The agent is run until the largest utility change is no more than maxda
   *
   * @param mdp
   * @param maxda
   */
  public Map<StateAction, Double> valueIteration(MDP mdp, double maxda) {

    // Keys of the Q map; later lookups use new StateAction objects, so StateAction must compare by
    // content.
    ArrayList<StateAction> stateActions = new ArrayList<>();
    for (State s : mdp.getStates()) {
      for (Action a : mdp.getActions()) {
        StateAction stateAction = new StateAction(s, a);
        stateActions.add(stateAction);
      }
    }

    // For every state we'll
    // maintain a utility in two
    // different maps. The first is the
    // previous step, the second the current step
    // so create the maps
    Map<State, Double> U = create(mdp.getStates(), new Double(0));
    Map<State, Double> Udelta = create(mdp.getStates(), new Double(0));
    Map<StateAction, Double> Ufin = create(stateActions, new Double(0));

    double delta = 0;

    double minDelta = maxda;

    int count = 0;
    // Value Iteration algorithm
    do {
      // Copy the utilities of the current step into
      // the previous step's map
      U.putAll(Udelta);
      delta = 0;

      for (State s : mdp.getStates()) {

        Collection<Action> actions = mdp.getActions();
        // With no actions the state's value stays 0.0; otherwise start at negative infinity so
        // negative Q values can still win.
        double aMax = 0.0;

        if(actions.size()>0){
          aMax=Double.NEGATIVE_INFINITY;
        }

        for (Action a : actions) {
          double aSum = 0;
          for (State sDelta : mdp.getStates()) {
            aSum += mdp.transitionProbability(s, sDelta, a) * U.get(sDelta);
          }
          // Q(s,a) = R(s,a) + gamma * sum of P(s'|s,a) * U(s'). E.g. R 1, gamma 0.9, two
          // successors at 0.5 with U 10 and 20: 1 + 0.9 * 15 = 14.5.
          aSum = mdp.getReward(s, a) + gamma * aSum;
          if(Double.isNaN(aSum)) {
            System.out.println("NAN value in value iteration: " + mdp.getReward(s,a) +" ");
          }
          // Q is overwritten every sweep from the previous sweep's U, so the returned map belongs
          // to the final sweep.
          Ufin.put(new StateAction(s,a), aSum);
          if (aSum > aMax) {
            aMax = aSum;
          }
        }
        Udelta.put(s, aMax);

        // delta is the largest change of any state in this sweep; the loop stops once it is at
        // most maxda, e.g. maxda 0.01 stops when no state moved by more than 0.01.
        double aDiff = Math.abs(Udelta.get(s) - U.get(s));
        if (aDiff > delta) {
          delta = aDiff;
        }
      }
      count++;
    } while (delta > minDelta);

    this.policy = this.getPolicyFromQsa(Ufin, mdp.getStates(), mdp.getActions());
    // The new policy also replaces any policy already on the MDP.
    mdp.setPolicy(this.policy);

    return Ufin;
  }

  /**
   * Utility function for creating a map from a list of
   * keys and a default value.
   *
   * @param keys
   * @param value
   * @return A map with each key mapped to the given default value.
   */
  public static <K, V> Map<K, V> create(Collection<K> keys, V value) {
    Map<K, V> map = new HashMap<K, V>();
    for (K k : keys) {
      map.put(k, value);
    }
    return map;
  }

  /**
   * Transforms a regular Q(s, a) map to a policy (Policy).
   */
  public static Policy getPolicyFromQsa(Map<StateAction, Double> U, Collection<State> states, Collection<Action> actions) {
    Policy temp;

    // Each value stored is a list of actions, not a single Action.
    HashMap policy = new HashMap<State,Action>();

    for (State s : states) {
      ArrayList<Action> actionMax = new ArrayList<Action>();
      double aMax = Double.NEGATIVE_INFINITY;
      for (Action a : actions) {
        StateAction sa = new  StateAction(s,a);

        // Every state-action pair must be in U; a missing one unboxes null and throws.
        double aSum = U.get(sa);
        // The first pass finds the top Q and the second keeps every action equal to it, so ties
        // give several actions for a state.
        if (aSum >= aMax) {
          aMax = aSum;
        }
      }

      for (Action a : actions) {
        StateAction sa = new StateAction(s,a);

        double aSum = U.get(sa);
        if (aSum >= aMax) {
          actionMax.add(a);
        }
      }
      policy.put(s,actionMax);
    }

    temp = new Policy();
    temp.setPolicy(policy);
    return temp;
  }
}
