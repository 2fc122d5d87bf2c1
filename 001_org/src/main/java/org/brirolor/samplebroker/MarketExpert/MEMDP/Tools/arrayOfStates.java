package org.brirolor.samplebroker.MarketExpert.MEMDP.Tools;

import java.util.ArrayList;

/**
 * An ordered list of states used as a map key: equal when the states are equal in order.
 */
public class arrayOfStates {
	private ArrayList<State> states;

	public arrayOfStates(ArrayList<State> in_states) {
		this.states = in_states;
	}

	public String toString() {
		return this.states.toString();
	}

	public boolean equals(Object o) {
        if(o != null && o.getClass() == this.getClass()) {
            return ((arrayOfStates)o).states.equals(states);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return states.hashCode();
    }

}
