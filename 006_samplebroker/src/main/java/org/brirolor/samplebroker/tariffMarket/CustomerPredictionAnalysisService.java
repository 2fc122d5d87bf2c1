/*
 * Records, per timeslot serial number, the 24-hour-ahead consumption forecast made in that slot
 * and the usage observed in it, and compares them. Row t of predictionKWh holds the forecast made
 * at slot t, with entry k meaning slot t+k+1, so the error getters pair entry k with actual usage
 * at t+k+1. startTime is the first slot either recorder saw; serial numbers index the arrays
 * directly and must stay below 3000.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.CustomerPredcitionAnalysis;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomerPredictionAnalysisService implements CustomerPredcitionAnalysis{

    // For outputting stuff
    private static Logger debugLog = Logger.getLogger("debugLogger");

    // local vars
    private double[][] predictionKWh; //[time][day ahead]
    private double[] actualUsageKWh;
    private final int horizon = 3000;
    private int startTime = -1;
    int prevUsageTime = -1;
	
	@Autowired
    private TimeslotRepo timeslotRepo;
	
	public CustomerPredictionAnalysisService(){
	
        predictionKWh = new double[horizon][24];
        actualUsageKWh = new double[horizon];
        Arrays.fill(actualUsageKWh, 0.0);
        
        for (double[] day : predictionKWh){
            Arrays.fill(day, 0.0);
        }
    }
	
	@Override
	public void recordPrediction(double[] predictedKWh) {
        int currTime = timeslotRepo.currentSerialNumber();
        if (startTime == -1){
            startTime = currTime;
        }
        // Stores the caller's array as the row, replacing any earlier forecast for that slot.
        predictionKWh[currTime] = predictedKWh;         
    }

	@Override
    public void recordUsage(double predictedKWh) {
        int currTime = timeslotRepo.currentSerialNumber();
        if (startTime == -1){
            startTime = currTime;
        }
        // Usage is negated and accumulated, so several calls in one slot add up.
        actualUsageKWh[currTime] += -1.0 * predictedKWh;
    }

	@Override
    public double getAggregateError(int queryTime) {
        timeslotRepo.currentSerialNumber();
        double err = 0.0;
        // Slots before the first recorded one yield 0. Example: queryTime 100 sums entry 0 minus
        // usage at 101 through entry 23 minus usage at 124; queryTime plus 24 must stay below
        // 3000.
        if (queryTime >= startTime){
            for (int t=0; t<24; t++){
                err += predictionKWh[queryTime][t] - actualUsageKWh[queryTime+t+1];
            }
        }
        return err;
    }

	@Override
    public double[] getErrors(int queryTime) {
        timeslotRepo.currentSerialNumber();
        double[] err = new double[24];
        if (queryTime >= startTime){
            for (int t=0; t<24; t++){
				err[t] = predictionKWh[queryTime][t] - actualUsageKWh[queryTime+t+1];               
            }
        }
        return err;
    }

	@Override
	public double getPrevDayError(int currTime, int offset) {
        double err = 0.0;        
		// Example: currTime 100, offset 2 compares entry 1 of the row recorded at 74 with actual
		// usage at 76.
		err = predictionKWh[currTime-24-offset][offset-1] - actualUsageKWh[currTime-24];             
        return err;
	}

	@Override
    public double getPredicted(int queryTime) {
        // The latest prediction for the slot: entry 0 (one hour ahead) of the row recorded one
        // slot before. Example: queryTime 50 reads entry 0 of row 49.
        return predictionKWh[queryTime-1][0];
    }
	
	@Override
    public double getActual(int queryTime) {
        return actualUsageKWh[queryTime];
    }

}
