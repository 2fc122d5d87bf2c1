/*
 * Base for Spring-managed predictors that keep a weekday-by-hour table of day-ahead consumption.
 * Subclasses fill the table through the three predict methods, and the shared getters read it back
 * with the sign flipped.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.Arrays;

import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.CustomerPrediction;
import org.brirolor.samplebroker.interfaces.CustomersHistory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public abstract class AbstractCustomersPrediction implements CustomerPrediction {
	protected int mNbBrokers = 2;
	protected final double mAlpha = 0.9;

	@Autowired
	protected TimeslotRepo timeslotRepo;
	@Autowired
	protected CustomersHistory customersHistory;

	// m[DayOfWeek][HourOfDay]
	protected double[][] mDayAheadConsumptions = new double[7][24];

	/**
	 * Java already zeroes a new double array, so this fill leaves every cell at 0.0 as it was.
	 */
	AbstractCustomersPrediction() {
		for (double[] day : mDayAheadConsumptions) {
			Arrays.fill(day, 0.);
		}
	}

	@Override
	public abstract void predictFirstDay();

	@Override
	public abstract void predictFirstWeek();

	@Override
	public abstract void predictNextDay();

	@Override
	public double get(int weekDay, int dayHour) {
		// Stored values come out negated, so a stored 5.0 is returned as -5.0. weekDay must be 0–6
		// and dayHour 0–23, or the array access throws.
		return -mDayAheadConsumptions[weekDay][dayHour];
	}

	@Override
	public double[] get(int weekDay) {
		// Builds a new 24-entry array, so writes to the result leave the table unchanged.
		double[] ret = new double[24];
		for (int i = 0; i < 24; i++) {
			ret[i] = -mDayAheadConsumptions[weekDay][i];
		}
		return ret;
	}

	@Override
	public abstract String version();

	@Override
	public String toString() {
		return "CustomerConsumptionPredictor: "
            + Arrays.deepToString(mDayAheadConsumptions);
	}
}
