/*
 * Pairs a state with an action and fixes the name "state -- action" at construction; Reward uses
 * this name as its lookup string.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools;

public class StateAction {
    
    private State s;
    private Action a;
    private String name;

    public StateAction(State state, Action action) {
	s = state;
	a = action;
	// The name is built only once, so renaming the state or the action later does not change this
	// pair's name or its equality.
	name = state.getName()+" -- "+action.getName();
    }
    
    public State getState() {
	return s;
    }
    
    public Action getAction() {
	return a;
    }
    
    public String getName() {
	return name;
    }
    
    @Override
    public String toString() {
	return s+" - "+a;
    }

    @Override
    public boolean equals(Object o) {
	if(o!=null && o.getClass()==this.getClass()) {
	   StateAction tmp = (StateAction)o;
	   return tmp.getName().compareTo(name)==0;
	}
	else {
	   return false;
	}
    }

    @Override
    public int hashCode() {
	int hash = 7;
	hash = 41 * hash + (this.s != null ? this.s.hashCode() : 0);
	hash = 41 * hash + (this.name != null ? this.name.hashCode() : 0);
	return hash;
    }
}
