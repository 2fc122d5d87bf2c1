/*
 * Records one transition: a state-action pair and the state it leads to. Equality and the hash
 * both combine the pair and the next state, so objects of this type can serve as map or set keys.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP.Tools;

public class StateActionState {
	private StateAction stateAction;
    private State nextState;
	
	public StateActionState(StateAction in_stateAction, State in_nextState) {
		this.stateAction = in_stateAction;
        this.nextState = in_nextState;
	}
	
	/**
	 * Delegates to the stored pair, so a pair must be set before this is called.
	 */
	public Action getAction() {
		return this.stateAction.getAction();
	}
	
	public StateAction getStateAction() {
		return this.stateAction;
	}
	
	public void setStateAction(StateAction in_stateAction) {
		this.stateAction = in_stateAction;
	}
    
    public State getNextState() {
		return this.nextState;
	}
	
	public void setNextState(State in_nextState) {
		this.nextState = in_nextState;
	}
	
	public String toString() {
		return this.stateAction + " -> " + this.nextState;
	}
	
	public boolean equals(Object o) {
        if(o != null && o.getClass() == this.getClass()) {
            StateActionState tmp = (StateActionState)o;
            // The pair is compared by its cached name and the next state by State.equals, which
            // compares names. The other object's pair and next state must be non-null, because the
            // methods are called on them.
            return tmp.getStateAction().equals(stateAction) && tmp.getNextState().equals(nextState);
        } else {
            return false;
        }
    }
    
    public int hashCode() {
        int hash = 7;
        // A null part adds 0 to the hash instead of calling hashCode on it.
        hash = 97 * hash + (this.stateAction != null ? this.stateAction.hashCode() : 0);
        hash = 97 * hash + (this.nextState != null ? this.nextState.hashCode() : 0);
        return hash;
    }

}
