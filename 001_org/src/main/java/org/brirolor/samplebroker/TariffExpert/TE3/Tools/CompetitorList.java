package org.brirolor.samplebroker.TariffExpert.TE3.Tools;

import java.util.HashMap;

import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;

/**
 * The competitors' tariff specifications.
 */
public class CompetitorList extends SpecList {

    /**
     * Per generic power type, the lowest ("min") and highest ("max") price
     * magnitude among the competitors' specs: the mean absolute value of a
     * spec's rates, or the reference for a spec whose rates have no value.
     */
    public HashMap<PowerType, HashMap<String, Double>> getMMByGenericType(double reference) {
        HashMap<PowerType, HashMap<String, Double>> result = new HashMap<PowerType, HashMap<String, Double>>();
        for (SpecLog log : index.values()) {
            TariffSpecification spec = log.getSpec();
            double price = 0.0;
            for (Rate rate : spec.getRates()) {
                price += Math.abs(rate.getValue()) / spec.getRates().size();
            }
            if (price == 0.0) {
                price = Math.abs(reference);
            }
            PowerType type = spec.getPowerType().getGenericType();
            HashMap<String, Double> stats = result.get(type);
            if (stats == null) {
                stats = new HashMap<String, Double>();
                stats.put("min", price);
                stats.put("max", price);
                result.put(type, stats);
            }
            stats.put("min", Math.min(stats.get("min"), price));
            stats.put("max", Math.max(stats.get("max"), price));
        }
        return result;
    }
}
