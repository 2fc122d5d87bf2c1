package org.brirolor.samplebroker.tariffMarket;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

/**
 * Holds trained tariff features, one per tariff id and rank pair, keyed by
 * TariffFeature.computeHashCode.
 */
public class TariffFeatureSet {

    public HashMap<Integer, TariffFeature> tariffFeatures;
    private int maxRank;

    public TariffFeatureSet() {
        this.tariffFeatures = new HashMap<Integer, TariffFeature>();
        // Starts at 1, so maxRank stays at least 1 even when the file has no data rows.
        this.maxRank = 1;
    }

    /**
     * Reads a tab-separated file despite the name. The first line is skipped as a header; each row
     * is tariffId, rank, timeStep, mean, sd. A short or non-numeric row throws out of this method,
     * and so does a missing or unreadable file.
     */
    public void readCSVFile(String csvFile) {

        System.out.print("[BRKR] Read Tariff Trained Data file " + csvFile + " ...");

        BufferedReader br = null;
        String line = "";
        String cvsSplitBy = "\t";
        int countLines = 0;

        try {

            br = new BufferedReader(new FileReader(csvFile));
            // skip the header line
            line = br.readLine();

            while ((line = br.readLine()) != null) {

                // use tab as separator
                String[] data = line.split(cvsSplitBy);

                int tariffId = Integer.parseInt(data[0]);
                int featRank = Integer.parseInt(data[1]);
                int timeStep = Integer.parseInt(data[2]);
                double mean = Double.parseDouble(data[3]);
                double sd = Double.parseDouble(data[4]);

                this.maxRank = Math.max(this.maxRank, featRank);

                // Rows with the same tariff and rank go into one feature, one time step per row.
                int key = TariffFeature.computeHashCode(tariffId, featRank);
                if(!this.tariffFeatures.containsKey(key)) {
                    this.tariffFeatures.put(key, new TariffFeature(tariffId, featRank));
                }
                this.tariffFeatures.get(key).addTimeStepData(timeStep, mean, sd);
            }

        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        System.out.println("Done");
    }

    public TariffFeature get(int tariffId, int tariffRank) {
        // These asserts run only with -ea; otherwise a missing pair returns null.
        assert tariffRank <= this.maxRank;
        int key = TariffFeature.computeHashCode(tariffId, tariffRank);
        assert this.tariffFeatures.containsKey(key);
        return this.tariffFeatures.get(key);
    }
}
