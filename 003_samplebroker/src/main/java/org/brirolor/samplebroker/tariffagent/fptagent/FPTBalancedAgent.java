package org.brirolor.samplebroker.tariffagent.fptagent;

/**
 * This agent is not good as it only balances the amount of consumption and production. Must also consider
 * the cost of consumption and production. The cost must enable exit.
 */
public class FPTBalancedAgent {
	FPTAgentAction action;
	Double reward;
	Double[] costs;
	private final Double theta = 0.1;
	
	public FPTBalancedAgent() {
		action = null;
		reward = 0.0;
		costs = new Double[2];
		costs[0] = 0.0;
		costs[1] = 0.0;
	}
	
	public Double[] getNewTariffs(double minConsumptionCost, double minProductionCost, double maxConsumptionCost,
			double maxProductionCost, double totalConsumption, double totalProduction, double ownConsumptionCost,
			double ownProductionCost) {
		chooseAction(totalConsumption, totalProduction);
		// chooseAction always sets action, so this test always passes.
		if(action != null)
			reward = reward(totalConsumption, totalProduction, costs[0], costs[1]);
		
		// transition takes maxConsumptionCost before minProductionCost, the reverse of this
		// method's parameter order.
		costs = action.transition(minConsumptionCost, maxConsumptionCost, minProductionCost, 0.0, ownConsumptionCost, ownProductionCost);
		
		return costs;
	}
	
	/* Select action on the basis of totalConsumption and totalProduction */
	void chooseAction(double totalConsumption, double totalProduction) {
		
		Integer index = 0;
		
		// Equal totals choose LOWER.
		if (totalConsumption < totalProduction)
			index = FPTAgentAction.RAISE;
		
		else index = FPTAgentAction.LOWER;
		
		action = new FPTAgentAction(index);
	}
	
	Double reward(Double totalConsumption, Double totalProduction, Double consCost, Double prodCost) {
		// Imbalance costs theta per unit. Example: 0.1*100 - 0.05*80 - 0.1*|100-80| = 10 - 4 - 2 =
		// 4.
		Double r = (consCost * totalConsumption) - (prodCost * totalProduction) - (theta * Math.abs(totalConsumption - totalProduction));
		return r;
	}
}
