/*
 * Picks one of the eight tariff actions at random per request, scores the tariffs returned last
 * time, then applies the action to the broker's own prices.
 */
package org.brirolor.samplebroker.tariffagent.fptagent;

import java.util.Random;

/**
 * The agent picks a random action each time new tariffs are requested.
 */
public class FPTRandomAgent {
	FPTAgentAction action;
	Double reward;
	Double[] costs;
	private final Double theta = 0.1;
	
	public FPTRandomAgent() {
		action = null;
		reward = 0.0;
		costs = new Double[2];
		costs[0] = 0.0;
		costs[1] = 0.0;
	}
	
	public Double[] getNewTariffs(double minConsumptionCost, double minProductionCost, double maxConsumptionCost,
			double maxProductionCost, double totalConsumption, double totalProduction, double ownConsumptionCost,
			double ownProductionCost) {
		chooseAction();
		// Scored against the costs from the previous call, before they are overwritten; the first
		// call scores the zero costs.
		if(action != null)
			reward = reward(totalConsumption, totalProduction, costs[0], costs[1]);
		
		costs = action.transition(minConsumptionCost, maxConsumptionCost, minProductionCost, 0.0, ownConsumptionCost, ownProductionCost);
		
		return costs;
	}
	
	/* Select action randomly from the action set */
	void chooseAction() {
		Random r = new Random(System.currentTimeMillis());
		Integer random_int = r.nextInt(Integer.MAX_VALUE);
		Integer index = 0;
		// nextInt(Integer.MAX_VALUE) is never negative, so the remainder is 0 to 7, covering
		// MAINTAIN through BOTTOM.
		index = new Integer (random_int.intValue() % 8);
		action = new FPTAgentAction(index);
	}
	
	Double reward(Double totalConsumption, Double totalProduction, Double consCost, Double prodCost) {
		// Example: consumption 100 at 0.1, production 80 at 0.05 gives 10 - 4 - 0.1*20 = 4.
		Double r = (consCost * totalConsumption) - (prodCost * totalProduction) - (theta * Math.abs(totalConsumption - totalProduction));
		return r;
	}
}
