/*
 * Contract for a decision process over typed states and actions: start state, transition
 * probabilities and policy installation.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools;

public interface MDPInterface<S extends State, A extends Action> {
    
    public S getInitialState(); 
    
    public double transitionProbability(State currentState, State nextState, Action action);
      
    public void setPolicy(Policy policy);
}
