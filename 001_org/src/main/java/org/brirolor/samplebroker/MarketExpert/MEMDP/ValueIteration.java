/*
 * Solves an MDP by value iteration. Each sweep computes Q(s,a) = R(s,a) + gamma * sum over s' of
 * P(s,s',a) * U(s'), and sets each state's value to its best Q. Sweeps repeat until no state's
 * value changes by more than epsilon. The last sweep's Q-values are then turned into a greedy
 * policy that keeps tied actions. That policy is stored both here and on the MDP, so getPolicy
 * returns null until valueIteration has run.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.Action;
import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.Policy;
import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.State;
import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.StateAction;

public class ValueIteration<S extends State, A extends Action> {

    private double gamma = 0;
    private Policy policy;

    /**
     * Accepts gamma only in (0, 1]. For example, 0.9 passes, while 0 and 1.5 throw.
     */
    public ValueIteration(double gamma) {
        if (gamma > 1.0 || gamma <= 0.0) {
            throw new IllegalArgumentException("Gamma must be > 0 and <= 1.0");
        }
        this.gamma = gamma;
        this.policy = null;
    }

    public double getGamma() {
        return gamma;
    }

    public Policy getPolicy() {
        return policy;
    }

    public Map<StateAction, Double> valueIteration(MDP mdp, double epsilon) {
        ArrayList<StateAction> stateActions = new ArrayList<>();
        for (State s : mdp.getStates()) {
            for (Action a : mdp.getActions()) {
                StateAction stateAction = new StateAction(s, a);
                stateActions.add(stateAction);
            }
        }
        // U holds the values from the previous sweep, Udelta the values being computed now, and
        // Ufin the Q-value of each pair. All three start at 0.
        Map<State, Double> U = create(mdp.getStates(), new Double(0));
        Map<State, Double> Udelta = create(mdp.getStates(), new Double(0));
        Map<StateAction, Double> Ufin = create(stateActions, new Double(0));

        double delta = 0;
        double minDelta = epsilon;
        int count = 0;
        do {

            // Copying the new values into U at the start of each sweep means every sweep reads
            // only the previous sweep's values. The order in which states are visited therefore
            // does not change the result.
            U.putAll(Udelta);
            delta = 0;
            for (State s : mdp.getStates()) {
                Collection<Action> actions = mdp.getActions();

                // Starting at negative infinity lets a state whose Q-values are all negative still
                // take its best one. With no actions, the value stays 0.
                double aMax = 0;
                if (actions.size() > 0) {
                    aMax = Double.NEGATIVE_INFINITY;
                }
                for (Action a : actions) {
                    double aSum = 0;
                    for (State sDelta : mdp.getStates()) {
                        aSum += (mdp.transitionProbability(s, sDelta, a) * U.get(sDelta).doubleValue());
                    }

                    // For example, a reward of 2, gamma 0.9 and an expected next value of 10 give
                    // 2 + 0.9 * 10 = 11.
                    aSum = mdp.getReward(s, a) + (gamma * aSum);

                    if (Double.isNaN(aSum)) {
                        System.out.println("NAN value in value iteration: " + mdp.getReward(s, a) + " ");
                    }
                    // Each sweep overwrites these entries, so after the loop Ufin holds the
                    // Q-values of the final sweep.
                    Ufin.put(new StateAction(s, a), aSum);
                    if (aSum > aMax) {
                        aMax = aSum;
                    }
                }
                Udelta.put(s, aMax);

                // delta ends the sweep as the largest absolute change of any state's value.
                double aDiff = Math.abs((Udelta.get(s).doubleValue() - U.get(s).doubleValue()));
                if (aDiff > delta) {
                    delta = aDiff;
                }
            }
            count++;
        } while (delta > minDelta);
        policy = getPolicyFromQsa(Ufin, mdp.getStates(), mdp.getActions());
        mdp.setPolicy(policy);
        return Ufin;
    }

    /**
     * Works in two passes over each state's actions. The first pass finds the highest Q-value, and
     * the second keeps every action that reaches it. For Q-values 3, 5 and 5, both actions with 5
     * are kept and Policy.getAction later chooses between them. Every state-action pair must be
     * present in U.
     */
    public static Policy getPolicyFromQsa(Map<StateAction, Double> U, Collection<State> states, Collection<Action> actions) {
        HashMap policy = new HashMap();
        for (State s : states) {
            ArrayList<Action> actionMax = new ArrayList<>();
            double aMax = Double.NEGATIVE_INFINITY;
            for (Action a : actions) {
                StateAction sa = new StateAction(s, a);
                double aSum = U.get(sa).doubleValue();
                if (aSum >= aMax) {
                    aMax = aSum;
                }
            }
            for (Action a : actions) {
                StateAction sa = new StateAction(s, a);
                double aSum = U.get(sa).doubleValue();
                if (aSum >= aMax) {
                    actionMax.add(a);
                }
            }
            policy.put(s, actionMax);
        }
        // The no-argument constructor leaves the map empty, so this setPolicy call is the one that
        // takes effect.
        Policy temp = new Policy();
        temp.setPolicy(policy);
        return temp;
    }

    /**
     * Every key is mapped to the same value object, which is harmless for an immutable value such
     * as Double.
     */
    public static <K, V> Map<K, V> create(Collection<K> keys, V value) {
        Map<K, V> map = new HashMap<K, V>();
        for (K k : keys) {
            map.put(k, value);
        }
        return map;
    }

}
