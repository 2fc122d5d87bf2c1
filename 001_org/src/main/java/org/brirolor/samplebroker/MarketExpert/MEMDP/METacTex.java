package org.brirolor.samplebroker.MarketExpert.MEMDP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.brirolor.common.BalancingTransaction;
import org.brirolor.common.ClearedTrade;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.Order;
import org.brirolor.common.Orderbook;
import org.brirolor.common.Timeslot;
import org.brirolor.common.msg.MarketBootstrapData;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.Common.QueueOperations;
import org.brirolor.samplebroker.MarketExpert.MEMDP.util.BidsBook;
import org.brirolor.samplebroker.MarketExpert.MEMDP.util.WriteFile;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.PortfolioManager;

/**
 * Bids for each future timeslot. Until more than learningSteps activations have passed, prices are
 * drawn at random. After that they come from the MDP solved on the observed clearing
 * probabilities.
 */
public class METacTex{


	protected TacTexMDP marketMDP;

	protected int NOENERGY = 0;
	protected int BUY = 1;
	protected int counterTimeslots;
	protected int numberActions;
	protected int numberTimeslots;

	protected LinkedHashMap<Integer, Double> mapActions;

	//cleared energy books per timeslot
	protected TreeMap<Integer, MyBook> energyCleared;
	
	//transactions tracked for each state
	protected ArrayList<TransactionBook> transactions;

	//maps the id of each order sent to its state number
	protected HashMap<Long, Integer> mapIdOrderToState;
	
	//current timeslot
	protected int currentTimeSlot;
	
	protected int numberMaxTimeslots;
	
	private double meanMarketPrice = 0;
	private double balancingCharge = 0;
	
	protected TreeMap<Integer, BidsBook> bidsSent;
	
	private double bernoulliProb;
	
	private int learningSteps;
	private double[][] pCleared;
	/**
	 * Suffix for every output file; after the constructor it reads "-Tactex-w-25".
	 */
	private String id = "-Tactex-w-";

	/**
	 * Sets up the output files, the transaction books, the actions and the MDP
	 */
	public METacTex (int numberTimeSlots)
	{
		// The MDP is used only once counterTimeslots exceeds 25, that is from the 27th call to
		// activate.
		learningSteps = 25;
		id+=learningSteps;
		energyCleared = new TreeMap<Integer, MyBook>();
		// Writing an empty string empties the four output files at start.
		WriteFile.toFile("transactionBook" + id + ".txt", "");
		WriteFile.toFile("ordersVector" + id + ".txt", "");
		WriteFile.toFile("MESharp" + id + ".txt", "");
		WriteFile.toFile("accuracy" + id + ".txt", "");
		
		mapIdOrderToState = new HashMap<Long, Integer>();

		//initialize the current timeslot
		this.currentTimeSlot = 0;
		// solveMDP takes the absolute value, so 500 becomes the cost of reaching state 0 with
		// nothing bought.
		this.balancingCharge = -500;
		
		//initialize the transactions array
		transactions = new ArrayList<TransactionBook>();
		// One book per state, indexed by delivery timeslot minus posted timeslot, in
		// 0..numberTimeSlots-1.
		for(int i=0; i<numberTimeSlots; i++)
		{
			transactions.add(new TransactionBook(i));
		}
		
		numberMaxTimeslots = numberTimeSlots;
		
		
		mapActions = new LinkedHashMap<Integer, Double>();
		
		
		// Keys must run 0..size-1 because they are used as random indexes and as pCleared rows.
		// Magnitudes must rise in insertion order, since discretization takes the first key whose
		// magnitude covers the price.
		mapActions.put(0, -15.0);
		mapActions.put(1, -20.0);
		mapActions.put(2, -25.0);
		mapActions.put(3, -30.0);
		mapActions.put(4, -35.0);
		

		bidsSent = new TreeMap<Integer, BidsBook>();

		numberActions = mapActions.size();
		numberTimeslots = numberTimeSlots;

		marketMDP = new TacTexMDP(numberTimeSlots, mapActions);

		counterTimeslots=0;
	}

	/**
	 * Each value maps to the first key whose |price| >= |value|, or the last key if none does. For
	 * example 22 gives key 2 (25), 15 gives 0 and 40 gives 4.
	 */
	protected int[] computeDiscretizedPrice(double[] originalPrice){
		int [] discretized = new int [originalPrice.length];
		for (int i=0; i< originalPrice.length; i++){
			
			Iterator it = mapActions.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<Integer, Double> e = (Map.Entry<Integer, Double>)it.next();
				discretized[i] = e.getKey();
				if (Math.abs(e.getValue())>= Math.abs(originalPrice[i]))
					break;
			}

		}
		return discretized;
	}


	protected int computeDiscretizedPrice(double originalPrice){
		// Stays -1 only when mapActions is empty.
		int discretized = -1;
	
		Iterator it = mapActions.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry<Integer, Double> e = (Map.Entry<Integer, Double>)it.next();
			discretized = e.getKey();
			if (Math.abs(e.getValue())>= Math.abs(originalPrice))
				break;
		}


		return discretized;
	}
	
	/**
	 * Activation is called each time per timeslot. 
	 */
	public void activate (TimeslotRepo timeslotRepo,  
			BrokerContext master, 
			PortfolioManager portfolioManager,
			HashMap<Integer, Order> lastOrder,
			HashMap<Integer, Order> historyOrder)
	{

		int action = -1;
		double neededKWh =0.0;
		
		//of size numberTimeslots
		int[] pricesNext=null;
		Integer [] prices = new Integer[numberTimeslots];
		
		//set the current timeslot
		this.currentTimeSlot = timeslotRepo.currentTimeslot().getSerialNumber();

		if (counterTimeslots>learningSteps){
		    
			// build MDP
		    pCleared = marketMDP.computeTransitions(transactions);
		    
			//Solve
			double[] v = marketMDP.solveMDP(pCleared, this.balancingCharge);
			// v has numberTimeslots+1 entries, and v[0] is the balancing state.
			pricesNext = computeDiscretizedPrice(v);
			WriteFile.toFileAppend("ordersVector" + id + ".txt",Arrays.toString(pricesNext) + " "+ timeslotRepo.currentTimeslot().getSerialNumber()+"\n");

		}
		// Declared outside the loop and left null during learning, so submitOrder then picks a
		// random price.
		Double price =null;
		//now submit orders
		for (int i=0; i< numberTimeslots; i++){
		// Assumes at least numberTimeslots enabled timeslots.
		Timeslot timeslot = (Timeslot)timeslotRepo.enabledTimeslots().get(i);
		int index = (timeslot.getSerialNumber()) % master.getUsageRecordLength();
		//get neededkWh for this particular slot
	

			neededKWh = simulateDemand();

			// Entry 0 of pricesNext belongs to the balancing state, so position i reads entry i+1.
			if (pricesNext!=null)                                            
				price = mapActions.get(pricesNext[i+1]);

			double valuePrice = submitOrder(neededKWh, timeslotRepo, timeslot.getSerialNumber(), master, lastOrder, price);

			// enter price in array
			prices[i] = computeDiscretizedPrice(valuePrice);
		}
		
		// Keyed by the current timeslot serial. trackingTransaction finds it again as posted index
		// minus 1.
		BidsBook book = new BidsBook(currentTimeSlot, prices);
		bidsSent.put(currentTimeSlot, book);
		
		counterTimeslots++;
	}

	/**
	 * Simulates the portfolio demand with a fixed amount
	 * @return the demand in kWh
	 */
	private double simulateDemand(){
		
		return 25000;
	}

	/**
	 * Sends a MarketOrder to the indicated timeslot with the specified amount of energy.
	 * The limit price is the given price, or a randomly chosen action price when
	 * no price is given.
	 * @return the limit price of the order
	 */


	public double submitOrder (
			double neededKWh,
			TimeslotRepo timeslotRepo,
			int timeslot, 
			BrokerContext master, 
			HashMap<Integer, Order> lastOrder,
			Double price)
	{

		double limitPrice = -1.0;
		double minMWh = .001;

		// For example 25000 kWh becomes 25 MWh.
		double neededMWh = neededKWh/1000.0;  
		

		//Get the limitPrice
		if (price==null)
			limitPrice = computeLimitPrice(timeslotRepo, timeslot, neededMWh, lastOrder);
		else
			limitPrice = price;

		Order order = new Order( master.getBroker(), timeslot, neededMWh, Double.valueOf(limitPrice) );

		// store active order in order cache
		lastOrder.put(timeslot, order);
		master.sendMessage(order);


		// store state number (timeslot index) for further tracking
		int numberState =  (timeslot - timeslotRepo.currentSerialNumber() -1);        
		mapIdOrderToState.put(order.getId(), numberState);

		return limitPrice;
	}

	protected Double computeLimitPrice(TimeslotRepo timeslotRepo, int timeslot, double amountNeeded, HashMap<Integer, Order> lastOrder )
	{
		// A uniform draw over keys 0..size-1, so this relies on the keys being contiguous from 0.
		int index = (int) (Math.random()*mapActions.size());
		return mapActions.get(index);

	}




	/**
	 * Builds a description of the orderbook; the result is not used.
	 */
	public void trackingOrder(Orderbook orderbook)
	{
		StringBuilder builder = new StringBuilder();

		builder.append(orderbook.getAsks()+"\n");
		builder.append(orderbook.getBids()+"\n ");
		builder.append(orderbook.getClearingPrice()+" ");
		builder.append(orderbook.getTimeslotIndex() + " ");

	}


	/**
	 * Stores the transaction in the book of its state, marks the
	 * corresponding bid as cleared and appends the transaction to a file
	 * @param tx the market transaction
	 */
	public void trackingTransaction(MarketTransaction tx)
	{
		//to string the info i am tracking
		StringBuilder builder = new StringBuilder();

		// For an order sent in 360 for slot 370 and a transaction posted in 361, this gives 9.
		// That matches the state stored in submitOrder.
		int state = tx.getTimeslotIndex()-tx.getPostedTimeslotIndex();
		if(state>=0 && state<numberMaxTimeslots)
		{

			Transaction t = new Transaction(tx.getId(), tx.getPrice(), tx.getMWh());

			transactions.get(state).add(t);
			
			// get what bids sent corresponds to this timeslotIndex
			// and mark it as cleared
			int originalTime = tx.getPostedTimeslotIndex()-1;
			// Throws if no bids were recorded for originalTime.
			bidsSent.get(originalTime).setClearedBid(state);

			builder.append(t+" "+state+" "+tx.getTimeslotIndex());
		}

		//to file
		WriteFile.toFileAppend("transactionBook"+id+".txt", builder.toString()+"\n");
	}


	public void trackingCleared(ClearedTrade trade)
	{
		StringBuilder builder  = new StringBuilder();

		int state = trade.getTimeslotIndex()-currentTimeSlot-1;

	}
	public void addMarketTransaction(MarketTransaction tx) {

	}
	public void trackingCPs(Orderbook orderbook) {

	}
	public QueueOperations getCPHistory() {

		return null;
	}

	/**
	 * Bootstrap data is not processed
	 * @param master
	 * @param data
	 * @return always 0
	 */
	public double BootstrapdataHandler(BrokerContext master, MarketBootstrapData data){

		return 0.0;
	}
	
	public double getMeanMarketPrice(){
		return meanMarketPrice;
	}	
	
	public String transitionToString(){
		
		StringBuilder builder = new StringBuilder();
		
		// Null until the first MDP has been computed.
		if (pCleared==null)
			return null;
		
		for (int i=0; i<pCleared.length; i++)
		{
			for(int j=0; j<pCleared[i].length; j++)
			{
				builder.append(pCleared[i][j]+" ");
			}
			builder.append("\n");
		}
		
		
		return builder.toString();
		
	}
	public void balancingTransaction(BalancingTransaction tx) {
		tx.getCharge();
	}

	/**
	 * A fixed value, separate from getMeanMarketPrice.
	 */
	public double getmeanMarketPrice() {

		return 0.08;
	}

}
