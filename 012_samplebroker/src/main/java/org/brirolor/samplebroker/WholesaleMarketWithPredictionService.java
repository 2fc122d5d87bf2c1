/*
 * Builds the same distance-scaled wholesale orders from predicted need, but for negative limit
 * prices asks a model server for the price and feeds each cleared outcome back to it. initialize
 * applies configured properties, then creates the model client on the configured port, the
 * cleared-quantity maps and the experience lists, and deletes the old log. activate nets predicted
 * need against totals kept by handleMessage(MarketTransaction) and, for negative prices, stores
 * the model's features and prediction under the current timeslot. One timeslot later
 * handleMessage(ClearedTrade) finds those entries, sends the state history to the model client and
 * logs predicted against cleared price.
 */
package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirolor.common.ClearedTrade;
import org.brirolor.common.Order;
import org.brirolor.common.Timeslot;
import org.brirolor.common.config.ConfigurableValue;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.core.BrokerPropertiesService;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Places wholesale market orders, using a model client for the limit prices of sell orders.
 */
@Service
public class WholesaleMarketWithPredictionService implements Initializable, Activatable
{
	/**
	 * Emptied on each initialize; each line holds the order timeslot, the stored prediction and
	 * the negated execution price.
	 */
	private static final String WHOLESALE_PRICE_PREDICTION = "log/wholesale_price_prediction.txt";
	private BrokerContext broker; // broker context access

	@Autowired TimeslotRepo timeslotRepository;
	@Autowired TariffMarketWindProductionService windProductionService;
	@Autowired TariffMarketSolarProductionService solarProductionService;
	@Autowired TariffMarketConsumptionService tariffMarketConsumptionService;
	@Autowired BrokerPropertiesService propertiesService;

	/**
	 * Set by propertiesService.configureMe during initialize, so 50051 applies only when no
	 * configured value replaces it.
	 */
	@ConfigurableValue(valueType = "Integer", description = "Port of the model server on localhost")
	private int modelServerPort = 50051;

	/**
	 * Running totals of cleared MWh per target serial number; sold totals stay at or below zero
	 * because only negative quantities go there.
	 */
	private Map<Integer, Double> clearedBoughtMWhByTimeslot;
	private Map<Integer, Double> clearedSoldMWhByTimeslot;
	/**
	 * Used by activate for predict and by handleMessage(ClearedTrade) for putStateHistory.
	 */
	private MarketTransactionModelClient modelClient;

	/**
	 * Keyed by the repository's current serial number, one entry per negative-priced target.
	 */
	private Map<Integer, List<ExperienceCache>> experienceByTimeslotIndex;

	@Override
	public void initialize(BrokerContext broker)
	{
		this.broker = broker;
		clearedBoughtMWhByTimeslot = new HashMap<>();
		clearedSoldMWhByTimeslot = new HashMap<>();

		// The model server is expected at localhost, by default on port 50051. A new client is
		// created on each initialize.
		propertiesService.configureMe(this);
		// Must follow configureMe so the client receives the configured port rather than the
		// field's initial value.
		this.modelClient = new MarketTransactionModelClient("localhost", modelServerPort);

		experienceByTimeslotIndex = new HashMap<>();

		DataLoggerService.tryForceDeleteFile(WHOLESALE_PRICE_PREDICTION);
	}

	@Override
	public void activate(int timeslot)
	{
		System.out.println("Current time slot: " + timeslot);

		// Supplies the model features and the cache key, while the timeslot argument sets the
		// distance used for scaling.
		Timeslot currentTimeslot = timeslotRepository.currentTimeslot();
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

			// Slots strictly between now and the target; current 100 and target 105 give 4.
			int timeToEnabledTimeslot = enabledTimeslotSerialNumber - timeslot - 1;

			// Sold totals are negative, so addition nets them against bought energy and the
			// predicted need.
			double discrepantMWh = totalMWhRequiredToBeAcquired + boughtMWh + soldMWh;
			double decayedDiscrepantMWh = 0;
			double decayedLimitPrice = 0;
			// Scale quantity and limit price by the distance to the target timeslot.
			if (discrepantMWh < 0) {
				// Distance 4, discrepancy -10: quantity -10*(1-4/60) = -9.33, negated to 9.33;
				// limit 40*(1-4/48) = 36.67, negated to -36.67.
				decayedDiscrepantMWh = discrepantMWh * (-timeToEnabledTimeslot/60.0 + 1);
				decayedLimitPrice = 40 * (-timeToEnabledTimeslot/48.0 + 1);
				decayedDiscrepantMWh = -decayedDiscrepantMWh;
				decayedLimitPrice = -decayedLimitPrice;
			}
			else {
				// Distance 4, discrepancy 10: quantity 10*(1-4/48) = 9.17, negated to -9.17; limit
				// 30*(4/23*0.7+0.3) = 12.65. Zero discrepancy also lands here with zero quantity.
				decayedDiscrepantMWh = discrepantMWh * (-timeToEnabledTimeslot/48.0 + 1);
				decayedLimitPrice = 30 * ((timeToEnabledTimeslot/23.0)*0.7 + 0.3);
				decayedDiscrepantMWh = -decayedDiscrepantMWh;
			}

			// Negative limits arise from the negative-discrepancy branch while the distance is
			// under 48 slots; only these orders consult the model.
			if (decayedLimitPrice < 0) {
				// Features are slot in day and day of week of the current and of the target
				// timeslot.
				double modelPredictedPrice = modelClient.predict(
					currentTimeslot.slotInDay(), 
					currentTimeslot.dayOfWeek(), 
					enabledTimeslot.slotInDay(),
					enabledTimeslot.dayOfWeek());
				// Added before the size check below, so a target whose order is skipped as too
				// small still gets an entry a later ClearedTrade can match.
				ExperienceCache cache = new ExperienceCache();
				cache.setTimeslotIndex(currentTimeslot.getSerialNumber());
				cache.setTimeslotIndexForPrediction(enabledTimeslot.getSerialNumber());
				cache.setHourOfDay(currentTimeslot.slotInDay());
				cache.setDayOfWeek(currentTimeslot.dayOfWeek());
				cache.setHourOfDayForPrediction(enabledTimeslot.slotInDay());
				cache.setDayOfWeekForPrediction(enabledTimeslot.dayOfWeek());
				cache.setPredictedPrice(modelPredictedPrice);

				caches.add(cache);

				// A zero prediction keeps the heuristic price but is still stored and logged as
				// the predicted price; any other value, of either sign, replaces the limit.
				if(modelPredictedPrice != 0) {
					decayedLimitPrice = modelPredictedPrice;
				}
			}
			
			// Orders under 0.01 MWh are not sent.
			if (Math.abs(decayedDiscrepantMWh) < 0.01) {
				System.out.println("Too little discrepant MWh.");
				continue;
			}
			System.out.format("ts %d, bought %5.2fMWh, sold %5.2f, need %6.2fMWh, put order %6.2fMWh @ $ %6.2f\n", 
				enabledTimeslotSerialNumber, boughtMWh, soldMWh, totalMWhRequiredToBeAcquired, decayedDiscrepantMWh, decayedLimitPrice);
			Order order = new Order(broker.getBroker(), enabledTimeslotSerialNumber, decayedDiscrepantMWh, decayedLimitPrice);
			broker.sendMessage(order);
		}

		// Stored even when empty, so the next timeslot's lookup at serial minus one finds a list.
		experienceByTimeslotIndex.put(currentTimeslot.getSerialNumber(), caches);
	}

	/**
	 * Sums the three predictions and subtracts 5 when the target is more than 12 slots ahead; 100
	 * and 113 differ by 13, so 5 is subtracted, while 112 keeps the full sum.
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
		// Entries were stored under the previous timeslot's serial; activate must have run for it
		// first. The current slot and day become the new state sent to the model.
		Timeslot currentTimeslot = timeslotRepository.currentTimeslot();
		int previousTimeslotSerialNumber = currentTimeslot.getSerialNumber() - 1;
		int newHourOfDay = currentTimeslot.slotInDay();
		int newDayOfWeek = currentTimeslot.dayOfWeek();

		// Negated so its sign matches the negative limits the predictions replace.
		double clearedLimitPrice = -clearedTrade.getExecutionPrice();
		
		List<ExperienceCache> caches = experienceByTimeslotIndex.get(previousTimeslotSerialNumber);
		ExperienceCache cache = null;
		// Takes the first entry whose target matches the trade; an untracked target sends and logs
		// nothing.
		for (ExperienceCache c: caches) {
			if(c.getTimeslotIndexForPrediction() == clearedTrade.getTimeslotIndex()) {
				cache = c;
				break;
			}
		}
		if(cache != null) {
			// Arguments run: features at order time, current slot and day, target features,
			// predicted price, cleared price.
			modelClient.putStateHistory(
				cache.getHourOfDay(), 
				cache.getDayOfWeek(),
				newHourOfDay,
				newDayOfWeek,
				cache.getHourOfDayForPrediction(), 
				cache.getDayOfWeekForPrediction(),
				cache.getPredictedPrice(), 
				clearedLimitPrice,
				false);

			String stringOutput = cache.timeslotIndex + 
				"," + cache.getPredictedPrice() +
				"," + clearedLimitPrice + "\n";
			DataLoggerService.tryAppendToFile(WHOLESALE_PRICE_PREDICTION, stringOutput);
		}
	}

	/**
	 * Holds the order and target timeslots, their slot-in-day and day-of-week features, and the
	 * model prediction, for replay once the trade clears.
	 */
	private class ExperienceCache 
	{
		private int timeslotIndex;
		private int timeslotIndexForPrediction;
		private int hourOfDay;
		private int dayOfWeek;
		private int hourOfDayForPrediction;
		private int dayOfWeekForPrediction;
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
		public int getHourOfDay() {
			return hourOfDay;
		}
		public void setHourOfDay(int hourOfDay) {
			this.hourOfDay = hourOfDay;
		}
		public int getDayOfWeek() {
			return dayOfWeek;
		}
		public void setDayOfWeek(int dayOfWeek) {
			this.dayOfWeek = dayOfWeek;
		}
		public double getPredictedPrice() {
			return predictedPrice;
		}
		public void setPredictedPrice(double predictedPrice) {
			this.predictedPrice = predictedPrice;
		}
		public int getHourOfDayForPrediction() {
			return hourOfDayForPrediction;
		}
		public void setHourOfDayForPrediction(int hourOfDayForPrediction) {
			this.hourOfDayForPrediction = hourOfDayForPrediction;
		}
		public int getDayOfWeekForPrediction() {
			return dayOfWeekForPrediction;
		}
		public void setDayOfWeekForPrediction(int dayOfWeekForPrediction) {
			this.dayOfWeekForPrediction = dayOfWeekForPrediction;
		}
	}
}
