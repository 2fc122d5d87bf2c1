package org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools;

import java.util.ArrayList;

/**
 * An ordered list of states used as a map key: equal when the states are equal in order.
 */
public class arrayOfStates {

    private ArrayList<State> states;

    public arrayOfStates(ArrayList<State> in_states) {
	states = in_states;
    }

    @Override
    public String toString() {
	return states.toString();
    }

    @Override
    public boolean equals(Object o) {
	if(o!=null && o.getClass()==this.getClass()) {
	   return ((arrayOfStates)o).states.equals(states);
	}
	else {
	   return false;
	}
    }

    @Override
    public int hashCode() {
	return states.hashCode();
    }
}
