package org.brirolor.samplebroker.qLearning;

import org.json.JSONObject;

/**
 * An abstract representation of a state value in the MDP for Q-Learning
 * this keeps two main values:
 * A market value (wholesale price prediction or cash balance)
 * and 
 * A discrete subscribed population
 * 
 * The methods of this class offer some abstraction over 
 * the workings of the simulator including implementation of 
 * the following:
 * 
 * The mapping between a list of all customers in the simulator
 * and the discrete subscribed population
 *
 */
public class QState {
	private int populationSubscribed;
	private double wholesalePredicton;
	private double cashBalancePrediction;
	private QAction consumptionAction;
	private QTable referenceTable;
	private QTable updateTable;
	private int totalCustomers;
	
	private final double wholesaleLowerBound = 0.0;
	private final double wholesaleUpperBound = 90.0;
	
	private final int populationSegments = 21;
	private final double populationMultiplier = 0.05;
	
	private final double cashLowerBound = -200000.0;
	private final double cashUpperBound = 8000000.0;
	private final double cashIncrement = 10000.0;
	
	private final double fiftypercent = 0.5;
	
	private JSONObject json;
	
	private int populationIndex;
	private int wholesaleIndex;
	private int cashBalanceIndex;
	
	private final double polynomialRate = 0.8;
	private final double conversionRate = 1000.0;

	private DatabaseInterface data;
	
	public QState(QTable table,  int totalCustomers, JSONObject json){
		this(table, totalCustomers, 0.0, 0, json);
	}
	
	/**
	 * Only the field for the configured state space is filled; the other market prediction stays
	 * 0. Example: a wholesale prediction of 0.0452 becomes 45.2, which falls in wholesale bin 45.
	 */
	public QState(QTable table, int potentialCustomers, double prediction, int population, JSONObject json){
		data = new DatabaseInterface();
		//this is necessary for data conversion
		this.totalCustomers = potentialCustomers;
		//the wholesale prediction is multiplied by the conversion rate
		if(QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction)
			this.wholesalePredicton = prediction * conversionRate;
		if(QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance)
			this.cashBalancePrediction = prediction;

		this.populationSubscribed = population;
		this.json = json;
		
		System.out.println("\nSetting up new QState\n");
		
		//Need to determine by choice of table the inside table
		setTables(table);
		
		//Update the state with the appropriate values
		this.calculateQState();	
	}
	
	public QState(int totalCustomers, JSONObject json){
		this(totalCustomers, 0.0, 0, json);
	}
	
	public QState(int potentialCustomers, double prediction, int population, JSONObject json){
		this.json = json;
		data = new DatabaseInterface();
		this.totalCustomers = potentialCustomers;
		//the wholesale prediction is multiplied by the conversion rate
		if(QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction)
			this.wholesalePredicton = prediction * conversionRate;
		else if(QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance)
			this.cashBalancePrediction = prediction;

		this.populationSubscribed = population;
		
		this.calculateQState();	
	}
	
	/**
	 * Must run again after the prediction or population changes, because the Q-table lookups read
	 * the cached indices, not the raw values.
	 */
	public void calculateQState(){
		//set the index into the QTable for our state
		if(QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) 
			this.wholesaleIndex = getWholesaleIndex();
		else if(QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) 
			this.cashBalanceIndex = getCashIndex();
		this.populationIndex = getPopulationIndex();
	}
	
	//In the replacement equation this value is alpha(t)
	public double getAlpha(){
		double alpha = 1.0;
		double[][] qvalues = this.getQValues();
		//Get the index of the action so that we can find the current qvalue for that action value
		int index = consumptionAction.getIndex();
		//an unexplored entry (no visits yet) counts as one visit
		double divisor = Math.max(qvalues[index][0], 1.0);
		
		divisor = Math.pow(divisor, this.polynomialRate);
		
		//Here we set the alpha rate polynomially 	
		alpha = alpha / divisor;
		
		return alpha;
	}
	
	//get the qvalue for this state 
	//note that the actual location in the table will be updated by 
	//the ADP calculation by calling setQValue(double reward) with the new calculated reward
	public double[][] getQValues(){
		int marketIndex = 0;
		
		if(QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) 
			marketIndex = wholesaleIndex;
		else if(QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) 
			marketIndex = cashBalanceIndex;

		double[][] temp;
		// StandardQ reads from the JSON snapshot. Other styles read the reference table from the
		// database.
		if(QLearningConfig.qType != QLearningStyle.StandardQ){
			temp = data.getQValue(this.referenceTable, marketIndex, populationIndex);
		}else{
			temp = jsonGetQValue(marketIndex, populationIndex);
		}
	return temp;
	}
	
	/**
	 * Keys look like "prediction45population2action1". Each row holds [id, val] for one of the
	 * three actions. Any failure, including a missing key, leaves that row as zeros.
	 */
	double[][] jsonGetQValue(int prediction, int population){
		
		int numActions = 3;
		
		double qValuesTxt[][] = new double[numActions][2];
		
		for (int a = 0; a < 3; a++) {
			String tableName = "prediction" + prediction + "population" + population + "action" + a;
			try {
			JSONObject jb = json.getJSONObject(tableName);
			qValuesTxt[a][0] = jb.getInt("id");
			qValuesTxt[a][1] = jb.getDouble("val");
			}
			catch (Exception e){
				//missing entries count as unexplored
				qValuesTxt[a][0] = 0.0;
				qValuesTxt[a][1] = 0.0;
				}
			}
			return qValuesTxt;
}
	
	public void print_2d(double qValuesTxt[][]){
		for(int i = 0; i < qValuesTxt.length; i++){
			for(int j = 0; j < qValuesTxt[i].length; j++){
				System.out.println("[" + i + "][" + j + "]: " + qValuesTxt[i][j]);
			}
		}
	}
	
	public double getQValueConsumption(){
		double[][] qValues = this.getQValues();
		System.out.println("consumptionAction: "+consumptionAction + " index: " + consumptionAction.getIndex());
		return qValues[consumptionAction.getIndex()][1];
	}
	
	public double[][] getQPrimes(){
		int marketIndex = 0;
		if(QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) 
			marketIndex = wholesaleIndex;
		else if(QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) 
			marketIndex = cashBalanceIndex;

		// Same lookup as getQValues, but non-StandardQ styles read the update table instead of the
		// reference table.
		if(QLearningConfig.qType != QLearningStyle.StandardQ){
			return data.getQValue(this.updateTable, marketIndex, populationIndex);
		}else{
		return jsonGetQValue(marketIndex, populationIndex);
		}
	}
	
	public double getQPrimeConsumption(){
		double[][] qPrimes = this.getQPrimes();
		return qPrimes[consumptionAction.getIndex()][1];
	}
		
	public void setAction(QAction ac){
		this.consumptionAction = ac;
	}
	
	public QAction getAction(){
		return this.consumptionAction;
	}
	
	//set the qtable value
	public void setQValue(double q){
		int marketIndex = 0;
		if(QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) 
			marketIndex = wholesaleIndex;
		else if(QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) 
			marketIndex = cashBalanceIndex;

		//update every population segment, scaling q to each segment's share of the population
		for(int index = 0; index < populationSegments; index++){
				double updateQ;
				if(index==populationIndex) updateQ =  q;
				else if(populationIndex==0) continue; //nothing to scale from at 0%
				else updateQ = (getQpercent(q, index*populationMultiplier));
				
				System.out.println("Found updateQ to be " + updateQ +" for population " + index + " " + index*populationMultiplier);
				if(QLearningConfig.qType != QLearningStyle.StandardQ)
					data.setQValue(this.updateTable, marketIndex, index, consumptionAction, updateQ);
				else
					data.setQValue(marketIndex, index, consumptionAction, updateQ);
			}
			data.updateExploredMultiState(marketIndex, populationIndex, consumptionAction);
		}
	
	public void setQValue(double q, double p){
		int marketIndex = 0;
		if(QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction) 
			marketIndex = wholesaleIndex;
		else if(QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance) 
			marketIndex = cashBalanceIndex;
		
		//update every population segment; p decides which of the two tables is written
		for(int index = 0; index < populationSegments; index++){
				double updateQ;
				if(index==populationIndex) updateQ =  q;
				else if(populationIndex==0) continue; //nothing to scale from at 0%
				else updateQ = (getQpercent(q, index*populationMultiplier));
				System.out.println("Found updateQ to be " + updateQ +" for population " + index + " " + index*populationMultiplier);
				// A p of 0.5 or more writes the reference table; anything lower writes the update
				// table.
				if(p >= fiftypercent){
					data.setQValue(this.referenceTable, marketIndex, index, consumptionAction, updateQ);
				}else{ 
					data.setQValue(this.updateTable, marketIndex, index, consumptionAction, updateQ);
				}
			}
			data.updateExploredMultiState(marketIndex, populationIndex, consumptionAction);
		}
	
	/**
	 * Sets the reference and update QTables from the given table
	 * @param table
	 */
	private void setTables(QTable table){
		System.out.println("Setting Q Tables");
		if(table == QTable.A){
			this.referenceTable = table;
			this.updateTable = QTable.B;
			System.out.println("reference: "+referenceTable + " update: "+updateTable);
		}else{
			this.referenceTable = table;
			this.updateTable = QTable.A;
			System.out.println("reference: "+referenceTable + " update: "+updateTable);
		}
	}
	/**
	 * Returns an index into the appropriate table
	 * by generating at a contiguous integer representation
	 * of possible mappings between ranges of subscribed customers and 
	 * discrete populations of a population of 100  
	 */
	private int getPopulationIndex(){
		int index = 0;
		int incrementValue = (int) Math.ceil((double) totalCustomers / (populationSegments-1));
		
		int i = 0;
		while(i < totalCustomers){
		
			if(populationSubscribed >= i && populationSubscribed <= i + incrementValue)
				break;
			index++;
			i = i + incrementValue;
		}
		
		return index;
	}
	
	/**
	 *  Returns an index of an approximate range contained by the lowerbound and upperbound
	 *  starting with the lower bound and increasing by increment until it finds a matching bound
	 *  This makes the conversion of a variable into a discrete table value
	 */
	private int getWholesaleIndex(){
		int index = 0;
		
		//Default case for negative numbers
		if(wholesalePredicton < this.wholesaleLowerBound) 
			return index;
		double i = wholesaleLowerBound;
		while(i <= this.wholesaleUpperBound){
			
			if(wholesalePredicton >= i && wholesalePredicton <= i + 1.0 )
				return index;
			index++;
			i = i + 1.0;
		}
		
		return index;
	}
	
	/**
	 * Bins are half-open and 10000 wide, starting at -200000. Example: a balance of 0 gives index
	 * 20. Balances below the lower bound share index 0, and balances past the upper bound give
	 * 821.
	 */
	private int getCashIndex(){
		int index = 0;

		if(cashBalancePrediction < this.cashLowerBound) 
			return index;
		double i = this.cashLowerBound;
		while(i <= this.cashUpperBound){
			if(cashBalancePrediction >= i && cashBalancePrediction < i + this.cashIncrement) 
				break;
			index++;
			i = i + this.cashIncrement;
		}
		
		System.out.println("\nCash Balance: "+cashBalancePrediction + " index " + index+"\n");
		
		return index;
	}
	
	/**
	 * Scales q from the current segment's share up to 100%, then down to desiredPercent. When
	 * populationIndex is 0 or above 20, every other segment is written as 0.
	 */
	private double getQpercent(double qValue, double desiredPercent){ 
		double qValue100 = 0.0;
		switch(populationIndex){ //works for 5% of population
		case 1: 
			qValue100 = (qValue / 0.05);
			break;
		case 2: 
			qValue100 = (qValue / 0.10);
			break;
		case 3: 
			qValue100 = (qValue / 0.15);
			break;
		case 4:
			qValue100 = (qValue / 0.2);
			break;
		case 5:
			qValue100 = (qValue / 0.25);
			break;
		case 6:
			qValue100 = (qValue / 0.3);
			break;
		case 7:
			qValue100 = (qValue / 0.35);
			break;
		case 8:
			qValue100 = (qValue / 0.4);
			break;
		case 9:
			qValue100 = (qValue / 0.45);
			break;
		case 10:
			qValue100 = (qValue / 0.5);
			break;
		case 11:
			qValue100 = (qValue / 0.55);
			break;
		case 12:
			qValue100 = (qValue / 0.6);
			break;
		case 13:
			qValue100 = (qValue / 0.65);
			break;
		case 14:
			qValue100 = (qValue / 0.70);
			break;
		case 15:
			qValue100 = (qValue / 0.75);
			break;
		case 16:
			qValue100 = (qValue / 0.8);
			break;
		case 17:
			qValue100 = (qValue / 0.85);
			break;
		case 18:
			qValue100 = (qValue / 0.9);
			break;
		case 19:
			qValue100 = (qValue / 0.95);
			break;
		case 20:
			qValue100 = qValue; 
			break;
		default:
			qValue100 = 0.0;
			break;
		}
		
		double newQValue = desiredPercent * qValue100;
		
		return newQValue;
	}
}
