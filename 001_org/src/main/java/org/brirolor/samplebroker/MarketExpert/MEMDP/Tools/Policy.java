/*
 * Holds, for each state, a list of actions that are equally good and hands one back when asked.
 * The map constructor wraps each single action in a one-element list. The no-argument constructor
 * leaves the map null, so setPolicy must run before getAction is called. With several tied
 * actions, getAction picks one of them at random.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Policy {

    private Map<State, List<Action>> policy;

    public Policy() {
        this.policy = null;
    }

    public Policy(Map<State, Action> simplePolicy) {
        this.policy = new HashMap<>();
        Iterator it = simplePolicy.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<State, Action> element = (Map.Entry) it.next();
            List<Action> newList = new ArrayList<>();
            newList.add(element.getValue());
            this.policy.put(element.getKey(), newList);
        }
    }

    /**
     * Only the first assignment takes effect. Once a map is present, later calls are ignored.
     */
    public void setPolicy(Map<State, List<Action>> in_policy) {
        if (this.policy == null) {
            this.policy = in_policy;
        }
    }

    /**
     * A state with no entry gives null, and a one-element list always gives its only action.
     */
    public Action getAction(State s) {
        List<Action> list = this.policy.get(s);
        if (list == null) {
            return null;
        }
        if (list.size() == 1) {
            return list.get(0);
        }

        // pick one of the tied actions at random
        int index = (int) ((double) Math.random() * list.size());
        return list.get(index);
    }

    @Override
    public String toString() {
        return this.policy + " ";
    }

}
