package org.brirolor.samplebroker.tariffMarket;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.CustomerPredcitionAnalysis;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomerPredictionAnalysisService implements CustomerPredcitionAnalysis {
    private static Logger debugLog = LogManager.getLogger("debugLogger");

    public String errorFileName = "customerDemand-";

    //predictionKWh stores the predicted usage in kWh for the next 24h
    //each row stores the prediction done at the corresponding timeslot
    private double[][] predictionKWh;
    private double[] actualUsageKWh;
    /**
     * Arrays are indexed directly by timeslot serial number, so serials must stay below this
     * bound. Error queries also read up to queryTime + 24.
     */
    private final int horizon=3000; //number of timeslots to track predictions

    private int startTime = -1;
    int prevUsageTime = -1;

    @Autowired
    private TimeslotRepo timeslotRepo;

    public CustomerPredictionAnalysisService() {
        // One row per absolute timeslot, each holding 24 hour-ahead values. Rows that are never
        // recorded stay all zero.
        predictionKWh = new double[horizon][24];
        actualUsageKWh = new double[horizon];
        Arrays.fill(actualUsageKWh, 0);
        for(double[] day : predictionKWh)
            Arrays.fill(day, 0);
        errorFileName += (System.currentTimeMillis());
    }

    @Override
    public void recordPrediction(double[] predictedKWh) {
        int currTime = timeslotRepo.currentSerialNumber();
        if(startTime == -1)
            startTime = (int)currTime;
        // The row is replaced by the caller's array, so a later prediction for the same timeslot
        // overwrites the earlier one.
        predictionKWh[(int)currTime] = predictedKWh;
    }

    @Override
    public void recordUsage(double predictedKWh) {
        //current usage report will come for prev timeslot
        //also the processing by broker happens at the time of new timeslot becomes active
        int currTime = timeslotRepo.currentSerialNumber();
        if(startTime == -1)
            startTime = (int)currTime;

        //sign convention matches with true predicted demand
        actualUsageKWh[currTime] += -1.0 * predictedKWh;
    }

    @Override
    public double getAggregateError(int queryTime) {
        int currTime = timeslotRepo.currentSerialNumber();
        double err = 0;
        // Queries before the first recorded timeslot return 0. A prediction made at slot q covers
        // q+1 to q+24, hence the t+1 shift.
        if(queryTime >= startTime) {
            for(int t=0; t<24; t++)
                err += predictionKWh[queryTime][t] - actualUsageKWh[queryTime+t+1];
        }

        return err;
    }

    @Override
    public double[] getErrors(int queryTime) {
        int currTime = timeslotRepo.currentSerialNumber();
        double[] err= new double[24];
        try {
            FileWriter fwOutputOrderbook = new FileWriter(errorFileName, true);
            PrintWriter pwOutputOrderbook = new PrintWriter(new BufferedWriter(fwOutputOrderbook));
            if(queryTime >= startTime) {
                for(int t=0; t<24; t++) {
                    err[t] = predictionKWh[queryTime][t] - actualUsageKWh[queryTime+t+1];
                    pwOutputOrderbook.println("Timeslot "+queryTime+" HourAhead "+t+" Predicted "+predictionKWh[queryTime][t]+ " Actual "+actualUsageKWh[queryTime+t+1]);
                }
            }

            double avgError = 0.0;
            int counterror = 0;
            for(int _t = 0; _t < err.length; _t++){
                avgError += err[_t];
                // Zero errors are left out of the count. If all 24 are zero, the average is 0/0
                // and prints NaN.
                if(err[_t] != 0)
                    counterror++;
            }

            pwOutputOrderbook.println("\n******\nFinally: Timeslot "+queryTime+" Avg error: "+(avgError/counterror)+"\n***********\n");
            System.out.println("\n******\nFinally: Timeslot "+queryTime+" Avg error: "+(avgError/counterror)+"\n***********\n");
            pwOutputOrderbook.close();
        }
        catch (Exception ex){
            System.out.println("\n+++++++++\nUnable to open file\n+++++++++++\n");
        }

        return err;
    }

    @Override
    public double getPrevDayError(int currTime, int offset) {
        double err = 0.0;
        // Example: currTime 100 and offset 2 compare the second hour-ahead value predicted at slot
        // 74 with the actual usage at slot 76.
        err = predictionKWh[currTime-24-offset][offset-1] - actualUsageKWh[currTime-24];
        return err;
    }

    @Override
    public double getPredicted(int queryTime) {
        // The latest prediction for the slot: the one hour ahead value (column 0) of the row
        // recorded one slot before. For example, slot 50 reads column 0 of row 49.
        return predictionKWh[queryTime-1][0];
    }

    @Override
    public double getActual(int queryTime) {
        return actualUsageKWh[queryTime];
    }
}
