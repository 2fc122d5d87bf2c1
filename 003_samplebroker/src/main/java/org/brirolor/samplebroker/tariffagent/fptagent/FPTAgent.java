/*
 * Sets new consumption and production prices with tabular Q-learning over market states and eight
 * actions. Each getNewTariffs call builds the current state from market totals and from the
 * minimum and maximum average costs of the active tariffs. It then credits the passed income as
 * reward to the previous state and action and, in training mode, updates that pair's Q-value.
 * Finally it picks an action epsilon-greedily and lets it transform the stored prices. The Q and
 * visit tables can be loaded from and saved to text files. updateEpsilon lowers exploration and
 * counts epochs.
 */
package org.brirolor.samplebroker.tariffagent.fptagent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Scanner;
import java.util.Vector;

import org.joda.time.Instant;
import org.brirolor.common.Rate;
import org.brirolor.common.Tariff;
import org.brirolor.common.TariffEvaluationHelper;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.config.ConfigurableValue;
import org.brirolor.common.enumerations.PowerType;

/**
 * class to calculate new tariffs based on current broker state
 */
public class FPTAgent {

	/**
	 * lastState and action form the pair the next call's reward is credited to; both stay null
	 * until the first getNewTariffs call.
	 */
	private FPTAgentState lastState;
	private FPTAgentState currentState;
	private FPTAgentAction action;
	
	private double reward;
	
	private double[] targetConsUsage;
	private double[] targetProdUsage;
	
	/**
	 * costs[0] is the consumption price and costs[1] the production price, passed to and returned
	 * by the action transition.
	 */
	private Double[] costs;
	
	private double minConsumptionCost;
	private double maxConsumptionCost;
	private double minProductionCost;
	private double maxProductionCost;
	
	private TariffSpecification ownConsTariff;
	private TariffSpecification ownProdTariff;
	
	private TariffEvaluationHelper teh;
	private Instant currentInstant;
	
	
	/**
	 * Keys are FPTAgentState.toString() values, so a state used for lookup must render exactly
	 * like the stored key.
	 */
	private Map<String, Map<Integer, Double>> qTable; /*mapping of sx -> ax -> Q(sx,ax) */
	private Map<String, Map<Integer, Integer>> stateVisitTable; /* mapping of sx -> ax -> #visits */
	
	
	
	private Map<PowerType, Map<String, Queue<TariffSpecification>>> activeTariffs;
	
	private Double epsilon;
	private Double epsilonChange;
	private Integer epochs;
	
	/**
	 * gamma discounts the best next-state value in updateQTable; the step size there comes from
	 * visit counts, not from alpha.
	 */
	private final Double gamma = 0.8;
	private final Double alpha = 0.2;
	private final Double theta = 0.1;
	
	/**
	 * These are inclusive upper bounds of the four state components and of the action index: 2 × 3
	 * × 4 × 4 = 96 states with actions 0 to 7.
	 */
	private final Integer PRS_MAX = 1;
	private final Integer PS_MAX = 2;
	private final Integer CPS_MAX = 3;
	private final Integer PPS_MAX = 3;
	private final Integer ACT_MAX = 7;
	
	@ConfigurableValue(valueType = "Double", description = "Max Epsilon value before start of a game ")
	private Double epsilonMax = 0.95; 
	
	@ConfigurableValue(valueType = "Double", description = "Min Epsilon value before start of a game ")
	private Double epsilonMin = 0.001;
	
	@ConfigurableValue(valueType = "Double", description = "Total Number of Epochs for Q-table updates ")
	private Integer totalEpochs = 2500;
	
	public FPTAgent(Boolean loadQFile, String loadQPath, Boolean loadSFile, String loadSPath)
	{
		lastState = null;
		currentState = null;
		action = null;
		
		reward = 0.0;
		costs = new Double[2];
		
		targetProdUsage = new double[24];
		targetConsUsage = new double[24];
		
		teh = new TariffEvaluationHelper();
		
		epsilon = epsilonMax;
		
		// With 2500 epochs, epsilonChange = 1 / 2375 ≈ 0.000421. Epsilon therefore falls from 0.95
		// to the 0.01 floor after 2233 updateEpsilon calls.
		epsilonChange = 1.0 / ((double) ((double) totalEpochs * .95));
		
		qTable = new HashMap<String, Map<Integer, Double>>();
		
		stateVisitTable = new HashMap<String, Map<Integer,Integer>>();
		
		activeTariffs = new HashMap<PowerType, Map<String, Queue<TariffSpecification>>>();
		/*
		 * for initial start, we will have to initialize everything
		 */		
		
		if(loadQFile)
		{
			loadQTableFromFile(loadQPath);
		} else {
			initializeQTable();
		}
		
		// Without a visit file, epochs starts at 0. Otherwise epsilon and epochs come from the
		// file's last line; if that line is not read, the visit table and epochs start fresh.
		if(loadSFile)
		{
			loadVTableFromFile(loadSPath);
		}
		if(epochs == null)
		{
			initializeVTable();
			epochs = 0;
		}
	}
	
	/**
	 * Parses lines written by saveQTable: a state key, " : ", then "action,value ; " pairs. Any
	 * exception ends parsing silently and keeps the states read so far, so a missing file yields
	 * an empty table.
	 */
	void loadQTableFromFile(String filename)
	{
		Map<String, Map<Integer, Double>> omap = new HashMap<String, Map<Integer, Double>>();
		
		try(FileInputStream fis = new FileInputStream(new File(filename))){
  	 
			Scanner sc = new Scanner(fis);
					
			while(sc.hasNextLine())
			{
				String currentLine = sc.nextLine();
				
				String[] parts = currentLine.split(":");
				String okey = parts[0];				
				String[] temp1 = parts[1].split(";");
				
				Map<Integer, Double> imap = new HashMap<Integer, Double>();
				
				// The trailing " ; " leaves a blank last element after the split, hence the bound
				// length - 1.
				for(int i = 0; i < temp1.length - 1; i++)
				{
					String[] temp2 = temp1[i].split(",");
					
					String tempstr = temp2[0].replaceAll("\\s+", "");
					Integer ikey = new Integer(tempstr);
					tempstr = temp2[1].replaceAll("\\s+", "");
					Double ivalue = new Double(tempstr);
										
					imap.put(ikey, ivalue);
				}
				
				// Angle brackets are stripped and the rest is split on commas into four integers.
				// The state is rebuilt so that its toString matches the keys used in lookups.
				okey = okey.replaceAll("<", "");
				okey = okey.replaceAll(">", "");
				
				String[] okeyvals = okey.split(",");
				Integer[] srep = new Integer[okeyvals.length];
				
				for(int i = 0; i < okeyvals.length; i++)
				{
					String tempstr = okeyvals[i].replaceAll("\\s+", "") ;
					srep[i] = Integer.valueOf(tempstr);
				}
				
				FPTAgentState nstate = new FPTAgentState(srep[0], srep[1], srep[2], srep[3]);
				
				omap.put(nstate.toString(), imap);
				
				
			}
       
		}catch(Exception e){
    	   
		}
		
		qTable = omap;
	}
	
	/**
	 * Reads the same line format as loadQTableFromFile, with integer counts, plus the final
	 * epsilon;epochs line written by saveVTable.
	 */
	void loadVTableFromFile(String filename)
	{
		Map<String, Map<Integer, Integer>> omap = new HashMap<String, Map<Integer, Integer>>();
		
		try(FileInputStream fis = new FileInputStream(new File(filename))){
  	 
			Scanner sc = new Scanner(fis);
					
			while(sc.hasNextLine())
			{
				String currentLine = sc.nextLine();
				
				//the last line holds epsilon and the epoch count, not state values
				if(! sc.hasNextLine()  )
				{
					String[] evalues = currentLine.split(";");
					epsilon = new Double(evalues[0]);
					epochs = new Integer(evalues[1]);
					break;					
				}
				
				String[] parts = currentLine.split(":");
				String okey = parts[0];				
				String[] temp1 = parts[1].split(";");
				
				Map<Integer, Integer> imap = new HashMap<Integer, Integer>();
				
				for(int i = 0; i < temp1.length - 1; i++)
				{
					String[] temp2 = temp1[i].split(",");
					
					String tempstr = temp2[0].replaceAll("\\s+", "");
					Integer ikey = new Integer(tempstr);
					tempstr = temp2[1].replaceAll("\\s+", "");
					Integer ivalue = new Integer(tempstr);
										
					imap.put(ikey, ivalue);
				}
				
				okey = okey.replaceAll("<", "");
				okey = okey.replaceAll(">", "");
				
				String[] okeyvals = okey.split(",");
				Integer[] srep = new Integer[okeyvals.length];
				
				for(int i = 0; i < okeyvals.length; i++)
				{
					String tempstr = okeyvals[i].replaceAll("\\s+", "") ;
					srep[i] = Integer.valueOf(tempstr);
				}
				
				FPTAgentState nstate = new FPTAgentState(srep[0], srep[1], srep[2], srep[3]);
				
				omap.put(nstate.toString(), imap);				
			}
       
		}catch(Exception e){
    	   //do nothing
		}
		
		stateVisitTable = omap;
		
	}
	
	/**
	 * Builds every in-range state with all eight action values at 0.0, so lookups in chooseAction
	 * and updateQTable find an entry.
	 */
	void initializeQTable(){
		qTable = new HashMap<String, Map<Integer, Double>>();
		
		for (Integer i = 0; i <= PRS_MAX; i++)
		{
			for (Integer j = 0; j <= PS_MAX; j++)
			{
				for (Integer k = 0; k <= CPS_MAX; k++)
				{
					for (Integer l = 0; l <= PPS_MAX; l++)
					{
						FPTAgentState state = new FPTAgentState(i, j, k, l);
						Map<Integer, Double> actionValues = new HashMap<Integer, Double>();
						
						for (Integer m = 0; m <= ACT_MAX; m++)
						{
							actionValues.put(m, 0.0);
						}
						
						qTable.put(state.toString(), actionValues);
					}
				}				
			}
		}		
	}
	
	/**
	 * Uses the same enumeration as initializeQTable, with every visit count at 0.
	 */
	void initializeVTable()
	{
		stateVisitTable = new HashMap<String, Map<Integer,Integer>>();
		
		for (Integer i = 0; i <= PRS_MAX; i++)
		{
			for (Integer j = 0; j <= PS_MAX; j++)
			{
				for (Integer k = 0; k <= CPS_MAX; k++)
				{
					for (Integer l = 0; l <= PPS_MAX; l++)
					{
						FPTAgentState state = new FPTAgentState(i, j, k, l);
						Map<Integer, Integer> actionValues = new HashMap<Integer, Integer>();
						
						for (Integer m = 0; m <= ACT_MAX; m++)
						{
							actionValues.put(m, 0);
						}
						
						stateVisitTable.put(state.toString(), actionValues);
					}
				}				
			}
		}
		
	}
	
	private Double getUtility(TariffSpecification spec)
	{
		Tariff tf = new Tariff(spec);
		tf.init();
		Double cost = 0.0;
		if (spec.getPowerType().isConsumption()) {
			cost = teh.estimateCost(tf, targetConsUsage, currentInstant, true);
		} else if (spec.getPowerType().isProduction()) {
			cost = teh.estimateCost(tf, targetProdUsage, currentInstant, true);
		}
		return Math.abs(cost);
	}
	
	/**
	 * Returns the magnitude of a per-unit price. Tiered tariffs use a threshold-weighted mean of
	 * their rates; other tariffs are priced over one week of unit usage.
	 */
	private Double getAverageCost(TariffSpecification spec)
	{
		Tariff tf = new Tariff(spec);
		tf.init();
		List<Rate> rates = spec.getRates();
		Double cost = 0.0;
		
		if(tf.isTiered())
		{
			Double threshold = null;
			Double totalThresh = 0.0;
			// Each rate is weighted by the previous rate's tier threshold, and the first rate by
			// 1. For example, rates 0.1 (threshold 10) and 0.2 give (0.1 + 0.2·10) / (1 + 10) ≈
			// 0.191.
			for (Rate rate : rates) {
				if (threshold == null) {
					totalThresh += 1;
					cost += rate.getValue();
				} else {
					totalThresh += threshold;
					cost += (rate.getValue() * threshold);
				}
				threshold = rate.getTierThreshold();
			}
			cost = cost / totalThresh;
		} else {
			// One unit per hour for a week, positive for consumption and negative otherwise, so
			// dividing the estimate by 168 gives a per-hour cost.
			double[] usage = new double[168];
			for (int i=0;i<usage.length; i++) {
				if (spec.getPowerType().isConsumption()) {
					usage[i] = 1;
				} else {
					usage[i] = -1;
				}
			}
			cost = teh.estimateCost(tf, usage, currentInstant, true);
			cost = cost / (168);
		}
		return Math.abs(cost);
	}
	
	
	/**
	 * Finds the minimum and maximum average costs among non-storage tariffs, separately for
	 * non-interruptible consumption and for production; other types are ignored. A group with no
	 * tariffs keeps a minimum of Double.MAX_VALUE and a maximum of -Double.MAX_VALUE.
	 * currentState, ownConsTariff and ownProdTariff must be set first, as getNewTariffs does.
	 */
	private void updateMinMaxTariffs()
	{
		Double minProdUtil = Double.MAX_VALUE;  
		Double minConsUtil = Double.MAX_VALUE;	
		Double minProdCost = Double.MAX_VALUE;  
		Double minConsCost = Double.MAX_VALUE;	
		
		Double maxProdUtil = -1 * Double.MAX_VALUE;
		Double maxConsUtil = -1 * Double.MAX_VALUE;
		Double maxProdCost = -1 * Double.MAX_VALUE;
		Double maxConsCost = -1 * Double.MAX_VALUE;
		
		//iterates through map of power type -> records -> specification
		for (Map.Entry<PowerType, Map<String, Queue<TariffSpecification>>> entry: activeTariffs.entrySet()) {
			PowerType pt = entry.getKey();
			
			if (!pt.isStorage()) { //only applicable rates
				
				
				Map<String, Queue<TariffSpecification>> records = entry.getValue();
				
				for (Map.Entry<String, Queue<TariffSpecification>> record : records.entrySet())
				{
					for (TariffSpecification spec : record.getValue()){
						Double cost = getAverageCost(spec);
						
						// Utility equals cost here, so each minimum or maximum utility is always
						// equal to its paired cost.
						Double utility = cost;
						
						if (pt.isConsumption() && !pt.isInterruptible())
						{
							if (utility < minConsUtil)
							{
								minConsUtil = utility;
								minConsCost = cost;
							}
							
							if (utility > maxConsUtil)
							{
								maxConsUtil = utility;
								maxConsCost = cost;
							}
						} else if (pt.isProduction()){
							if (utility < minProdUtil)
							{
								minProdUtil = utility;
								minProdCost = cost;
							}
							
							if (utility > maxProdUtil)
							{
								maxProdUtil = utility;
								maxProdCost = cost;
							}
							
						}
					}					
				}	
			}		
		}
		
		minConsumptionCost = minConsCost;
		maxConsumptionCost = maxConsCost;
		minProductionCost = minProdCost;
		maxProductionCost = maxProdCost;
		
		double ownConsUtil = getAverageCost(ownConsTariff);
		double ownProdUtil = getAverageCost(ownProdTariff);
		
		// These three updates, together with updatePS in getNewTariffs, set all four state
		// components.
		currentState.updatePRS(minConsCost, maxProdCost);
		currentState.updatePPS(minConsUtil, minProdUtil, ownProdUtil);
		currentState.updateCPS(minConsUtil, minProdUtil, ownConsUtil);
		
	}
	
	/**
	 * The fields must be assigned before updateMinMaxTariffs runs, because it reads them.
	 */
	public Double[] getNewTariffs(Map<PowerType, Map<String, Queue<TariffSpecification>>> activeTariffs
			, TariffSpecification prodTariff, TariffSpecification consTariff
			, double wP, double totalConsumption, double totalProduction, double income
			, double[] targetConsUsage, double[] targetProdUsage, Instant currentInstant,
			boolean training_mode)
	{
		
		currentState = new FPTAgentState();
		currentState.updatePS(totalConsumption, totalProduction); //need to update the state with incoming tariff market status
		
		
		this.activeTariffs = activeTariffs;
		this.ownProdTariff = prodTariff;
		this.ownConsTariff = consTariff;
		this.currentInstant = currentInstant;
		
				
		//clone target usage arrays
		this.targetConsUsage = targetConsUsage.clone();
		this.targetProdUsage = targetProdUsage.clone();
		
		
		// Consumption targets are forced positive and production targets negative, whatever sign
		// the caller used; the copies keep the caller's arrays unchanged.
		for(int i = 0; i < targetConsUsage.length; i++)
		{
			this.targetConsUsage[i] = Math.abs(this.targetConsUsage[i]);
		}
		
		for(int i = 0; i < targetProdUsage.length; i++)
		{
			this.targetProdUsage[i] = -Math.abs(this.targetProdUsage[i]);
		}
		
		updateMinMaxTariffs();	
		
		
		// The production price is re-read from prodTariff on each call. The consumption price
		// comes from consTariff only on the first call; after that, costs[0] holds the value
		// produced by the previous transition.
		costs[1] = getAverageCost(prodTariff);
		
		if(lastState == null)
		{
			//must be a first starting state, output same cost we set ourselves.
			costs[0] = getAverageCost(consTariff);
		}

		
		// The income is credited to the previous state and action, so this update must run before
		// chooseAction replaces action.
		if (lastState != null && action != null) {
			//set aggregated reward for pair <s,a>
			reward = income;
			
			// q-value update
			if (training_mode) {
				updateQTable();
			}
		}
		
		//choose (1-epsilon) best action w.p. epsilon random action
		chooseAction(currentState);
		
		// The action maps the market minima, the maximum consumption cost, wP and the current
		// prices to new consumption and production prices, which are kept for the next call.
		Double[] newcosts = action.transition(minConsumptionCost, maxConsumptionCost, minProductionCost, wP, 
				costs[0], costs[1]);
		costs = newcosts.clone();
		
		//remember the current state as the last state
		lastState = new FPTAgentState(currentState.getPRS(), currentState.getPS()
				, currentState.getCPS(), currentState.getPPS());
		
		return newcosts;
		
	}
	
	/**
	 * Takes a random action with probability epsilon and otherwise a highest-valued action,
	 * choosing at random among ties. For example, values 3.0 at actions 1 and 2 with lower values
	 * elsewhere pick 1 or 2.
	 */
	void chooseAction(FPTAgentState state)
	{
		
		Map<Integer, Double> tempvalues = new HashMap<Integer, Double>();
		
		// Seeding from the clock means two agents created within the same millisecond draw the
		// same numbers.
		Random r = new Random(System.currentTimeMillis());
		
		Integer random_int = r.nextInt(Integer.MAX_VALUE);
		Double random_double = r.nextDouble();

		Integer index = 0;
		
		if(random_double <= epsilon)
		{
			// random_int is non-negative, so the modulo always yields an action from 0 to 7.
			index = new Integer(random_int % (ACT_MAX + 1));
		} else {
			
			tempvalues = qTable.get(state.toString());
			
			//Getting index of max
			Double tempQ = -1 * Double.MAX_VALUE;
			Double tempQMin = 0.0;
			
			Vector<Integer> maxindices = new Vector<Integer>();
			
			for(Integer i = 0; i <= ACT_MAX; i++)
			{
				// The state must have values for all eight actions; a missing entry makes this
				// comparison throw.
				if(tempQ < tempvalues.get(i))
				{
					tempQ = tempvalues.get(i);
					maxindices = new Vector<Integer>();
					maxindices.add(i);
				}
				else if(tempQ.equals(tempvalues.get(i)))
				{
					maxindices.add(i);
				}
			}
			
			index = maxindices.get(r.nextInt(maxindices.size()));
		}
		

		action = new FPTAgentAction(index);	
	}
	
	/**
	 * Applies Q(s,a) = (1 − step)·Q(s,a) + step·(reward + 0.8·max Q(s')), where step = 1 / (1 +
	 * visits of s,a).
	 */
	private void updateQTable()
	{
		//Update Q table. Format <last state> <last action> 
		Map<Integer, Double> lastValues = new HashMap<Integer, Double>();
		
		lastValues = qTable.get(lastState.toString());
		
		Double lastStateActionValue = new Double(lastValues.get(action.getActionIndex()));
		
		Map<Integer, Double> currentValues = new HashMap<Integer, Double>();
		
		currentValues = qTable.get(currentState.toString());
		
		Map<Integer, Integer> lastVisitValues = new HashMap<Integer, Integer>();
		
		lastVisitValues = stateVisitTable.get(lastState.toString());
		
		Integer visitval =  new Integer(lastVisitValues.get(action.getActionIndex()));
		
		// For example, with 3 visits, Q = 2, reward 10 and a next-state maximum of 5: step = 0.25,
		// so the new Q = 0.75·2 + 0.25·(10 + 4) = 5.0. With 0 visits the step is 1 and Q is
		// replaced outright.
		Double alphanew = new Double(1.0 / (1.0 + visitval));
		
		Double maxQvalue = -1 * Double.MAX_VALUE; //lowest possible start value
		
		for (Double qvalue : currentValues.values())
		{
			if(qvalue > maxQvalue)
				maxQvalue = qvalue;
		}
			
		lastStateActionValue = ((1 - alphanew) * lastStateActionValue) + 
				alphanew * (reward + (gamma * maxQvalue));
		
		lastValues.put(action.getActionIndex(), lastStateActionValue);
		qTable.put(lastState.toString(), lastValues);
		
		// The count rises only after the update, so the next visit uses a smaller step.
		lastVisitValues.put(action.getActionIndex(), visitval+1);
		stateVisitTable.put(lastState.toString(), lastVisitValues);
		
	}
	
	/**
	 * Non-final saves append "_" and the epoch count to the name. The output uses the line format
	 * read by loadQTableFromFile, and write errors are ignored.
	 */
	public void saveQTable(String filename, boolean finalsave)
	{	
		if(!finalsave){
			filename = filename + "_" + epochs;
		}
		
		try{
			File filePtr = new File(filename);
			FileOutputStream fos = new FileOutputStream(filePtr);
			PrintWriter pw = new PrintWriter(fos);
			
			
			for(Map.Entry<String, Map<Integer, Double>> om : qTable.entrySet())
			{
				String okey = om.getKey();
				pw.print(okey + " : ");
				
				Map<Integer, Double> values = om.getValue();
				
				for(Map.Entry<Integer, Double> im : values.entrySet())
				{
					Integer ikey = im.getKey();
					Double val = im.getValue();
					
					pw.print(""+ ikey + "," + val + " ; ");	
				}
				
				pw.println();
			}
			
			pw.flush();
			pw.close();
			fos.close();
		} catch (Exception e) {
			
		}	
	}
	
	
	public void saveVTable(String filename, boolean finalsave)
	{
		if(!finalsave){
			filename = filename + "_" + epochs;
		}
		
		try{
			File filePtr = new File(filename);
			FileOutputStream fos = new FileOutputStream(filePtr);
			PrintWriter pw = new PrintWriter(fos);
			
			for(Map.Entry<String, Map<Integer, Integer>> om : stateVisitTable.entrySet())
			{
				String okey = om.getKey();
				pw.print(okey + " : ");
				
				Map<Integer, Integer> values = om.getValue();
				
				for(Map.Entry<Integer, Integer> im : values.entrySet())
				{
					Integer ikey = im.getKey();
					Integer val = im.getValue();
					
					pw.print(""+ ikey + "," + val + " ; ");	
				}
				
				pw.println();
			}
			
			// This trailing line is what loadVTableFromFile reads back to restore epsilon and the
			// epoch count.
			pw.println(epsilon + ";" + epochs);
			
			pw.flush();
			pw.close();
			fos.close();
			
		} catch (Exception e){
			
		}	
	}
	
	/**
	 * Decays epsilon linearly with a floor of 0.01 and counts one epoch; that count names
	 * non-final save files.
	 */
	public void updateEpsilon()
	{
		epsilon = epsilon - epsilonChange;
		if(epsilon < 0.01)
			epsilon = 0.01;
		epochs += 1;
	}
		
}
