/*
 * Stores a reward for each state-action pair, all starting at one given value, and reads or
 * changes them by name. The constructor builds every StateAction and indexes it by its "state --
 * action" name. The setters and the getter rebuild that same name string to find the pair. Rewards
 * are therefore reached by name and not by object identity.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP.Tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Reward {

    // Rewards associated with StateAction combinations.
    Map<StateAction, Double> rewards;
    
    // States.
    private Set<State> states;
    
    // Actions.
    private Set<Action> actions;
    
    protected Map<String,State> nameToState  = new HashMap<String,State>();	
    protected Map<String,Action> nameToAction = new HashMap<String,Action>();
    protected Map<String, StateAction> nameToStateActions = new HashMap<String, StateAction>();
    

    /**
     * Every pair of a state and an action gets the same starting reward. For example, 2 states and
     * 3 actions give 6 entries.
     */
    public Reward(Collection<State> states, Collection<Action> actions, double value){
        this.rewards = new HashMap();
        boolean setNames = false;
        for(State s: states){
            nameToState.put(s.getName(),s);
            for(Action a: actions){
                StateAction tmp = new StateAction(s, a);
                nameToStateActions.put(tmp.getName(), tmp);
                rewards.put(tmp, value);
                // Actions are indexed only during the first state's pass, because every later pass
                // walks the same actions. With no states, no action names are recorded.
                if(!setNames)
                    nameToAction.put(a.getName(),a);
            }
            setNames= true;
        }
    }
    
    public void setValue(State state, Action action, double val){
        // The key must match StateAction's name format exactly, with " -- " between the state name
        // and the action name.
        StateAction tmp = nameToStateActions.get(state.getName()+" -- "+action.getName());
        this.rewards.put(tmp, val);
    }

    public void setValue(String state, String action, double val){
        StateAction tmp = nameToStateActions.get(state+" -- "+action);
        this.rewards.put(tmp, val);
    }
    
    /**
     * The pair must exist, because the stored Double is returned as a primitive double.
     */
    public double getValue(String state, String action){
        StateAction tmp = nameToStateActions.get(state+" -- "+action);
        return(rewards.get(tmp));
    }
    
    public String toString(){
        return(this.rewards+" .");
    }
}
