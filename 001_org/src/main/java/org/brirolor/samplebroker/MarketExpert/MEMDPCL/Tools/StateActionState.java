/*
 * Represents one transition: a state-action pair together with the state it leads to. Two
 * transitions are equal when both the pair, compared by name, and the next state, compared by
 * name, match, and the hash combines the same two parts.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools;

public class StateActionState {

    private StateAction stateAction;
    private State nextState;

    public StateActionState(StateAction in_stateAction, State in_nextState) {
	stateAction = in_stateAction;
	nextState = in_nextState;
    }
    
    public Action getAction() {
	return stateAction.getAction();
    }
    
    public StateAction getStateAction() {
	return stateAction;
    }
    
    /**
     * Changing either part while the object is a key in a hash-based collection changes its hash,
     * and the entry can then no longer be found.
     */
    public void setStateAction(StateAction in_stateAction) {
	stateAction = in_stateAction;
    }
    
    public State getNextState() {
	return nextState;
    }
    
    public void setNextState(State in_nextState) {
	nextState = in_nextState;
    }
    
    @Override
    public String toString() {
	return stateAction+" -> "+nextState;
    }
    
    @Override
    public boolean equals(Object o) {
	if(o!=null && o.getClass()==this.getClass()) {
	   StateActionState tmp = (StateActionState)o;
	   return tmp.getStateAction().equals(stateAction) && tmp.getNextState().equals(nextState);
	}
	else {
	   return false;
	}
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + (this.stateAction != null ? this.stateAction.hashCode() : 0);
        hash = 97 * hash + (this.nextState != null ? this.nextState.hashCode() : 0);
        return hash;
    }
}
