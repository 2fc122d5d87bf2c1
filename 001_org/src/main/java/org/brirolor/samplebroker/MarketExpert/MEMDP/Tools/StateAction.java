/*
 * Pairs a state with an action and keeps a "state -- action" name built once in the constructor.
 * Equality uses only that name, and Reward uses it as a lookup key.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP.Tools;

public class StateAction{
    private State s;
    private Action a;
    private String name;

    public StateAction(State state, Action action) {
        this.s = state;
        this.a = action;
        // For a state "low" and an action "buy", the name is "low -- buy". Renaming the state or
        // action later does not update this name.
        this.name = state.getName()+" -- "+action.getName();
    }

    public State getState() {
        return this.s;
    }

    public Action getAction() {
        return this.a;
    }

    public String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return this.s + " - " + this.a;
    }
    
    @Override
    public boolean equals(Object o) {
        if(o != null && o.getClass() == this.getClass()) {
            StateAction tmp = (StateAction)o;
            // Two pairs are equal when their cached names match, whichever State and Action
            // objects they hold.
            return tmp.getName().compareTo(name) == 0;
        } else{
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
