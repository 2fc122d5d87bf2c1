/*
 * Turns the predicted net energy need of each enabled timeslot into one wholesale order per target
 * on each activate call, and logs predicted against cleared prices. initialize must run first: it
 * creates the cleared-quantity maps and the experience lists and deletes the old log.
 * handleMessage(MarketTransaction) adds each cleared quantity to a bought or sold total, and
 * activate nets these totals against the predicted need so cleared energy is not ordered again.
 * Each negative-priced order leaves a cache entry that handleMessage(ClearedTrade) matches one
 * timeslot later to log the cleared price.
 */
package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirolor.common.ClearedTrade;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Places wholesale market orders for the predicted energy discrepancy of each enabled timeslot.
 */
public class WholesaleMarketService implements Initializable, Activatable
{
	/**
	 * Emptied on each initialize; each line holds the order timeslot, the limit price used and the
	 * negated execution price.
	 */
	private static final String WHOLESALE_PRICE_PREDICTION = "log/wholesale_price_prediction.txt";
	private BrokerContext broker; // broker context access

	@Autowired TimeslotRepo timeslotRepository;
	@Autowired TariffMarketWindProductionService windProductionService;
	@Autowired TariffMarketSolarProductionService solarProductionService;
	@Autowired TariffMarketConsumptionService tariffMarketConsumptionService;

	/**
	 * Running totals of cleared MWh per target serial number; sold totals stay at or below zero
	 * because only negative quantities go there.
	 */
	private Map<Integer, Double> clearedBoughtMWhByTimeslot;
	private Map<Integer, Double> clearedSoldMWhByTimeslot;

	/**
	 * Keyed by the timeslot passed to activate, one entry per negative-priced order placed in that
	 * call.
	 */
	private Map<Integer, List<ExperienceCache>> experienceByTimeslotIndex;

	@Override
	public void initialize(BrokerContext broker)
	{
		this.broker = broker;
		clearedBoughtMWhByTimeslot = new HashMap<>();
		clearedSoldMWhByTimeslot = new HashMap<>();

		experienceByTimeslotIndex = new HashMap<>();

		DataLoggerService.tryForceDeleteFile(WHOLESALE_PRICE_PREDICTION);
	}

	@Override
	public void activate(int timeslot)
	{
		System.out.println("Current time slot: " + timeslot);

		ArrayList<ExperienceCache> caches = new ArrayList<>();

		for (Timeslot enabledTimeslot: timeslotRepository.enabledTimeslots()) {
			int enabledTimeslotSerialNumber = enabledTimeslot.getSerialNumber();

			double totalMWhRequiredToBeAcquired = getTotalMWhRequiredToBeAcquired(timeslot, enabledTimeslotSerialNumber);

			double boughtMWh = 0; 
			if(clearedBoughtMWhByTimeslot.containsKey(enabledTimeslotSerialNumber)) {
				boughtMWh = clearedBoughtMWhByTimeslot.get(enabledTimeslotSerialNumber);
			}

			double soldMWh = 0;
			if(clearedSoldMWhByTimeslot.containsKey(enabledTimeslotSerialNumber)) {
				soldMWh = clearedSoldMWhByTimeslot.get(enabledTimeslotSerialNumber);
			}

			int timeToEnabledTimeslot = enabledTimeslotSerialNumber - timeslot - 1;

			// Sold totals are already negative, so plain addition nets them against bought energy
			// and the predicted need.
			double discrepantMWh = totalMWhRequiredToBeAcquired + boughtMWh + soldMWh;
			double decayedDiscrepantMWh = 0;
			double decayedLimitPrice = 0;
			// Scale quantity and limit price by the distance to the target timeslot.
			if (discrepantMWh < 0) {
				// Example, current 100, target 105, distance 4, discrepancy -10: quantity
				// -10*(1-4/60) = -9.33, negated to 9.33; limit 40*(1-4/48) = 36.67, negated to
				// -36.67.
				decayedDiscrepantMWh = discrepantMWh * (-timeToEnabledTimeslot/60.0 + 1);
				decayedLimitPrice = 40 * (-timeToEnabledTimeslot/48.0 + 1);
				decayedDiscrepantMWh = -decayedDiscrepantMWh;
				decayedLimitPrice = -decayedLimitPrice;
			}
			else {
				// Same distance with discrepancy 10: quantity 10*(1-4/48) = 9.17, negated to
				// -9.17; limit 30*(4/23*0.7+0.3) = 12.65. A zero discrepancy also lands here with
				// a zero quantity.
				decayedDiscrepantMWh = discrepantMWh * (-timeToEnabledTimeslot/48.0 + 1);
				decayedLimitPrice = 30 * ((timeToEnabledTimeslot/23.0)*0.7 + 0.3);
				decayedDiscrepantMWh = -decayedDiscrepantMWh;
			}
			// Orders under 0.01 MWh are neither sent nor cached, since the loop continues before
			// both.
			if (Math.abs(decayedDiscrepantMWh) < 0.01) {
				System.out.println("Too little discrepant MWh.");
				continue;
			}
			System.out.format("ts %d, bought %5.2fMWh, sold %5.2f, need %6.2fMWh, put order %6.2fMWh @ $ %6.2f\n", 
				enabledTimeslotSerialNumber, boughtMWh, soldMWh, totalMWhRequiredToBeAcquired, decayedDiscrepantMWh, decayedLimitPrice);
			Order order = new Order(broker.getBroker(), enabledTimeslotSerialNumber, decayedDiscrepantMWh, decayedLimitPrice);
			broker.sendMessage(order);

			// Negative limits come from the negative-discrepancy branch while the distance is
			// under 48 slots; only these orders are tracked for the price log.
			if (decayedLimitPrice < 0) {
				ExperienceCache cache = new ExperienceCache();
				cache.setTimeslotIndex(timeslot);
				cache.setTimeslotIndexForPrediction(enabledTimeslotSerialNumber);
				cache.setPredictedPrice(decayedLimitPrice);

				caches.add(cache);
			}
		}

		// Stored even when empty, so the next timeslot's ClearedTrade lookup finds a list.
		experienceByTimeslotIndex.put(timeslot, caches);
	}

	/**
	 * Sums the three predictions and subtracts 5 when the target is more than 12 slots ahead;
	 * current 100 and target 113 differ by 13, so 5 is subtracted, while target 112 keeps the full
	 * sum.
	 */
	private double getTotalMWhRequiredToBeAcquired(int currentTimeslot, int enabledTimeslot) {
		double consumptionMWh = tariffMarketConsumptionService.predictConsumptionMWh(currentTimeslot, enabledTimeslot);
		System.out.format("cnsumpn %5.2f, ", consumptionMWh);

		double windProductionMWh = windProductionService.predictWindProductionMWh(enabledTimeslot);
		System.out.format("windp8n %5.2f, ", windProductionMWh);

		double solarProductionMWh = solarProductionService.predictSolarProductionMWh(enabledTimeslot);
		System.out.format("solarp8n %5.2f, ", solarProductionMWh);

		double totalMWhRequiredToBeAcquired = consumptionMWh + windProductionMWh + solarProductionMWh;

		if((enabledTimeslot - currentTimeslot) > 12) {
			totalMWhRequiredToBeAcquired -= 5;
		}

		return totalMWhRequiredToBeAcquired;
	}

	/**
	 * Handles MarketTransaction. MarketTransaction occurs when the orders are cleared.
	 */
	synchronized public void handleMessage(org.brirolor.common.MarketTransaction marketTransaction)
	{
		int timeslot = marketTransaction.getTimeslot().getSerialNumber();
	
		// MWH amount is negative for selling.
		double quantityMWh = marketTransaction.getMWh();

		// A zero quantity goes to the bought branch and only creates the key.
		if(quantityMWh < 0) {
			if(!clearedSoldMWhByTimeslot.containsKey(timeslot)) {
				clearedSoldMWhByTimeslot.put(timeslot, quantityMWh);
			}
			else {
				double previousMWh = clearedSoldMWhByTimeslot.get(timeslot);
				previousMWh += quantityMWh;
				clearedSoldMWhByTimeslot.put(timeslot, previousMWh);
			}
		}
		else {
			if(!clearedBoughtMWhByTimeslot.containsKey(timeslot)) {
				clearedBoughtMWhByTimeslot.put(timeslot, quantityMWh);
			}
			else {
				double previousMWh = clearedBoughtMWhByTimeslot.get(timeslot);
				previousMWh += quantityMWh;
				clearedBoughtMWhByTimeslot.put(timeslot, previousMWh);
			}
		}
	}

	/**
	 * Handles ClearedTrade messages.
	 */	
	synchronized public void handleMessage(ClearedTrade clearedTrade)
	{
		// Orders from the previous activate call sit under the current serial minus one; activate
		// must have run for that timeslot first.
		Timeslot currentTimeslot = timeslotRepository.currentTimeslot();
		int previousTimeslotSerialNumber = currentTimeslot.getSerialNumber() - 1;

		// Negated so its sign matches the negative limit prices stored in the caches.
		double clearedLimitPrice = -clearedTrade.getExecutionPrice();
		
		List<ExperienceCache> caches = experienceByTimeslotIndex.get(previousTimeslotSerialNumber);
		ExperienceCache cache = null;
		// Takes the first entry whose target matches the trade; an untracked target logs nothing.
		for (ExperienceCache c: caches) {
			if(c.getTimeslotIndexForPrediction() == clearedTrade.getTimeslotIndex()) {
				cache = c;
				break;
			}
		}
		if(cache != null) {
			String stringOutput = cache.timeslotIndex + "," + cache.getPredictedPrice() + "," + clearedLimitPrice + "\n";
			DataLoggerService.tryAppendToFile(WHOLESALE_PRICE_PREDICTION, stringOutput);
		}
	}

	/**
	 * Pairs the timeslot an order was placed in and its target with the limit price the order
	 * used.
	 */
	private class ExperienceCache 
	{
		private int timeslotIndex;
		private int timeslotIndexForPrediction;
		private double predictedPrice;

		public int getTimeslotIndex() {
			return timeslotIndex;
		}
		public void setTimeslotIndex(int timeslotIndex) {
			this.timeslotIndex = timeslotIndex;
		}
		public int getTimeslotIndexForPrediction() {
			return timeslotIndexForPrediction;
		}
		public void setTimeslotIndexForPrediction(int timeslotIndexForPrediction) {
			this.timeslotIndexForPrediction = timeslotIndexForPrediction;
		}
		public double getPredictedPrice() {
			return predictedPrice;
		}
		public void setPredictedPrice(double predictedPrice) {
			this.predictedPrice = predictedPrice;
		}
	}
}
