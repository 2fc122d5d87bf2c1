/*
 * Holds a numeric reward for every state-action pair, keyed by StateAction objects and reachable
 * through the name "state -- action". The constructor builds every pair up front with one starting
 * value, and setValue and getValue then find pairs by that name string.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Reward {

    Map<StateAction, Double> rewards; ;
    private Set<State> states;
    private Set<Action> actions;
    protected Map<String, State> nameToState;
    protected Map<String, Action> nameToAction;
    protected Map<String, StateAction> nameToStateActions;

    /**
     * With two states, two actions and value 0, four entries are created, "s1 -- a" through "s2 --
     * b", each set to 0.
     */
    public Reward(Collection<State> states, Collection<? extends Action> actions, double value) {
        nameToState = new HashMap<String, State>();
	nameToAction = new HashMap<String, Action>();
	nameToStateActions = new HashMap<String, StateAction>();

        rewards = new HashMap<StateAction, Double>();
        
	StateAction tmp;
	boolean setNames = false;
	
	for (State s : states) {
	   nameToState.put(s.getName(),s);
	   for (Action a : actions) {
	      tmp = new StateAction(s,a);
	      nameToStateActions.put(tmp.getName(), tmp);
	      rewards.put(tmp, value);
	      // action names only need to be registered on the first pass
	      if (!setNames) {
		 nameToAction.put(a.getName(),a);
	      }
	   }
	   setNames =  true;
	}  
    }
    
    public void setValue(State state, Action action, double val) {	
	// The key string must match the format StateAction builds: the state name, then " -- ", then
	// the action name.
	StateAction tmp = nameToStateActions.get(state.getName()+" -- "+action.getName());
	rewards.put(tmp, val);
    }
    
    public void setValue(String state, String action, double val) {	
	StateAction tmp = nameToStateActions.get(state+" -- "+action);
	rewards.put(tmp, val);
    }

    /**
     * Reads only pairs the constructor created, looked up by the same name format.
     */
    public double getValue(String state, String action) {
	StateAction tmp = nameToStateActions.get(state+" -- "+action);
	return rewards.get(tmp).doubleValue();
    }
    
    @Override
    public String toString() {
        return rewards + " .";
    }
}
