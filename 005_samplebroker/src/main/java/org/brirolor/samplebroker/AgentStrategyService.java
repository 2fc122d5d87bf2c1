package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.stereotype.Service;

/**
 * Chooses scaling of risk factor
 */

@Service
class AgentStrategyService implements Initializable {
	/**
	 * Unseeded, so the risk factors differ from one run to the next.
	 */
	private Random generator = new Random();
	// All consumption tariffs
	private List<TariffSpecification> ActiveConsumptionTariffs;
	// All production tariffs
	private List<TariffSpecification> ActiveProductionTariffs;
	// How many old consumption prices do we remember?
	private int myConsMemory;
	// How many old production tariffs do we remember?
	private int myProdMemory;
	// Scale of the risk factor
	private double c;
	// Parameter for standard deviation
	private double experimentationParameter;
	// Risk factor (consumption)
	private double riskFactorCons;
	// Risk factor (production)
	private double riskFactorProd;
	// My consumption tariff prices and number of subscriptions
	private List<Double> myTariffPricesCons;
	private List<Integer> myTariffSuccessCons;
	// My production tariff prices and number of subscriptions
	private List<Double> myTariffPricesProd;
	private List<Integer> myTariffSuccessProd;
	// Customers subscribed to each tariff
	private Map<TariffSpecification, ArrayList<CustomerInfo>> customersPerTariff;

	@Override
	public void initialize(BrokerContext broker) {
		ActiveConsumptionTariffs = new ArrayList<TariffSpecification>();
		ActiveProductionTariffs = new ArrayList<TariffSpecification>();
		myTariffPricesCons = new ArrayList<Double>();
		myTariffSuccessCons = new ArrayList<Integer>();
		myTariffPricesProd = new ArrayList<Double>();
		myTariffSuccessProd = new ArrayList<Integer>();
		customersPerTariff = new HashMap<TariffSpecification, ArrayList<CustomerInfo>>();
		// c bounds both risk factors: every value returned by run lies in [-c, c].
		c = 0.2;
		experimentationParameter = 1;
	}

	/**
	 * Returns [consumption risk factor, production risk factor]. Each call appends one price and
	 * one count per active tariff to the histories, so a tariff still active on the next call is
	 * stored again.
	 */
	List<Double> run(List<TariffSpecification> ActiConsTari,
			List<TariffSpecification> ActiProdTari,
			Map<TariffSpecification, ArrayList<CustomerInfo>> custPerTar) {
		// assign arguments
		ActiveConsumptionTariffs = ActiConsTari;
		ActiveProductionTariffs = ActiProdTari;
		customersPerTariff = custPerTar;

		// How many old consumption tariffs do we remember?
		myConsMemory = 50;

		// How many old production tariffs do we remember?
		myProdMemory = 50;

		// store the customers I get for each of my consumption tariffs
		for (int j = 0; j < ActiveConsumptionTariffs.size(); j++) {
			// Only the first rate's value is kept; a tariff with no rates makes get(0) throw.
			myTariffPricesCons.add(((Rate) ActiveConsumptionTariffs.get(j).getRates().get(0)).getValue()); // get's energy price of tariff
			myTariffSuccessCons.add(tariffCustomers(ActiveConsumptionTariffs.get(j)));
		}

		// get index of most recent tariffs (consumption)
		int myStartingCons = 0;
		// Window over the last myConsMemory entries; with 70 stored, counting starts at index 20.
		if (myTariffPricesCons.size() > myConsMemory)
			myStartingCons = myTariffPricesCons.size() - myConsMemory;

		// store the customers I get for each of my production tariffs
		for (int j = 0; j < ActiveProductionTariffs.size(); j++) {
			myTariffPricesProd.add(((Rate) ActiveProductionTariffs.get(j).getRates()
					.get(0)).getValue());
			myTariffSuccessProd.add(tariffCustomers(ActiveProductionTariffs.get(j)));
		}

		// get index of most recent tariffs (production)
		int myStartingProd = 0;
		if (myTariffPricesProd.size() > myProdMemory)
			myStartingProd = myTariffPricesProd.size() - myProdMemory;

		// Count tariffs with at least one customer (consumption)
		float nom = 0;
		float denom = myTariffPricesCons.size() - myStartingCons;
		for (int j = myStartingCons; j < myTariffPricesCons.size(); j++)
			nom += myTariffSuccessCons.get(j) > 0 ? 1 : 0;
		
		// Base for mean
		float k = (denom > 0) ? nom / denom : 0;
		// Maps the success share k in [0, 1] linearly onto [-c, c]: k=0 gives -0.2, k=0.5 gives 0,
		// k=1 gives 0.2.
		double kk = this.c * (2 * k - 1);
		// l is the distance from kk to the nearer of -c and c, so [kk-l, kk+l] never leaves [-c,
		// c]. Example k=0.75: kk=0.1, l=0.1, range [0, 0.2]. At k=0 or k=1, l is 0 and the result
		// is exactly kk.
		double l = (Math.abs(kk - c) < Math.abs(kk + c)) ? Math.abs(kk - c) : Math
				.abs(kk + c);
		// Mean for risk factor (consumption)
		double mean = kk; // midpoint strategy
		// Standard deviation for risk factor (consumption)
		double standardDeviation = experimentationParameter * l / 3;
		// Calculate random risk factor (consumption)
		riskFactorCons = calculateRiskFactor(mean, standardDeviation, l);

		// Count tariffs with at least one customer (production)
		nom = 0;
		denom = myTariffPricesProd.size() - myStartingProd;
		for (int j = myStartingProd; j < myTariffPricesProd.size(); j++)
			nom += myTariffSuccessProd.get(j) > 0 ? 1 : 0;
		// Base for mean
		k = (denom > 0) ? nom / denom : 0;
		kk = this.c * (2 * k - 1);
		l = (Math.abs(kk - c) < Math.abs(kk + c)) ? Math.abs(kk - c) : Math
				.abs(kk + c);
		// Mean for risk factor (production)
		mean = kk; // midpoint strategy
		// Standard deviation for risk factor (production)
		standardDeviation = experimentationParameter * l / 3;
		// Calculate random risk factor (production)
		riskFactorProd = calculateRiskFactor(mean, standardDeviation, l);

		// Return values in list
		List<Double> result = new ArrayList<Double>();
		result.add(riskFactorCons);
		result.add(riskFactorProd);
		return result;
	}

	// return number of active customers in tariff
	int tariffCustomers(TariffSpecification tariffSpecification) {
		// Matches on getId rather than object equality and sums over every key with that id. Null
		// keys and null lists add nothing, and a null argument gives 0.
		int customers = 0;
		if (tariffSpecification != null) {
			for (TariffSpecification tariff : customersPerTariff.keySet()) {
				if (tariff != null
						&& tariff.getId() == tariffSpecification.getId()) {
					if (customersPerTariff.get(tariff) != null) {
						customers += (customersPerTariff.get(tariff).size());
					}
				}
			}
		}
		return customers;
	}

	// Calculate random number in interval [mean - l, mean + l]
	double calculateRiskFactor(double mean, double standardDeviation, double l) {
		// Rejection sampling of a normal truncated to [mean-l, mean+l]. With sd=l/3, about 0.3% of
		// draws fall outside and are redrawn. With l=0 and sd=0, the first draw equals mean and is
		// returned.
		double maximum = mean + l;
		double minimum = mean - l;
		double number = mean + standardDeviation
				* generator.nextGaussian();
		while (number > maximum || number < minimum)
			number = mean + standardDeviation
					* generator.nextGaussian();
		return number;
	}
}
