/*
 * Keeps the shared CommonArea up to date as server messages arrive: per-timeslot cash balances and
 * total consumption, competition-wide broker and customer totals, and tariff fees. initialize must
 * run before any handler, since every handler writes through the CommonArea reference it stores.
 * The Competition handler also reloads population, peak probabilities and opening tariffs through
 * FileAccess, renumbers the population and saves it straight back.
 */
package org.brirolor.samplebroker;

import java.util.Arrays;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.BankTransaction;
import org.brirolor.common.CashPosition;
import org.brirolor.common.Competition;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.DistributionReport;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContextManagerService implements Initializable {
	CommonArea commonArea = null;
	private static Logger log = LogManager.getLogger(ContextManagerService.class);
	BrokerContext master;
	@Autowired
	private TimeslotRepo timeslotRepo;
	private double cash = 0.0;

	@Override
	public void initialize(BrokerContext broker) {
		master = broker;
		commonArea = CommonArea.getInstance();
	}

	public void handleMessage(BankTransaction btx) {
	}

	/**
	 * Stores the balance both in the CommonArea slot for the current timeslot and in the local
	 * cash field, which is then logged.
	 */
	public void handleMessage(CashPosition cp) {
		commonArea.cashPosition[timeslotRepo.currentSerialNumber()] = cp.getBalance();
		cash = cp.getBalance();
		log.info("Cash position: " + cash);
	}

	/**
	 * Overwrites the slot for the current timeslot, so a second report in the same timeslot
	 * replaces the first.
	 */
	public void handleMessage(DistributionReport dr) {
		commonArea.systemDistribution[timeslotRepo.currentSerialNumber()] = dr.getTotalConsumption();
	}

	public void handleMessage(Competition comp) {
		try {
			// Resets before filling, so the customer totals below start again for each competition
			// instead of adding to old values.
			commonArea.reset();
			commonArea.totalbrokers = comp.getBrokers().size();
			// Sized one smaller than the broker count, leaving room for every name except the one
			// "default broker" entry skipped below.
			String[] brokerList = new String[commonArea.totalbrokers - 1];
			int count = 0;
			int countY = 0;
			for (String broker : comp.getBrokers()) {
				commonArea.brokerList[countY] = broker;
				if (!broker.equals("default broker")) {
					brokerList[count] = broker;
					count++;
				}
				countY++;
			}
			Arrays.sort(brokerList);

			StringBuilder brokerString = new StringBuilder();
			for (int j = 0; j < brokerList.length; j++) {
				brokerString.append(brokerList[j]);
			}

			FileAccess fileAccess = new FileAccess(commonArea.totalbrokers, commonArea.masterData);

			commonArea.population = fileAccess.returnPopulation();
			commonArea.peakProbabilities = fileAccess.returnPeakProbabilities();
			commonArea.openingTariffs = fileAccess.returnOpeningTariffs();
			for (int i = 0; i < commonArea.population.length; i++) {
				// Tags each population row in column 5 with a distinct negative value, e.g. row 0
				// gets -50000 and row 3 gets -50003.
				commonArea.population[i][5] = -i - 50000;
			}

			fileAccess.saveToFile(commonArea.population, commonArea.peakProbabilities, commonArea.openingTariffs);

			// Each power-type check is made on its own, so one customer's population is added to
			// every total whose test it passes.
			for (CustomerInfo compcustomers : comp.getCustomers()) {
				commonArea.totalCustomers += compcustomers.getPopulation();
				if (compcustomers.getPowerType().isConsumption()) {
					commonArea.totalConsumers += compcustomers.getPopulation();
				}
				if (compcustomers.getPowerType().isProduction()) {
					commonArea.totalProducers += compcustomers.getPopulation();
				}
				if (compcustomers.getPowerType() == PowerType.BATTERY_STORAGE) {
					commonArea.totalBatteries += compcustomers.getPopulation();
				}
			}

		} catch (Exception e) {
			System.out.println("Problem in Competition comp " + e + " " + e.getMessage());
			e.printStackTrace(System.out);
		}
	}

	/**
	 * A missing property gives parseDouble a null, which throws and leaves the remaining fee
	 * unset.
	 */
	public void handleMessage(Properties serverProps) {
		commonArea.publicationFee = Double
				.parseDouble(serverProps.getProperty("tariffmarket.tariffMarketService.publicationFee"));
		commonArea.revocationFee = Double
				.parseDouble(serverProps.getProperty("tariffmarket.tariffMarketService.revocationFee"));
	}
}
