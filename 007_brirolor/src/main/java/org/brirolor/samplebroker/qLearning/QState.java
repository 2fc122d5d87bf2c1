package org.brirolor.samplebroker.qLearning;

/**
 * A state is one market index, wholesale or cash depending on QLearningConfig.qStateSpace, plus
 * one population index. Q values are read and written through DatabaseInterface.
 */
public class QState {


	// state is represented by the market dimension and the subscribed population
	private int populationSubscribed; 	  	
	private double wholesalePrediction;
	private double cashBalancePrediction;
	
	private QAction consumptionAction; 

	// Define the tables to use and update
	private QTable referenceTable; 
	private QTable updateTable; 
	private int totalCustomers = 0; 
	
	// Stores all discrete ranges for market prediction
	private final double wholesaleLowerBound = 0; 
	private final double wholesaleUpperBound = 90; 
	
	// Stores discrete information for customers
	private final int populationSegments = 21; 
	private final double populationMultiplier = 0.05; 

	// Stores the discrete information for cash balance state
	private final double cashLowerBound = -200000; 
	private final double cashUpperBound = 8000000; 
	private final double cashIncrement = 10000; 
	
	private final double fiftypercent = 0.50; 
	
	// stores indices to determine which state we are in
	private int wholesaleIndex; 
	private int cashBalanceIndex; 
	private int populationIndex;
	
	private final double polynomialRate = 0.8; 

	// scale applied to an incoming wholesale prediction
	private final double conversionRate = 1000.0;
	
	// Database executor
	private DatabaseInterface data = new DatabaseInterface(); 
	
	public QState(QTable reference, int customers){
		this(reference, customers, 0.0, 0); 
	}
	
	public QState(QTable reference, int customerCount, double state, int population){

		// set the total number of customers
		totalCustomers = customerCount; 
		
		// set wholesale prediction and scale it
		if (QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) {
			// The prediction is scaled by 1000 before bucketing, so 0.0425 becomes 42.5 and lands
			// in wholesale index 42.
			this.wholesalePrediction = state * conversionRate; 
		} 
		if (QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) {
			this.cashBalancePrediction = state; 
		}
		
		// set the population given
		this.populationSubscribed = population; 
		
		System.out.println("\nSetting up new QState\n");

		setTables(reference);
		
		// use the information to calculate the QState index values
		calculateQState(); 
	}
	
	public QState(int customers){
		this(customers, 0, 0); 
	}
	
	public QState(int customers, double state, int population){

		// set the total number of customers
		totalCustomers = customers; 
		
		// set wholesale prediction and scale it
		if (QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) {
			this.wholesalePrediction = state * conversionRate; 
		} else if (QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) {
			this.cashBalancePrediction = state; 
		}
		
		// set the population given
		this.populationSubscribed = population;
		
		this.calculateQState(); 

	}
	
	// setup the indices required to generate the two dimensional QState space
	public void calculateQState() {

		// Only the index for the configured state space is computed; the other market index keeps
		// its default of 0.
		if (QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) {
			this.wholesaleIndex = getWholesaleIndex(); 
		} else if (QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) {
			this.cashBalanceIndex = getCashIndex(); 
		}
	
		this.populationIndex = getPopulationIndex(); 

		return; 
	}
	
	public double getAlpha(){

		double alpha = 1.0; 
		
		// get the q values for the state
		double[][] qvalues = getQValues(); 
		
		// which index it is
		int index = consumptionAction.getIndex();

		// get the number of visits to a Q(s,a)
		double divisor = qvalues[index][0];

		// alpha = 1 / visits^0.8. For example, 10 visits give 1 / 6.31, about 0.158, and one visit
		// gives 1.
		divisor = Math.pow(divisor, polynomialRate);

		alpha = alpha/divisor; 
		
		return alpha; 
	}
	
	/*
	 * return A[state][0,1,2] = 
	 * { 
	 *   {0, -1, 0},  = BuyLow: {score, Q, V}
	 *   {3, -1, 0},  = Hold:    {score, Q, V}
  	 *   {0, -1, 0}   = BuyHigh: {score, Q, V} 
	 * } 		
	 *  
	 * or A[state][0,1,2,3] = 
	 * { 
	 *   {0, -1, 0, 0},  = LargeDecrease: {score, Q, V, R}
	 *   {0, -1, 0, 0},  = SmallDecrease: {score, Q, V, R}
	 *   {3, -1, 0, 1},  = NoChange:      {score, Q, V, R}
  	 *   {0, -1, 0, 0},  = SmallIncrease: {score, Q, V, R}
  	 *   {0, -1, 0, 0}   = LargeIncrease: {score, Q, V, R} 
	 * } 		
	 */
	public double[][] getQValues(){
		
		double[][] temp = null; 
		
		int marketIndex = 0; 
		
		if (QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) {
			marketIndex = wholesaleIndex; 
		} else if (QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) {
			marketIndex = cashBalanceIndex; 
		}
		
		// Non-standard styles read the reference table; StandardQ uses the single-table overload.
		if(QLearningConfig.qType != QLearningStyle.StandardQ) {	
			temp = data.getQValue(referenceTable, marketIndex, populationIndex);
		} else {
			temp = data.getQValue(marketIndex, populationIndex); 			
		}
		
		// Every cell is printed on each read.
		print_2d(temp); 
		
		return temp; 
	}
	
	public void print_2d(double[][] array) {
		for (int i = 0 ; i < array.length ; i++) {
			for (int j = 0; j < array[i].length; j++) {
				System.out.println("[" + i + "][" + j + "]: " + array[i][j]); 
			}
		}
	}
	
	public double getQValueConsumption(){
		double[][] qValues = getQValues(); 
		System.out.println("consumptionAction: " + consumptionAction + " index: " + consumptionAction.getIndex()); 
		return qValues[consumptionAction.getIndex()][1]; 
	}
	
	public double[][] getQPrimes(){

		int marketIndex = 0; 
		
		if (QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) {
			marketIndex = wholesaleIndex; 
		} else if (QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) {
			marketIndex = cashBalanceIndex; 
		}
		
		// Unlike getQValues, non-standard styles read the update table here.
		if(QLearningConfig.qType != QLearningStyle.StandardQ) {
			return data.getQValue(updateTable, marketIndex, populationIndex);
		}
		
		return data.getQValue(marketIndex, populationIndex); 			
	}
	
	public double getQPrimeConsumption(){
		double[][] qPrimes = getQPrimes(); 
		return qPrimes[consumptionAction.getIndex()][1]; 
	}
	
	public void setAction(QAction action){
		this.consumptionAction = action; 
	}
	
	public QAction getAction(){
		return consumptionAction; 
	}
	
	// *************************************
	// store the new Q value in the used slot
	// *************************************
	// update the q value for all potential population numbers based on the ratio
	public void setQValue(double q){
		
		int marketIndex = 0; 
		
		if (QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) {
			marketIndex = wholesaleIndex; 
		} else if (QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) {
			marketIndex = cashBalanceIndex; 
		}
		
		// All 21 population segments are written. The observed segment gets q as is, and the
		// others get q rescaled by their share. For example, index 4 (20%) with q=10 gives a 100%
		// value of 50, so segment 10 gets 25 and segment 0 gets 0. Observed at 0%, only segment 0
		// is written.
		for (int index = 0; index < populationSegments; index++) {
			
			double updateQ = 0.0;
			
			if (index == populationIndex) {
				updateQ = q;
			} else if (populationIndex == 0) {
				continue; // nothing to scale the other segments from at 0%
			} else {
				// Segment n stands for n × 5% of the population.
				updateQ = getQpercent(q, index*populationMultiplier); 
			}
			
			System.out.println("Found updateQ to be " + updateQ + " for population " + index + " " + (index*populationMultiplier));
			
			if(QLearningConfig.qType != QLearningStyle.StandardQ) {
				data.setQValue(updateTable, marketIndex, index, consumptionAction, updateQ); 
			} else {
				data.setQValue(marketIndex, index, consumptionAction, updateQ); 
			}
			
		}
		
		// finish updating
		data.updateExploredMultiState(marketIndex, populationIndex, consumptionAction); 
	}

	// *************************************
	// store the new Q value in the used slot
	// *************************************
	// update the q value for all potential population numbers based on the ratio
	public void setQValue(double q, double p){
		
		int marketIndex = 0; 
		
		if (QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) {
			marketIndex = wholesaleIndex; 
		} else if (QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) {
			marketIndex = cashBalanceIndex; 
		}
		
		for (int index = 0; index < populationSegments; index++) {
			
			double updateQ = 0.0;
			
			if (index == populationIndex) {
				updateQ = q;
			} else if (populationIndex == 0) {
				continue; // nothing to scale the other segments from at 0%
			} else {
				updateQ = getQpercent(q, index*populationMultiplier); 
			}
			
			System.out.println("Found updateQ to be " + updateQ + " for population " + index + " " + (index*populationMultiplier));
			
			// p at or above 0.5 writes the reference table, otherwise the update table, whatever
			// qType is.
			if(p >= fiftypercent){
				/*
				 * update associated to @param p
				 */
				data.setQValue(referenceTable, marketIndex, index, consumptionAction, updateQ); 
			} else {
				data.setQValue(updateTable, marketIndex, index, consumptionAction, updateQ); 
			}
			
		}
		
		// finish updating
		data.updateExploredMultiState(marketIndex, populationIndex, consumptionAction); 
	}

	
	// set which of the tables is the reference, and which is the update
	private void setTables(QTable reference){

		System.out.println("Setting Q Tables");
		
		// The given table becomes the reference and the other one becomes the update table.
		if (reference == QTable.A){
			referenceTable = reference; 
			updateTable = QTable.B; 
			System.out.println("reference: " + referenceTable +  " update: " + updateTable);
		} else {
			referenceTable = reference; 
			updateTable = QTable.A; 
			System.out.println("reference: " + referenceTable +  " update: " + updateTable);
		}
	}
	
	// ================================================
	// translate data into the dimension that they define
	// ================================================
	
	// translate the population given into the associated population dimension
	private int getPopulationIndex(){
		
		int index = 0; 
		
		// Step = ceil(total / 20). For example, 100 customers give a step of 5, so 12 subscribed
		// gives index 2. Bounds are inclusive on both ends, so 10 subscribed gives index 1. The
		// result stays within 0..20, and zero customers give index 0.
		int incrementValue = (int) Math.ceil(totalCustomers / (double) (populationSegments - 1)); 

		for (int i = 0; i < totalCustomers; i+=incrementValue){
			
			if(!(populationSubscribed >= i && populationSubscribed <= i+incrementValue)){
				index++; 
			} else {
				break; 
			}
			
		}
		
		return index; 
	}
	
	
	// returns the index that represents the prediction value on the wholesale spectrum
	private int getWholesaleIndex(){
			
		int index = 0; 
		
		// stores initial break limit
		if (wholesalePrediction < wholesaleLowerBound){
			return index;
		}
		 
		// accounts for encapsulating increments
		for (double i = wholesaleLowerBound; i <= wholesaleUpperBound; i+=1.0){ 
			
			// check which index the number is within
			if (wholesalePrediction >= i && wholesalePrediction <= i + 1){
				break; 
			} else {
				index++; 
			}
		}
		
		System.out.println("\nprediction: " + wholesalePrediction + " index " + index  +"\n");

		return index;
	}
	
	// returns the index that represents the cash balance dimension 
	private int getCashIndex(){
		
		int index = 0; 
		
		// stores initial break limit
		if (cashBalancePrediction < cashLowerBound){
			return index;
		}
		 
		// accounts for encapsulating increments
		for (double i = cashLowerBound; i <= cashUpperBound; i+=cashIncrement){ 
			
			// check which index the number is within
			if (cashBalancePrediction >= i && cashBalancePrediction < i + cashIncrement){
				break; 
			} else {
				index++; 
			}
		}
		
		System.out.println("\nCash Balance: " + cashBalancePrediction + " index " + index  +"\n");
		
		return index;
	}

	/* 
	 * Owing to the non-linear nature of Power TAC we need to extrapolate from one segment of the population state space to 
	 * others. To do extrapolate we treat the values generated as if they have been generated with the same number of visits
	 * throughout the state space, if the state space was linear. However, we know that this is not the case and we determine
	 * that the value from one segment is not a Q value that we can rely on for other segments. However, owing to the limited 
	 * state space interactions we may use the value determined in one state segment to drive values in another. 
	 */ 
	private double getQpercent(double qValue, double desiredPercent) {
		
		
		double qValue100 = 0.0; 
		
		// derive from the from qValue the qValue that would be associated with 100% of the population joining
		switch(populationIndex){
			case 1: qValue100 = qValue / (0.05);  // 5%
				break; 
			case 2: qValue100 = qValue / (0.10);  // 10%

				break; 
			case 3: qValue100 = qValue / (0.15);  // 15%
				break; 
			case 4: qValue100 = qValue / (0.2);   // 20%
				break; 
			case 5: qValue100 = qValue / (0.25);  // 25%
				break; 
			case 6: qValue100 = qValue / (0.3);   // 30%
				break; 
			case 7: qValue100 = qValue / (0.35);  // 35%
				break; 
			case 8: qValue100 = qValue / (0.4);   // 40%
				break; 
			case 9: qValue100 = qValue / (0.45);  // 45%
				break; 
			case 10: qValue100 = qValue / (0.5);  // 50%
				break; 
			case 11: qValue100 = qValue / (0.55); // 55%
				break; 
			case 12: qValue100 = qValue / (0.6);  // 60%
				break; 
			case 13: qValue100 = qValue / (0.65); // 65%
				break; 
			case 14: qValue100 = qValue / (0.7);  // 70%
				break; 
			case 15: qValue100 = qValue / (0.75); // 75%
				break; 
			case 16: qValue100 = qValue / (0.8);  // 80%
				break;
			case 17: qValue100 = qValue / (0.85); // 85%			
				break;
			case 18: qValue100 = qValue / (0.9);  // 90%
				break;
			case 19: qValue100 = qValue / (0.95); // 95%
				break;
			case 20: qValue100 = qValue;          // 100%
				break;
		}

		// determine the percentage of 100% q value that correlates to the desired percentage
		double newQValue = desiredPercent * qValue100; 
		
		return newQValue; 		
	}
}
