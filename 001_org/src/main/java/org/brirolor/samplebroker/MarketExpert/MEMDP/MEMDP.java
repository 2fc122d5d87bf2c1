/*
 * Adapts state, action, transition and reward collections built from the MEMDPCL Tools types into
 * the util MDP base class. The constructor registers each state by name and index, then each
 * action by name, then calls initializeRewards. Only after that does it attach one
 * TransitionFunction per action and write every reward entry. transitionProbability reads a value
 * from the TransitionFunction stored for the given action.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.Action;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.State;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.StateAction;
import org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools.WholesaleAction;

public class MEMDP extends org.brirolor.samplebroker.MarketExpert.MEMDP.util.MDP {

	private Map<StateAction, Double> r;

	public MEMDP(Collection<State> states,
			Collection<WholesaleAction> actions,
			Map<Action, org.brirolor.samplebroker.MarketExpert.MEMDP.util.TransitionFunction> transitions,
			Map<StateAction, Double> rewards) {

		//Set the states
		for(State s : states){
			setState(s.getName(), s.getIndex());
		}

		//Set the actions
		for(Action action : actions){
			setAction(action.getName());
		}

		//initialize the rewards
		initializeRewards();

		//set the transition functions
		Iterator<Map.Entry<Action, org.brirolor.samplebroker.MarketExpert.MEMDP.util.TransitionFunction>> it = transitions.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Action, org.brirolor.samplebroker.MarketExpert.MEMDP.util.TransitionFunction> e = (Map.Entry<Action, org.brirolor.samplebroker.MarketExpert.MEMDP.util.TransitionFunction>)it.next();
			setTransitionFunction(e.getKey(), e.getValue());
		}

		//set the rewards function - r is the rewad function
		r = new HashMap<StateAction, Double>();
		// Each reward entry is passed to setReward as a separate state and action, and also copied
		// into r under its original StateAction key.
		Iterator<Map.Entry<StateAction, Double>> itR = rewards.entrySet().iterator();
		while(itR.hasNext()){
			Map.Entry<StateAction, Double> e = (Map.Entry<StateAction, Double>)itR.next();
			setReward(e.getKey().getState(), e.getKey().getAction(), e.getValue().doubleValue());

			r.put(e.getKey(), e.getValue());
		}
	}

	@Override
	public double transitionProbability(State InitialState, State FinalState,Action a){
		// Precondition: a TransitionFunction must be registered for a, otherwise this lookup
		// yields null and the next call throws NullPointerException.
		org.brirolor.samplebroker.MarketExpert.MEMDP.util.TransitionFunction TStemp=transitions.get(a);
		double probability = TStemp.getTransitionValue(InitialState, FinalState);
		return probability;
	}

}
