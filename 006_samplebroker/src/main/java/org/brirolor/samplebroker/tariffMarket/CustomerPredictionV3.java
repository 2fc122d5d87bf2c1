/*
 * Fills the inherited weekday-by-hour table mDayAheadConsumptions with predicted consumption from
 * the customer histories. predictFirstDay and predictFirstWeek use bootstrap data divided by
 * mNbBrokers. predictNextDay uses each customer's consumption from 24 slots earlier, scaled by the
 * current subscriber count, and falls back on bootstrap averages for customers not subscribed
 * then.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class CustomerPredictionV3 extends AbstractCustomersPrediction {

	// For outputting stuff
	private static Logger debugLog = Logger.getLogger("debugLogger");

	public CustomerPredictionV3() {
		super();
	}

	@Override
	public String version() {
		return "v3";
	}

	@Override
	public void predictFirstDay() {
		// average of the bootstrap consumption for the same weekday and hour
		int startdDay = timeslotRepo.currentTimeslot().dayOfWeek() % 7;
		int startHour = timeslotRepo.currentTimeslot().slotInDay() % 24;
		for (int h = 0; h < 24; h++) {
			// Hours past midnight move to the next weekday: start day 6, hour 20, h 5 gives day 0,
			// hour 1.
			int day = startHour + h >= 24 ? (startdDay + 1) % 7 : startdDay;
			int hour = (startHour + h) % 24;
			mDayAheadConsumptions[day][hour] = 0;
			for (CustomerHystory c : customersHistory.getAllCustomersHistory()) {
				mDayAheadConsumptions[day][hour] += c.getAvgBootstrapNotmalizedConsumption(day, hour);
			}
			mDayAheadConsumptions[day][hour] /= mNbBrokers;
		}

	}

	@Override
	public void predictFirstWeek() {
		for (int d = 0; d < 7; d++) {
			for (int h = 0; h < 24; h++) {
				for (CustomerHystory c : customersHistory.getAllCustomersHistory()) {
					double[] bootData = c.getBootstrapAggregatedConsumption();
					// Averages the two bootstrap weeks of aggregated consumption for each
					// customer.
					mDayAheadConsumptions[d][h] += 0.5 * (bootData[d * 24 + h] + bootData[168 + d * 24 + h]);
				}
				mDayAheadConsumptions[d][h] /= mNbBrokers;
			}
		}
	}

	@Override
	public void predictNextDay() {
		int currTime = timeslotRepo.currentTimeslot().getSerialNumber();
		int currWeekday = timeslotRepo.currentTimeslot().dayOfWeek() % 7;
		int currHour = timeslotRepo.currentTimeslot().slotInDay() % 24;		
		
		int lastRecordedTime = currTime - 1;
		// Subscribers come from the slot before the current one; customers subscribed 24 slots
		// before the target but not now contribute nothing.
		Set<Long> currCustomers = getSubscribers(lastRecordedTime);
		double consKWh; 
		
		for (int tOffset = 1; tOffset < 25; tOffset++){			
			
			int nextTime = currTime + tOffset;
			int nextTimeDay = currHour + tOffset < 24 ? currWeekday : (currWeekday+1)%7;
			int nextTimeHour = ((currHour + tOffset) % 24);
			
			double aggrConsumption = 0;
		
			{
				int prevDay = nextTime - 24;
				Set<Long> prevWeekCustomers = getSubscribers(prevDay);
				
				Set<Long> intersection = new HashSet<Long>(prevWeekCustomers);
				intersection.retainAll(currCustomers);
				
				// An exception here is logged and ends this loop, keeping the partial sum.
				try{
					for (Long cId : intersection) {
						int nbSubscrNow = customersHistory.get(cId).getNbSubscribers_v2(lastRecordedTime);
						consKWh = customersHistory.get(cId).getNotmalizedConsumption(prevDay);
						aggrConsumption += nbSubscrNow * consKWh;
					}
				}catch(Exception ex){
                    debugLog.info("Got error :" + ex.toString());
                }				
				
				// Customers subscribed now but not at prevDay use the bootstrap average for the
				// target weekday and hour.
				Set<Long> difference = new HashSet<Long>(currCustomers);
				difference.removeAll(prevWeekCustomers);
				
				for (Long cId : difference) {
					int nbSubscrNow = customersHistory.get(cId).getNbSubscribers_v2(lastRecordedTime);
					consKWh = customersHistory.get(cId).getAvgBootstrapNotmalizedConsumption(nextTimeDay, nextTimeHour);
					aggrConsumption += nbSubscrNow * consKWh;
				}
			}
			mDayAheadConsumptions[nextTimeDay][nextTimeHour] = aggrConsumption;
		}
		
	}	

	private Set<Long> getSubscribers(int time) {
		Set<Long> subscribers = new HashSet<Long>();
		// Below slot 360 the set is empty: if prevDay is earlier, every current subscriber falls
		// to the bootstrap branch, and if lastRecordedTime is earlier, the whole prediction is 0.
		if (time < 360) return subscribers;
		for (Long cId : customersHistory.getAllCustomersId()) {
			CustomerHystory cHist = customersHistory.get(cId);
			if (cHist.isSubscribed(time))
				subscribers.add(cId);
		}
		return subscribers;
	}

}
