/*
 * Writes each customer's normalized consumption, tagged with tariff ids, to training-data.csv in
 * the working directory, skipping entries marked NOT_SUBSCRIBED.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class TrainingDataWriter {

    private final String csvSep = ",";
    private final int mHorizon = 1440;
    private final int mIntialTimestep = 360;
    private final int NOT_SUBSCRIBED = -9999;

    public void writeCsv(HashMap<Long, CustomerHistory> mCustomerConsumptionHystory) throws Exception {

        PrintWriter writer = new PrintWriter("training-data.csv", "UTF-8");

        for(Map.Entry<Long, CustomerHistory> kv : mCustomerConsumptionHystory.entrySet()) {

            long[] tIds = kv.getValue().getTariffsID();
            double[] consumptions = kv.getValue().getNotmalizedConsumption();

            // Write the tariff id only when it changes between consecutive entries
            for(int i = 0; i < tIds.length; i++) {
                if( tIds[i] != NOT_SUBSCRIBED){

                    // Nothing prints a line break, so all customers share one comma-separated line
                    // with a trailing comma; ids [5,5,7] with consumptions [a,b,c] print
                    // "5,a,b,7,c,".
                    if(i == 0 && tIds[i] != NOT_SUBSCRIBED || i > 0 && tIds[i] != tIds[i-1]) {
                        writer.print("" + tIds[i] + this.csvSep);
                    }

                    writer.print("" + consumptions[i] + this.csvSep);
                }
            }

        }

        writer.close();
    }

}
