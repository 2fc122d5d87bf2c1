package org.brirolor.samplebroker.tariffagent.fptagent;

/**
 * The greedy agent picks MINMAX or INLINE by comparing the lowest consumption cost
 * with the highest production cost.
 */
public class FPTGreedyAgent {
	FPTAgentAction action;
	Double reward;
	Double[] costs;
	private final Double theta = 0.1;
	
	public FPTGreedyAgent() {
		action = null;
		reward = 0.0;
		costs = new Double[2];
		costs[0] = 0.0;
		costs[1] = 0.0;
	}
	
	public Double[] getNewTariffs(double minConsumptionCost, double minProductionCost, double maxConsumptionCost,
			double maxProductionCost, double totalConsumption, double totalProduction, double ownConsumptionCost,
			double ownProductionCost) {
		chooseAction(minConsumptionCost, maxProductionCost);
		if(action != null)
			reward = reward(totalConsumption, totalProduction, costs[0], costs[1]);
		
		// The arguments are reordered to match transition, which takes maxConsumptionCost before
		// minProductionCost.
		costs = action.transition(minConsumptionCost, maxConsumptionCost, minProductionCost, 0.0, ownConsumptionCost, ownProductionCost);
		
		return costs;
	}
	
	/* Select action on the basis of lowest consumption cost and highest production cost */
	void chooseAction(double pcmin, double ppmax) {
		Integer index = 0;
		// Signs are dropped, so only magnitudes are compared, as in FPTAgentState.updatePRS.
		pcmin = Math.abs(pcmin);
		ppmax = Math.abs(ppmax);
		// Equal magnitudes choose INLINE.
		if (pcmin > ppmax)
			index = FPTAgentAction.MINMAX;					/* Greedy policy may become unbalanced, which isn't advised */
		
		else index = FPTAgentAction.INLINE;
		
		action = new FPTAgentAction(index);
	}
	
	Double reward(Double totalConsumption, Double totalProduction, Double consCost, Double prodCost) {
		// Same reward as the other agents: revenue from consumption minus payment for production,
		// less theta times the imbalance.
		Double r = (consCost * totalConsumption) - (prodCost * totalProduction) - (theta * Math.abs(totalConsumption - totalProduction));
		return r;
	}
}
