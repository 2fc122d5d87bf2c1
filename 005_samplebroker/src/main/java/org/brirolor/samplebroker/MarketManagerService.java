package org.brirolor.samplebroker;

import java.util.Arrays;
import java.util.Random;

import org.apache.log4j.Logger;
import org.brirolor.common.BalancingTransaction;
import org.brirolor.common.ClearedTrade;
import org.brirolor.common.DistributionTransaction;
import org.brirolor.common.MarketPosition;
import org.brirolor.common.MarketTransaction;
import org.brirolor.common.Order;
import org.brirolor.common.Orderbook;
import org.brirolor.common.Timeslot;
import org.brirolor.common.WeatherForecast;
import org.brirolor.common.WeatherReport;
import org.brirolor.common.msg.MarketBootstrapData;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.brirolor.samplebroker.interfaces.MarketManager;
import org.brirolor.samplebroker.interfaces.PortfolioManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * Handles market interactions for the broker
 * 
 */


@Service
public class MarketManagerService implements MarketManager, Initializable, Activatable
{
	private static Logger log = Logger.getLogger(MarketManagerService.class);
	
	// Broker context
	private BrokerContext master;
	@Autowired
	private TimeslotRepo timeslotRepo;
	
	@Autowired
	private PortfolioManager portfolioManager;
	
	@Autowired
	private DataCollectorService dataCollectorService;
	
	private Random randomGen = new Random();

	 // Registering the market message handlers

	@Override
	public void initialize (BrokerContext broker)
	{
		master = broker;
		// The three types ignored further down are still registered here, so each listed type has
		// a handleMessage overload in this class.
		for (Class<?> messageType : Arrays.asList(BalancingTransaction.class,
												  ClearedTrade.class,
												  DistributionTransaction.class,
												  MarketBootstrapData.class,
												  MarketPosition.class,
												  MarketTransaction.class,
												  Orderbook.class,
												  WeatherForecast.class,
												  WeatherReport.class))
		{
			broker.registerMessageHandler(this, messageType);
		}
	}
	
	@Override
	/**
	 * Returns the mean market price
	 */
	public double getMeanMarketPrice ()
	{
		return dataCollectorService.getMeanMarketPrice();
	}

	// -------------------- message handlers ---------------------

	// handle a BalancingTransaction that settles the imbalance in a timeslot
	public void handleMessage (BalancingTransaction tx)
	{
		System.out.println("Balancing tx: " + tx.getKWh() + " " + tx.getCharge());
		log.info("Balancing tx: " + tx.getKWh() + " " + tx.getCharge());
		// Imbalance is filed under the timeslot the transaction was posted in, not the timeslot it
		// settles.
		dataCollectorService.addBalance(tx.getPostedTimeslotIndex(), tx.getKWh());
	}
	
	// handle a ClearedTrade
	public void handleMessage (ClearedTrade ct)
	{
		dataCollectorService.addClearedTrade(ct);
	}
	
	// handle a DistributionTransaction reporting the usage in a timeslot
	public void handleMessage (DistributionTransaction dt)
	{
		System.out.println(dt.toString());
		log.info(dt.toString());
		dataCollectorService.addCurrentUsage(dt.getPostedTimeslotIndex(), dt.getKWh());
	}

	// handle a MarketBootstrapData message that completes the bootstrap data set
	public void handleMessage (MarketBootstrapData data){
		dataCollectorService.initializeMarket(data);
	}
	
	// handle a MarketPosition message that reports the broker's commitments
	// for a timeslot
	public void handleMessage (MarketPosition posn)
	{
		// Relies on initialize having set master before any message arrives.
		master.getBroker().addMarketPosition(posn, posn.getTimeslot());
	}

	// handle a MarketTransaction that reports the complete clearing of
	// an Order
	public void handleMessage (MarketTransaction tx)
	{
		System.out.println(tx.toString());
		dataCollectorService.addMarketTransaction(tx);
	}
	
	// handle a Orderbook object
	public void handleMessage (Orderbook orderbook)
	{
		// ignore - not needed
	}
	
	// handle a WeatherForecast object
	public void handleMessage (WeatherForecast forecast)
	{
		// ignore - not needed
	}
	
	// handle a WeatherReport object
	public void handleMessage (WeatherReport report)
	{
		// ignore - not needed
	}
	
	/**
	 * Called once each competition timeslot. We submit an order without a
	 * limit price for the third enabled timeslot, covering the needed energy
	 * not yet bought
	 */
	@Override
	public void activate (int timeslotIndex)
	{
		double neededKWh = 0.0;
		int j = 0;
		double current = 0.0;
		// Only the third enabled timeslot is traded, and the loop stops after it. If fewer than
		// three timeslots are enabled, no order goes out this timeslot.
		for (Timeslot timeslot : timeslotRepo.enabledTimeslots())
		{
			j++;

			if (j == 3){
				int i = timeslot.getSerialNumber();
				// Bought and needed energy are looked up two slots back from the target's serial
				// number. For example, target 25 reads entry 23.
				current = dataCollectorService.getBoughtKWh(i-2);
				neededKWh = -(dataCollectorService.getNeededKWh(i-2));

				// Needed energy is negated before bought energy is added, then kWh is converted to
				// MWh. For example, needed 5000 and bought 2000 give -5000 + 2000 = -3000 kWh,
				// which is -3.0 MWh.
				double neededMWh = (neededKWh + current)/1000.0;
				System.out.println("Timeslot " + i + ": Needed: " + neededKWh + " Bought: " + current + " Final: " + neededMWh);

				Order order;
				order =  new Order(master.getBroker(), i, neededMWh, null);
				// The order is recorded with the collector before it is sent, so the record exists
				// however the send turns out.
				dataCollectorService.addTimeslotOrder(order);
				master.sendMessage(order);
				break;
			}
		}
	}
}
