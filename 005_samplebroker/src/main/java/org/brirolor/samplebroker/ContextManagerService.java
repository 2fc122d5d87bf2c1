/*
 * Registers this service with the broker context as the handler for five message classes, then
 * redirects System.out so that it writes to the console and to a file at the same time. Cash
 * positions, Competition messages and server Properties are copied into the injected
 * DataCollectorService, while bank transactions and distribution reports are only printed or
 * logged. Each Competition message overwrites the two public static bootstrap fields, so any
 * reader sees the values from the latest message. The Properties handler calls initStatus only
 * after all ten of its setters have run.
 */
package org.brirolor.samplebroker;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.brirolor.common.BankTransaction;
import org.brirolor.common.CashPosition;
import org.brirolor.common.Competition;
import org.brirolor.common.msg.DistributionReport;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Message handler for selected messages sent to brokers. Some are logged,
 * others are passed on to the data collector.
 * 
 * @BankTransaction btx Bank Transaction
 * @CashPosition cp Bank position
 * @DistributionReport dr Broker loaded consumption and out put
 * @Competition comp Competition parameter
 * 
 */

@Service
public class ContextManagerService implements Initializable
{
	/**
	 * One logger is shared by every instance; the handlers below write to it at debug level only.
	 */
	private static Logger log = Logger
			.getLogger(ContextManagerService.class);

	/**
	 * Holds the broker context passed to initialize.
	 */
	BrokerContext master;

	private double cash = 0.0; // current cash balance based on local info only

	/**
	 * The defaults 336 and 24 stay in force until a Competition message overwrites them.
	 */
	public static int bootstrapGameLength = 336;
	public static int bootstrapDiscardedTimeslots = 24;

	/**
	 * Spring injects this collector, and the CashPosition, Competition and Properties handlers
	 * call it directly.
	 */
	@Autowired
	private DataCollectorService dataCollectorService;

	@Override
	public void initialize(BrokerContext broker) {
		master = broker;
		// Registers this object once for each listed class, and each class has a matching
		// handleMessage overload below.
		for (Class<?> clazz : Arrays.asList(BankTransaction.class,
				CashPosition.class, DistributionReport.class,
				Competition.class, Properties.class)) {
			broker.registerMessageHandler(this, clazz);
		}
		// OutPutLogToSingleFile and to STD Out
		FileOutputStream fout = null;
		try {
			// The single-argument FileOutputStream truncates any existing test.txt in the working
			// directory; if the file cannot be opened, the stack trace is printed and setup
			// continues.
			fout = new FileOutputStream("test.txt");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Create multi stream
		MultiOutputStream multiOut = new MultiOutputStream(System.out, fout);

		// Print data on both outputs
		PrintStream stdout = new PrintStream(multiOut);

		// Set the output
		System.setOut(stdout);
	}

	/**
	 * Returns the balance from the most recent CashPosition message, or 0.0 if none has arrived
	 * yet.
	 */
	public double getCashBalance() {
		return cash;
	}

	// ------------------ Message handling
	public void handleMessage(BankTransaction btx) {
		// After initialize has replaced System.out, this line appears on both the console and in
		// the file.
		System.out.println("Bank Transaction " + btx.getAmount());
		log.debug("Bank Transaction " + btx.getAmount());
	}

	public void handleMessage(CashPosition cp) {
		// The same balance goes to the local field read by getCashBalance and to the collector.
		cash = cp.getBalance();
		dataCollectorService.setCash(cp.getBalance());
	}

	public void handleMessage(DistributionReport dr) {
		log.debug("Total Consumption: " + dr.getTotalConsumption()
				+ " Total Production: " + dr.getTotalProduction());
	}

	public void handleMessage(Competition comp) {
		// These static fields are replaced on every Competition message, so their defaults last
		// only until the first one arrives.
		bootstrapGameLength = comp.getBootstrapTimeslotCount();
		bootstrapDiscardedTimeslots = comp.getBootstrapDiscardedTimeslots();
		// Copies the other competition parameters into the data collector.
		dataCollectorService.setBootstrapTimeslots(comp
				.getBootstrapTimeslotCount());
		dataCollectorService
				.setCompetitionDuration(comp.getExpectedTimeslotCount());
		dataCollectorService.setOpenTimeslots(comp.getTimeslotsOpen());
		dataCollectorService.setBrokers(comp.getBrokers());
		dataCollectorService.setCustomers(comp.getCustomers());
	}

	public void handleMessage(Properties serverProps) {
		// Properties.get returns an Object, so each value is turned into a string before
		// Double.parseDouble; text that is not numeric makes parseDouble throw
		// NumberFormatException.
		double publicationFee = Double.parseDouble(serverProps.get(
				"tariffmarket.tariffMarketService.publicationFee")
				.toString());
		double revocationFee = Double.parseDouble(serverProps.get(
				"tariffmarket.tariffMarketService.revocationFee")
				.toString());
		double sellerSurplusRatio = Double.parseDouble(serverProps.get(
				"auctioneer.auctionService.sellerSurplusRatio").toString());
		double defaultClearingPrice = Double.parseDouble(serverProps.get(
				"auctioneer.auctionService.defaultClearingPrice").toString());
		double defaultMargin = Double.parseDouble(serverProps.get(
				"auctioneer.auctionService.defaultMargin").toString());
		double bankInterest = Double.parseDouble(serverProps.get(
				"accounting.accountingService.bankInterest").toString());
		double defaultSpotPrice = Double.parseDouble(serverProps
				.get("distributionutility.distributionUtilityService.defaultSpotPrice")
				.toString());
		// Unlike the other nine values, the settlement process is passed on as a string.
		String settlementProcess = serverProps.get(
				"distributionutility.distributionUtilityService.settlementProcess")
				.toString();
		double balancingCost = Double.parseDouble((serverProps
				.get("distributionutility.distributionUtilityService.balancingCost")
				.toString()));
		double distributionFee = Double.parseDouble(serverProps.get(
				"distributionutility.distributionUtilityService.distributionFee")
				.toString());

		dataCollectorService.setPublicationFee(publicationFee);
		dataCollectorService.setRevocationFee(revocationFee);
		dataCollectorService.setSellerSurplusRatio(sellerSurplusRatio);
		dataCollectorService.setDefaultClearingPrice(defaultClearingPrice);
		dataCollectorService.setDefaultMargin(defaultMargin);
		dataCollectorService.setbankInterest(bankInterest);
		dataCollectorService.setDefaultSpotPrice(defaultSpotPrice);
		dataCollectorService.setSettlementProcess(settlementProcess);
		dataCollectorService.setBalancingCost(balancingCost);
		dataCollectorService.setDistributionFee(distributionFee);

		// Called last, after every fee, price and rate setter has run.
		dataCollectorService.initStatus();
	}
}
