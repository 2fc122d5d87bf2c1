/*
 * Keeps one price per hour of a day in a 24-entry array filled by setBalancingPrice, and derives
 * figures from it where a zero entry means no price. getBalancingPriceFromHistory packs max, a
 * zero-skipping min, the mean over nonzero hours and their count into a MarketLimitPrice.
 * getPredictedClearingPrice averages hour-to-hour price changes, and the print methods log the
 * array.
 */
package org.brirolor.samplebroker.wholesaleMarket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BalancingPrice {
	
	// Access the log4j debug logger

	private static Logger log = LogManager.getLogger("debugLogger");

	final int DayHours = 24;

	final int DayHoursArray = DayHours;

	/**
	 * Indexed by hour 0 to 23; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public double[] balancingPricePerHour;

	/**
	 * Timeslot subtracted from a timeslot index before taking it modulo 24.
	 */
	int startingTimeSlot = 0;

	// Initialise all arrays to 0

	public BalancingPrice() {
		balancingPricePerHour = new double[DayHours];
		startingTimeSlot = 0;

	}

	public BalancingPrice(int timeSlot) {
		balancingPricePerHour = new double[DayHours];
		startingTimeSlot = timeSlot;

	}

	public double getBalancingPricePerHour(int DayHour) {

		return balancingPricePerHour[DayHour];

	}

	public MarketLimitPrice getBalancingPriceFromHistory() {

		MarketLimitPrice marketLimitPrice = new MarketLimitPrice();
		double meanprice = 0.0;
		int i, pricecount = 0;

		double minprice = balancingPricePerHour[0];
		double maxprice = balancingPricePerHour[0];

		// Zero hours add nothing to the sum and are not counted, so prices 30 and 50 with all else
		// zero give mean 80 / 2 = 40.
		for (i = 0; i < 24; i++) {
			if (balancingPricePerHour[i] != 0.0) {
				pricecount++;

			}

			meanprice += balancingPricePerHour[i];

			// Get maxprice

			if (balancingPricePerHour[i] > maxprice) {
				maxprice = balancingPricePerHour[i];
			}

			// Get minprice

			if (minprice == 0.0) {
				minprice = balancingPricePerHour[i];
			} else if (balancingPricePerHour[i] < minprice && balancingPricePerHour[i] > 0) {
				minprice = balancingPricePerHour[i];
			}

		}

		if (pricecount != 0) {
			meanprice = meanprice / (double) pricecount;
		} else {
			meanprice = 0.0;
		}

		marketLimitPrice.maxprice = maxprice;
		marketLimitPrice.minprice = minprice;
		marketLimitPrice.meanprice = meanprice;
		marketLimitPrice.availablepricecount = pricecount;

		return marketLimitPrice;

	}

	public double getPredictedClearingPrice(int timeslotindex) {
		double sum = 0;
		double meanpricediff = 0.0;
		int pricediffnotzerocount = 0;
		double lastprice = 0.0;
		double limitprice = 0.0;
		int count;

		double[] pricediff = new double[24];
		int hour;
		int pricezerocount = 0;
		hour = (timeslotindex - startingTimeSlot) % 24;

		// Reads indexes 1 to 23 only; index 0 is never used.
		for (count = 1; count < 23; count++) {

			if (balancingPricePerHour[count + (1)] == 0) {
				pricediff[count] = 0.0;
				if (pricezerocount == 0) {
					lastprice = balancingPricePerHour[count];
				}

				pricezerocount++;

			} else {
				// With no remembered price yet, the entry is the next price itself, not a
				// difference.
				if (lastprice == 0) {
					pricediff[count] = balancingPricePerHour[count + (1)];
				} else {
					// The drop is spread over the gap: remembered 40, one zero hour, then 34 gives
					// (40 - 34) / 2 = 3.
					limitprice = lastprice - balancingPricePerHour[count + (1)];
					limitprice = limitprice / ((double) (pricezerocount + 1));
					pricediff[count] = limitprice;
					lastprice = balancingPricePerHour[count + (1)];
				}

				pricezerocount = 0;

			}

			sum = sum + pricediff[count];
			if (pricediff[count] != 0) {

				pricediffnotzerocount++;
			}

		}

		// Zero entries are left out of the mean; it is 0.0 when every entry is zero.
		if (pricediffnotzerocount != 0) {
			meanpricediff = sum / ((double) pricediffnotzerocount);
		} else {
			meanpricediff = 0.0;

		}
		return meanpricediff;
	}

	public void printBalancingPrices(int timeslotindex) {
		int i;

		// hour only labels the log lines.
		int hour = (timeslotindex - startingTimeSlot) % 24;
		for (i = 0; i < 24; i++) {
			log.info("balancingPrice[" + hour + "][" + i + "] =" + balancingPricePerHour[i]);

		}

	}

	public void printBalancingPrices() {

		int j, price;
		String line = "";

		log.info("Inside printBalancingPrices");

		for (j = 0; j < 24; j++) {
			price = (int) balancingPricePerHour[j];

			if (price != 0) {

				if (line == "")
					line = price + ",";
				else
					line = line + price + ",";
			}

			// Recomputes the full history mean for every hour logged.
			log.info("balancingPrice[" + j + "] =" + line + " meanprice is " + (int) getBalancingPriceFromHistory().meanprice);

			line = "";
		}
		log.info("getting out from printMarketClearingPrices");

	}

	public void setBalancingPrice(int hour, double price) {
		balancingPricePerHour[hour] = price;
		System.out.println("Setting balancingPrice[" + hour + "] = " + balancingPricePerHour[hour]);
	}

}
