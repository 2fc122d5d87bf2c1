/*
 * Prices customer load profiles against tariff specifications. It looks up the registered Tariff
 * for each spec and asks TariffEvaluationHelper for the cost. computeTariffUtilities builds a
 * customer-to-spec table by calling scoreTariff once for every pair.
 */
package org.brirolor.samplebroker;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Tariff;
import org.brirolor.common.TariffEvaluationHelper;
import org.brirolor.common.TariffSpecification;
import org.brirolor.samplebroker.interfaces.ConsumptionEvaluator;
import org.brirolor.samplebroker.interfaces.TariffRegistry;

/**
 * 
 * Computes usage against tariffs 
 * 
 */
public class TariffCostEstimator implements ConsumptionEvaluator
{

	private TariffRegistry tariffRepository;
	
	/**
	 * Constructor
	 * @param tariffRepository
	 */
	public TariffCostEstimator(TariffRegistry tariffRepository){
		
		this.tariffRepository = tariffRepository;
	}
	
	/**
	 * Estimates each customer's cost under each of the given tariffs
	 * @param tariffs
	 * @param profiles
	 * @return
	 */
	@Override
	public HashMap<CustomerInfo, HashMap<TariffSpecification, Double>> computeTariffUtilities(
			List<TariffSpecification> tariffs,		
			HashMap<CustomerInfo, ArrayRealVector> profiles)
	{
	    HashMap<CustomerInfo, HashMap<TariffSpecification, Double>> result =
	      new HashMap<CustomerInfo,
	               HashMap<TariffSpecification, Double>>();

	    // Every customer key gets an inner map, even when tariffs is empty. Equal specs in the
	    // list collapse into one entry.
	    for (CustomerInfo customer: profiles.keySet()) {
	      
	      HashMap<TariffSpecification, Double> customerEvals =
	              new HashMap<TariffSpecification, Double>();

	      for (TariffSpecification spec: tariffs) {
	        double eval = scoreTariff(profiles.get(customer), spec);
	        customerEvals.put(spec, eval);
	      }
	    
	      result.put(customer, customerEvals);
	    }
		
		return result;
	}
	
	@Override
	public double scoreTariff(ArrayRealVector profile, TariffSpecification spec)
	{
		// A fresh helper is created and initialised on each call, so no state carries over between
		// scores.
		TariffEvaluationHelper helper = new TariffEvaluationHelper();
		helper.init();
		
		Tariff tariff = tariffRepository.findTariff(spec.getId());
		
		// A spec with no registered Tariff scores -Double.MAX_VALUE, which is below any real cost
		// value.
		if(null == tariff)
			return -Double.MAX_VALUE;
		
		double cost = helper.estimateCost(tariff, profile.toArray(), true);
		
		return cost;
	}
}
