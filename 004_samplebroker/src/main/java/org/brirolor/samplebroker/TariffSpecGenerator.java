package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brirolor.common.Broker;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.samplebroker.interfaces.ContextManager;
import org.brirolor.samplebroker.interfaces.MarketStatistics;
import org.brirolor.samplebroker.interfaces.TariffGenerationModel;

/**
 * 
 * Creates candidate consumption tariff specifications
 * 
 */
public class TariffSpecGenerator implements TariffGenerationModel
{

	/**
	 * Generates a sweep of 100 consumption tariffs between bounds
	 * derived from own and competitor rates
	 * 
	 * @param ownTouch
	 * @param compTouch
	 * @param marketManager
	 * @param contextManager
	 * @param broker
	 * @return
	 */
	@Override
	public List<TariffSpecification> createTariffs(
			HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> ownTouch,
			List<TariffSpecification> compTouch, 
			MarketStatistics marketManager,
			ContextManager contextManager, 
			Broker broker)
	{
	    
		// Only competitor rates strictly below this bound are considered.
		double bound = computeLowerBound(marketManager, contextManager);
		double seekBase = findCompetitorPrice(compTouch, bound, broker);
	    
		double qpMax = findOwnMaxRate(ownTouch, broker);
		// A missing price falls back to the other one.
		if (seekBase == -Double.MAX_VALUE) seekBase = qpMax;
		if (qpMax == -Double.MAX_VALUE) qpMax = seekBase;

	    List<TariffSpecification> newTariffs =
	            new ArrayList<TariffSpecification>();

	    // With neither an own nor a competitor price there is nothing to sweep.
	    if (qpMax == -Double.MAX_VALUE) return newTariffs;

	    //Sweep search space
	    double max = Math.max(seekBase, qpMax);
	    double min = Math.min(seekBase, qpMax);
	    // Example: bound -0.1, min -0.2 and max -0.15 give qpLB = -0.1 + 0.8*(-0.1) = -0.18 and
	    // qpUB = -0.1 + 1.2*(-0.05) = -0.16.
	    double qpLB = bound + (0.8 * (min - bound));
	    double qpUB = bound + (1.2 * (max - bound));
	     
	    int numTariffs = 100;
	    // Dividing by numTariffs - 1 puts k = 0 at qpLB and k = 99 at qpUB, so both ends are
	    // included. If qpLB exceeds qpUB the step is negative and the sweep runs downward.
	    double step = (qpUB - qpLB)/(numTariffs - 1);

	    for (int k = 0; k < numTariffs; k++){

	        double newTarVal = qpLB + (k * step);
	        // Each candidate holds one flat consumption rate.
	        Rate rate = new Rate().withValue(newTarVal);
	        TariffSpecification new1 =
	                new TariffSpecification(broker,
	                		PowerType.CONSUMPTION).addRate(rate);

	        newTariffs.add(new1);
	    }

		return newTariffs;
	}
	
	/**
	 * Computes the lower price bound from market statistics and the distribution fee
	 * @param marketManager
	 * @param contextManager
	 * @return
	 */
	private double computeLowerBound(MarketStatistics marketManager, ContextManager contextManager)
	{
		double priceVar = marketManager.getPriceVariance();
		double totalDemand = marketManager.getTotalDemand();
		double dist = contextManager.getDistributionFee();
		// Example: priceVar 0.01, distribution fee 0.02 and total demand 0.05 give 0.02 - 0.01 -
		// 0.098 = -0.088.
		double bound = -priceVar + dist - 1.96 * totalDemand;
		     
		return bound;
	}
	
	/**
	 * Returns the highest rate value of the tariff specs owned by broker
	 * @param ownCustomers
	 * @param broker
	 * @return
	 */
	private double findOwnMaxRate(HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> ownCustomers, Broker broker)
	{
		// Stays -Double.MAX_VALUE when the broker owns none of the keys or they have no rates.
		double max = -Double.MAX_VALUE;
	    
	    for (TariffSpecification spec: ownCustomers.keySet()) {

	      // Ownership is decided by object identity here, whereas findCompetitorPrice compares
	      // usernames.
	      if (spec.getBroker() == broker){

	        for (Rate rate: spec.getRates()){
	        	
	          double val;

	          // Fixed rates contribute their minimum value and variable rates their expected mean.
	          if (rate.isFixed()){
	            val = rate.getMinValue();
	          }else{
	            val = rate.getExpectedMean();  
	          }

	          if (val > max){
	            max = val;
	          }
	        }
	      }
	    }

		return max;
	}
	
	/**
	 * Finds the highest rate value of other brokers' tariffs
	 * below the given limit
	 * 
	 * @param competitorTariffs
	 * @param limit
	 * @param broker
	 * @return
	 */
	private double findCompetitorPrice(
			List<TariffSpecification> competitorTariffs,
			double limit,
			Broker broker)
	{
		// Stays -Double.MAX_VALUE when no competitor rate lies below the limit.
		double competitorTarget = -Double.MAX_VALUE;
	    
	    for (TariffSpecification spec: competitorTariffs){
	      
	      Broker otherBroker = spec.getBroker();

	      //Skip this broker's own tariffs
	      if (!broker.getUsername().equals(otherBroker.getUsername())){
	      
	        for (Rate rate: spec.getRates()){
	          
	          double val;
	          
	          if (rate.isFixed()){
	            val = rate.getMinValue();
	          }else{
	            val = rate.getExpectedMean();
	          }
	          
	          // The comparison is strict, so a rate equal to the limit is ignored.
	          if (competitorTarget < val && val < limit){
	            competitorTarget = val;
	          }
	        }
	      }
	    }
		
		return competitorTarget;
	}
	
	@Override
	public List<TariffSpecification> adjustTariffs(List<TariffSpecification> comp,
			double limit,
			MarketStatistics marketManager,
			ContextManager contextManager,
			Broker broker)
	{
		double bound = computeLowerBound(marketManager, contextManager);
		double attention = findCompetitorPrice(comp, bound, broker);
	     
	    List<TariffSpecification> erratics =
	            new ArrayList<TariffSpecification>();

	    double ein = attention;
	    // The competitor price is capped at limit before use.
	    ein = Math.min(ein, limit);

	    // A price of zero or above yields an empty list.
	    if (ein < 0){

	        Rate q = new Rate().withValue(ein);

	        TariffSpecification k =
	                new TariffSpecification(broker, PowerType.CONSUMPTION)
	                .addRate(q);

	        erratics.add(k);

	        // The second tariff is at 95 percent of the first, so -0.10 becomes -0.095, which is
	        // closer to zero.
	        q = new Rate().withValue(ein * (0.95));

	        k = new TariffSpecification(broker,
	        		PowerType.CONSUMPTION).addRate(q);

	        erratics.add(k);
	    }
	    
		return erratics;
	}
	
	/**
	 * Generates five consumption tariffs at decreasing fractions of the
	 * competitor price, capped at limit
	 * @param comp
	 * @param limit
	 * @param marketManager
	 * @param contextManager
	 * @param broker
	 * @return
	 */
	@Override
	public List<TariffSpecification> rebalanceTariffs(List<TariffSpecification> comp,
			double limit,
			MarketStatistics marketManager,
			ContextManager contextManager,
			Broker broker)
	{
		double lowerBound = computeLowerBound(marketManager, contextManager);
		
	    double competitorPrice = findCompetitorPrice(comp, lowerBound, broker);
	    double basePrice = competitorPrice;
	    // Unlike adjustTariffs there is no sign check, so five tariffs are always returned.
	    basePrice = Math.min(basePrice, limit);

	    List<TariffSpecification> tariffs =
	            new ArrayList<TariffSpecification>();

	    PowerType powerType = PowerType.CONSUMPTION;
	    TariffSpecification spec =
	            new TariffSpecification(broker, powerType);

	    // The factors fall by 0.035 each. For a base of -0.10 the rates are -0.099, -0.0965,
	    // -0.093, -0.0895 and -0.086.
	    Rate rate = new Rate().withValue(basePrice * 0.99);

	    spec.addRate(rate);

	    tariffs.add(spec);

	    spec = new TariffSpecification(broker, powerType);
	    rate = new Rate().withValue(basePrice * 0.965);
	    
	    spec.addRate(rate);

	    tariffs.add(spec);

	    spec = new TariffSpecification(broker, powerType);
	    rate = new Rate().withValue(basePrice * 0.93);
	      
	    spec.addRate(rate);

	    tariffs.add(spec);

	    spec = new TariffSpecification(broker, powerType);
	    rate = new Rate().withValue(basePrice * 0.895);
	    
	    spec.addRate(rate);

	    tariffs.add(spec);

	    spec = new TariffSpecification(broker, powerType);
	    rate = new Rate().withValue(basePrice * 0.86);
	    
	    spec.addRate(rate);

	    tariffs.add(spec);
	     
		return tariffs;
	}

}
