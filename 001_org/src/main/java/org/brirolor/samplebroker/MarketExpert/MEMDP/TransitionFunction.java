/*
 * Stores the probability of moving from one state to another. Each probability is keyed by an
 * arrayOfStates built from the ordered pair (initial, final). Every setter and getter builds a new
 * key from the same two states in the same order to reach an entry. getTransitionValueS returns
 * one start state's full row. isMaxProbability checks whether a target state is among the most
 * likely successors. Every pair that is queried must have been set first, because the stored
 * Double is returned as a primitive double.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.State;
import org.brirolor.samplebroker.MarketExpert.MEMDP.Tools.arrayOfStates;

public class TransitionFunction {

    private Map<arrayOfStates, Double> transition = new HashMap<>();
    
    public TransitionFunction(){
        
    }
    
    /**
     * The order matters: (A, B) and (B, A) are built as separate keys.
     */
    public void setTransitionValue(State Initialstate, State Finalstate, double value){
        ArrayList<State> states = new ArrayList<>();
        states.add(Initialstate);
        states.add(Finalstate);
        this.transition.put(new arrayOfStates(states), value);
    }
    
    public double getTransitionValue(State Initialstate, State Finalstate){
        ArrayList<State> states = new ArrayList<>();
        states.add(Initialstate);
        states.add(Finalstate); 
        arrayOfStates statesPair = new arrayOfStates(states);
        return (this.transition.get(statesPair));
    }
    
    /**
     * Returns a map from each state in allStates to the chance of reaching it from Initialstate.
     * For example, the row {A: 0.7, B: 0.3} comes back as a map with those two entries.
     */
    public Map<State,Double> getTransitionValueS(State Initialstate, Collection<State> allStates){
        Map<State,Double> probTransitions = new HashMap<>();
        for( State Finalstate : allStates){
            ArrayList<State> states = new ArrayList<>();
            states.add(Initialstate);
            states.add(Finalstate); 
            arrayOfStates key = new arrayOfStates(states);
            double val = this.transition.get(key);
            probTransitions.put(Finalstate, val);
        }
        return probTransitions;
    }
    
    /**
     * Returns true when no other state in allStates has a strictly higher probability from
     * InitialState, so ties count as maximal.
     */
    public boolean isMaxProbability(State InitialState, State FinalState, Collection<State> allStates){
        ArrayList<State> states = new ArrayList<>();
        states.add(InitialState);
        states.add(FinalState);
        arrayOfStates key = new arrayOfStates(states);
        double value = this.transition.get(key);
        // A probability of 1.0 is taken to be the maximum, and 0.0 is taken not to be, so neither
        // case scans the other states.
        if (value==1.0) 
            return true;
        else if (value == 0.0)
            return false;
        else{
            boolean isMax = true;
            for (State s: allStates) {
                if (s.equals(FinalState))
                    continue;
                ArrayList<State> tmp = new ArrayList<>();
                tmp.add(InitialState);
                tmp.add(s);
                arrayOfStates tmpkey = new arrayOfStates(tmp);
                double tmpTransition = this.transition.get(tmpkey);
                // The scan stops at the first rival with a higher probability. For the row {A:
                // 0.4, B: 0.4, C: 0.2}, asking about B finds no strictly higher value and returns
                // true.
                if (tmpTransition > value){
                    isMax = false;
                    break;
                }
            }
            return isMax;
            
        }
        
    }
    
    @Override
    public String toString(){
        // Writes one "pair , probability" entry per line between << and >>. The order follows the
        // HashMap's iteration.
        StringBuilder str = new StringBuilder();
        Iterator it = this.transition.entrySet().iterator();
        str.append("<<");
        while(it.hasNext()){
            Map.Entry e = (Map.Entry) it.next();
            arrayOfStates tmp = (arrayOfStates) e.getKey();
            str.append(tmp+ " , "+e.getValue()+"\n");
        }
        str.append(">>");
        return str.toString();
    }
    
}
