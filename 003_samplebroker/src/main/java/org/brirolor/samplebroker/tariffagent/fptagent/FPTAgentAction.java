package org.brirolor.samplebroker.tariffagent.fptagent;

/**
 * Maps an action index to new consumption and production costs. Indices 0 to 7 match the constants
 * below. Any other index, including MAINTAIN, leaves both costs as they were before the wholesale
 * bounds.
 */
public class FPTAgentAction {
	private Integer index;
	protected static final int MAINTAIN = 0;
	protected static final int LOWER = 1; /* The action that lowers both the prices of the tariffs */
	protected static final int RAISE = 2; /* The action that raises both the prices of the tariffs */
	protected static final int INLINE = 3; /* consumption and production prices are placed around the mid point, mu apart */
	protected static final int REVERT = 4; /* move both the prices towards the mid point */
	protected static final int MINMAX = 5; /* consumption price is maximum and production price is minimum */
	protected static final int WIDE = 6; /* consumption price is raised by a fixed amount and production price is lowered by the same amount */
	protected static final int BOTTOM = 7; /* consumption price just below the lowest consumption price and production price at the lowest production price */
	
	private double lower_delta = 0.005;
	private double lower_d_prod = 0.001; /* amount subtracted from the production tariff */
	private double raise_delta = 0.005;
	private double raise_d_prod = 0.001; /* amount added to the production tariff */
	private double revert_delta = 0.005;
	private double revert_d_prod = 0.001;
	private double d_coeff = 0.8; /* predefined coefficient */
	private double eps_delta = 0.005; /*predefined change in tariff */
	private double bottom_margin = 0.95;
	private double mu = 0.008; /* predefined difference between consumption and production tariffs */
	
	FPTAgentAction() { index = 0; }
	
	FPTAgentAction(int ind) {
		index = new Integer (ind);
	}
	
	FPTAgentAction(Integer i) {
		index = i;
	}
	
	void setActionIndex(int ind) {
		index = new Integer(ind);
	}
	
	Integer getActionIndex () {
		return index;
	}
	
	/**
	 * The function updates the tariffs before sending them out on the basis of action taken.
	 * The production cost is capped at 1.1 times and the consumption cost is raised to at least
	 * 1.2 times the wholesale price.
	 * @return the consumption cost at index 0 and the production cost at index 1
	 */
	Double[] transition(Double minConsumptionCost, Double maxConsumptionCost, Double minProductionCost, Double wholesalePrice,
			Double ownConsumptionCost, Double ownProductionCost) {
		// Example: minimum production 0.02 and minimum consumption 0.10 give a mid point of 0.06,
		// so INLINE sets 0.064 and 0.056.
		Double mid_point = (minProductionCost + minConsumptionCost)/2.0;
		Double consCost = ownConsumptionCost;
		Double prodCost = ownProductionCost;
		
		// The switch unboxes index, so a null index throws here.
		switch (index) {
			case LOWER:
				consCost -= lower_delta;
				prodCost -= lower_d_prod;
				
				break;
				
			case RAISE:
				consCost += raise_delta;
				prodCost += raise_d_prod;
				
				break;
				
			case INLINE: /* production and consumption tariffs are lowered and raised respectively, around a mean price */
				consCost = mid_point + mu/2.0;
				prodCost = mid_point - mu/2.0;
				
				break;
				
			case REVERT:
				if(consCost < mid_point)
					consCost += revert_delta;
				else
					consCost -= revert_delta;
				if (prodCost < mid_point)
					prodCost += revert_d_prod;
				else 
					prodCost -= revert_d_prod;
				
				break;
				
			case MINMAX:
				consCost = d_coeff*maxConsumptionCost;
				prodCost = minProductionCost;
				
				break;
				
				
			case WIDE:
				consCost += eps_delta;
				prodCost -= eps_delta;
				
				break;
				
			// This is the last case, so no break is needed.
			case BOTTOM:
				consCost = bottom_margin * minConsumptionCost;
				prodCost = minProductionCost;
		}
		
		// The bounds are applied after every action. Example: wholesale 0.05 caps production at
		// 0.055 and raises consumption to at least 0.06. With 0.0, as the agents pass, any
		// production cost above zero becomes zero.
		if (prodCost > 1.1*wholesalePrice)
			prodCost = 1.1*wholesalePrice;
		
		if (consCost < 1.2*wholesalePrice)
			consCost = 1.2*wholesalePrice;

		Double[] costs = new Double[2];
		costs[0] = consCost;
		costs[1] = prodCost;
		return costs;
	}
	

}
