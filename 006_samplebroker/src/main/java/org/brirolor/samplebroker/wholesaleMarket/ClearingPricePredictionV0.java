/*
 * Builds day-by-day clearing-price predictions, each holding 24 hourly min, mean and max values,
 * from the recorded daily price history. predictOneWeek is meant to run once per simulation
 * timeslot. At slot 3 it seeds days 0 to 7 from day 0's prices. After that, once per new day, it
 * adds a prediction seven days ahead and blends today's actual prices into the rest of the week.
 * At each day boundary it scores the previous day's prediction, and flagdays keeps any day from
 * being processed twice.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class ClearingPricePredictionV0 extends AbstractClearingPricePrediction {

	private static Logger debugLog = Logger.getLogger("debugLogger");
	private static Logger debugErrorLogger = Logger
			.getLogger("debugErrorLogger");

	/**
	 * The version tag set here also prefixes the error-analysis file name built in calculateError.
	 */
	public ClearingPricePredictionV0() {
		version = "PP0_moving_average";
	}

	@Override
	public String version() {
		return version;
	}

	@Override
	public void predictOneWeek(int simtimeslot) {
		// nextday differs from today only at a day's last slot: slot 47 gives today 1 and nextday
		// 2, so the new-day branch below fires as day 1 ends.
		int today = (simtimeslot) / 24;
		int nextday = (simtimeslot + 1) / 24;
		int currWeekday = timeslotRepo.currentTimeslot().dayOfWeek();

		debugLog.info("\n\nInside Prediction Module : SimTimeSlot "
				+ simtimeslot + "\n\n");

		// Initialize the first 8 day predictions from the day 0 clearing prices
		if (simtimeslot == 3) {
			

			MarketClearingPrice todaymarketclearingprice = marketClearingPriceHistory
					.get(0);
			debugLog.info("\n\nPrinting Market Clearing Prices for 0 day\n\n");
			if (todaymarketclearingprice == null) {
				debugLog.info("\n\nmarketClearingPrice is null\n\n");
				return;
			}
			todaymarketclearingprice.printMarketClearingPrices();

			// One prediction built from day 0 alone, with no earlier predictions, is passed to the
			// constructor once per day, so each of days 0 to 7 gets its own entry.
			PredictedClearingPrice p = new PredictedClearingPrice();
			p.setPredictedMarketClearingPrice(todaymarketclearingprice, null, null);
			for (int i = 0; i < 8; i++) {
				PredictedClearingPrice temp = new PredictedClearingPrice(p);
				marketClearingPricePrediction.put(i, temp);
			}

			debugLog.info("\n\nInitialize 0~7 day prediction after 361 time slot completion\n\n");
			for (int i = 0; i < 8; i++) {
				debugLog.info("Printing prediction for day " + i);
				marketClearingPricePrediction.get(i)
						.printMarketClearingPrices();
			}

		}

		else if (nextday > 1 && !flagdays[nextday]) {
			MarketClearingPrice todaymarketclearingprice = marketClearingPriceHistory
					.get(today);
			todaymarketclearingprice.printMarketClearingPrices();

			// A day seven days back exists only from today 8 on; for example, nextday 9 gives
			// today 8, which pairs with day 1.
			if (nextday > 8) {
				MarketClearingPrice sevendayagomarketclearingprice = marketClearingPriceHistory
						.get(today - 7);
				sevendayagomarketclearingprice.printMarketClearingPrices();
				todaymarketclearingprice
						.getAverageClearingPrice(sevendayagomarketclearingprice);
			}

			PredictedClearingPrice yesterdayprediction = marketClearingPricePrediction
					.get(today - 1);
			PredictedClearingPrice futureonedayshortprediction = marketClearingPricePrediction
					.get(today + 6);
			
			// When day today+6 has no prediction, yesterday's prediction object itself is stored
			// there, so the two days share one object.
			if (futureonedayshortprediction == null) {
				futureonedayshortprediction = marketClearingPricePrediction.get(today - 1);
				marketClearingPricePrediction.put((today + 6), futureonedayshortprediction);
			}

			PredictedClearingPrice p = new PredictedClearingPrice();
			p.setPredictedMarketClearingPrice(todaymarketclearingprice,
					yesterdayprediction, futureonedayshortprediction);
			marketClearingPricePrediction.put((today + 7), p);
			debugLog.info("Added prediction for day number " + (today + 7));
			p.printMarketClearingPrices();
			flagdays[nextday] = true;

		

			// The remaining days of the week are adjusted only when the current weekday is below
			// 6.
			if (currWeekday < 6) {
				PredictedClearingPrice todayspredictedprice = marketClearingPricePrediction
						.get(today);
				updateNextSixdayPrediction(todaymarketclearingprice,
						todayspredictedprice, today, currWeekday);
			}

		}

		// Day 1 adds no prediction, since slot 3 already covered days 0 to 7, so it is only marked
		// as done.
		if (nextday == 1 && !flagdays[nextday]) {
			flagdays[nextday] = true;

		}

		// Fires on the first slot of every day after day 0, such as slot 48, and scores day 1
		// against its actual prices. today > 0 already follows from the first two tests.
		if (((simtimeslot != 0) && ((simtimeslot % 24) == 0)) && (today > 0)) {
			debugLog.info("\n Printing error rates \n");
			debugErrorLogger.info("\n\nErrorAnalysis day : " + (today - 1));
			calculateError(today - 1);
		}
	}

	public void calculateError(int day) {
		PredictedClearingPrice predictedprice = marketClearingPricePrediction
				.get(day);
		MarketClearingPrice actualprice = marketClearingPriceHistory.get(day);
		ErrorCalculation calculateError = new ErrorCalculation();
                String filename = version + "_" +currentLogTime;
		calculateError.calculateError(day, filename, actualprice, predictedprice);
	}


	// Blends today's actual prices into the predictions for the remaining weekdays
	private void updateNextSixdayPrediction(
			MarketClearingPrice todaymarketclearingprice,
			PredictedClearingPrice todayspredictedprice, int currentday,
			int weekday) {


		double[][] pricediff = new double[24][3];
		double[] predictedPrice = new double[3];
		// Weekday 2 updates the next 3 days; weekday 5 gives 0, so the loop below is skipped.
		int updatedays = 5 - weekday;

		String strMin = "";
		String strMean = "";
		String strMax = "";

		for (int i = 0; i < 24; i++) {
			double tpp[] = todayspredictedprice.getPredictedClearingPrice(i);
			// Each hour mixes 70% of today's actual price with 30% of today's prediction. An
			// actual mean of 40 and a predicted mean of 30 give 37.
			pricediff[i][0] = 0.7
					* todaymarketclearingprice
							.getMarketLimitPriceFromHistory(i).minprice
					+ 0.3 * tpp[0];
			pricediff[i][1] = (0.7
					* todaymarketclearingprice
							.getMarketLimitPriceFromHistory(i).meanprice + 0.3
					* tpp[1]);
			pricediff[i][2] = (0.7
					* todaymarketclearingprice
							.getMarketLimitPriceFromHistory(i).maxprice + 0.3
					* tpp[2]);

			strMin = strMin + " " + (int) pricediff[i][0];
			strMean = strMean + " " + (int) pricediff[i][1];
			strMax = strMax + " " + (int) pricediff[i][2];
		}

		for (int j = 1; j <= updatedays; j++) {
			int nextday = currentday + j;
			PredictedClearingPrice pp = marketClearingPricePrediction
					.get(nextday);
			for (int i = 0; i < 24; i++) {
				double[] pcp = pp.getPredictedClearingPrice(i);
				// Each later day keeps 70% of its own value and takes 30% of the blend: 50 with a
				// blend of 37 gives 46.1.
				predictedPrice[0] = (0.7 * pcp[0] + 0.3
						* pricediff[i][0]);
				predictedPrice[1] = (0.7 * pcp[1] + 0.3
						* pricediff[i][1]);
				predictedPrice[2] = (0.7 * pcp[2] + 0.3
						* pricediff[i][2]);

				// Values are written straight into pp's array, so the stored prediction changes in
				// place, and the put below stores that same object again.
				pp.predictedClearingPricePerHour[i][0] = predictedPrice[0];
				pp.predictedClearingPricePerHour[i][1] = predictedPrice[1];
				pp.predictedClearingPricePerHour[i][2] = predictedPrice[2];
			}

			marketClearingPricePrediction.put(nextday, pp);
			pp.printMarketClearingPrices();
		}

	}

}
