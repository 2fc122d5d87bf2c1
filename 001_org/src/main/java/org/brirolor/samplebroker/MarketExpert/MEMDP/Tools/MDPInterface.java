package org.brirolor.samplebroker.MarketExpert.MEMDP.Tools;

/**
 * 
 * MDP interface.
 *
 */
public interface MDPInterface<S extends State, A extends Action> {
    /**
     * Get the initial state of the MDP.
     * @return initial state
     */
	public S getInitialState();
	
	/**
	 * Probability of reaching sPrime from sDelta under action a; value iteration sums it over all
	 * states.
	 */
	public double transitionProbability(State sDelta, State sPrime, Action a);
     
	public void setPolicy(Policy policy);
}
