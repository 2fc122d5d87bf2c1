/*
 * Decides, on each call to process, whether the broker should revise its tariffs. process stores
 * the latest counts, cash and tariff maps in fields, then rebuilds three lists of the broker's own
 * tariff specifications: consumption, interruptible consumption and production. On every sixth
 * timeslot it passes everything to the fuzzy update strategy and returns that strategy's list of
 * specifications. initialize must run before process, because process clears lists that initialize
 * creates.
 */
package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Tariff;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * Driver class for broker agent. 
 * This is where all the hard work should happen.
 * 
 */


@Service
public class MyBrokerService implements Initializable {

	// Services used
	@Autowired
	private AgentStrategyService agentStrategyService;
	@Autowired
	private FuzzyUpdateStrategyService fuzzyUpdateStrategyService;
	@Autowired
	private EnergyPredictionService energyPredictionService;
	
	// My Broker
	private List<TariffSpecification> tariffSpecListCons;
	private List<TariffSpecification> tariffSpecListProd;
	
	private int timeslot;
	private int MyConsumers;
	private int MyProducers;	
	private int TotalConsumers;
	private int TotalProducers;
	
	private double mymoney;
	
	private Map<TariffSpecification, ArrayList<CustomerInfo>> customersPerTariff;
	private Map<PowerType, List<TariffSpecification>> myTariffsPerPowerType;
	private int totalBrokers;
	
	private double myConsRisk;
	private double myProdRisk;
	
	private int MyIntConsumers;
	private int TotalIntConsumers;
	private List<TariffSpecification> tariffSpecListIntCons;
	
	@Override
	public void initialize(BrokerContext broker) {
		tariffSpecListCons = new ArrayList<TariffSpecification>();
		tariffSpecListIntCons = new ArrayList<TariffSpecification>();
		tariffSpecListProd = new ArrayList<TariffSpecification>();
		MyConsumers = 0;
	}
	
	/**
	 * Returns an empty list on five timeslots out of six, so callers get new tariffs only when the
	 * fuzzy strategy runs.
	 */
	public List<TariffSpecification> process(int timeslotIndex, int brokCons, int brokIntCons, 
			int brokProd, int consPopu, int consIntPopu, int prodPopu, int totBrok,
			Map<TariffSpecification, ArrayList<CustomerInfo>> custPerTar,
			Map<PowerType, List<TariffSpecification>> myTarPerPowerType,
			double cash, HashMap<PowerType, List<Tariff>> compTariffs,
			HashMap<PowerType, List<Tariff>> myTariffs, 
			OptimalTariffManager optimalTariffManager, Map<TariffSpecification, Double> charPerTar) {
		
		// Getting data
		timeslot = timeslotIndex;
		MyConsumers = brokCons;
		MyIntConsumers = brokIntCons;
		MyProducers = brokProd;
		TotalConsumers = consPopu;
		TotalIntConsumers = consIntPopu;
		TotalProducers = prodPopu;
		mymoney = cash;
		totalBrokers = totBrok;
		customersPerTariff = custPerTar;
		myTariffsPerPowerType = myTarPerPowerType;
		
		// Sort my tariffs by power type
		tariffSpecListCons.clear();
		tariffSpecListIntCons.clear();
		tariffSpecListProd.clear();
		
		// A power type missing from the map gives null, so the matching list is simply left empty.
		if (myTariffsPerPowerType.get(PowerType.CONSUMPTION) != null){
			tariffSpecListCons.addAll(myTariffsPerPowerType.get(PowerType.CONSUMPTION));
		}
		
		if (myTariffsPerPowerType.get(PowerType.INTERRUPTIBLE_CONSUMPTION) != null){
			for (TariffSpecification tariff : myTariffsPerPowerType.get(PowerType.INTERRUPTIBLE_CONSUMPTION)){
				// contains uses equals, so a specification listed under both CONSUMPTION and
				// INTERRUPTIBLE_CONSUMPTION is kept only in the consumption list. That list must
				// therefore be filled before this loop.
				if (!tariffSpecListCons.contains(tariff)){ // excluding double counting in PowerType
					tariffSpecListIntCons.add(tariff);
				}
			}
		}
		
		if (myTariffsPerPowerType.get(PowerType.PRODUCTION) != null){
			tariffSpecListProd.addAll(myTariffsPerPowerType.get(PowerType.PRODUCTION));
		}
		
		// For example, timeslots 4, 10 and 364 leave remainder 4 and trigger the strategy, while
		// 365 leaves 5 and returns an empty list.
		if (timeslot % 6 == 4){
			return fuzzyUpdateStrategyService.run(MyConsumers, MyIntConsumers, MyProducers, TotalConsumers, 
					TotalIntConsumers, TotalProducers,	mymoney, totalBrokers, compTariffs, myTariffs, 
					optimalTariffManager, charPerTar, myConsRisk, myProdRisk);
		} else {
			return new ArrayList<TariffSpecification>();
		}
	}
}
