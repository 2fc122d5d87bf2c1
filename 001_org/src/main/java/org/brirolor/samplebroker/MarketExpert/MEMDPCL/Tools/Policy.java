/*
 * Maps each state to a list of candidate actions and picks one of them for a given state. The map
 * comes either from the map constructor or, once, from setPolicy after the empty constructor.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Policy {

    private Map<State, List<Action>> policy;

    public Policy() {
	policy = null;
    }

    public Policy(Map<State, Action> simplePolicy) {
	policy = new HashMap<State, List<Action>>();
	Iterator it = simplePolicy.entrySet().iterator();
	while (it.hasNext()) {
	    Map.Entry<State, Action> element = (Map.Entry<State, Action>) it.next();
	    // Each single action is wrapped in a one-element list, so lookups work on the same list
	    // form that setPolicy stores.
	    List<Action> newList = new ArrayList<Action>();
	    newList.add(element.getValue());
	    policy.put(element.getKey(), newList);
	}
    }
    
    /**
     * Sets the policy only if none has been set yet.
     */
    public void setPolicy(Map<State, List<Action>> in_policy) {
	if (policy == null) {
	    policy = in_policy;
	}
    }
    
    /**
     * Returns the action for the state, picking one at random when several are stored.
     */
    public Action getAction(State s) {
	List<Action> list = policy.get(s);
	if (list == null) {
	    return null;
	} else {
	    if (list.size() == 1) {
		return list.get(0);
	    } else {
		// Math.random lies in [0,1), so the index stays within 0..size-1; with three actions, 0.7
		// gives 2.1, which truncates to 2.
		int index = (int) (Math.random() * list.size());
		return list.get(index);
	    }
	}
    }
    
    @Override
    public String toString() {
	return policy + " ";
    }
}
