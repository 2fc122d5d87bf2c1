/*
 * Computes utility figures from tariff charges and energy amounts. The instance method adds up
 * charge and kWh over every spec in a TariffBySpec and adds energy cost, an imbalance term and an
 * extra cost. The static methods work on per-timeslot arrays: timeArraySumByIdSet builds
 * slot-by-slot sums of charge and kWh for chosen spec ids, and getUtility scores those arrays
 * against market values. getMarginalUtility runs that pair twice, with and without a set of ids,
 * and returns the difference.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 *  Cálculo del indicador de utilidad.
 */
public class Utility {

    /**
     * Last computed utility, kept between calls; getUtility returns it unchanged when there are no
     * transactions.
     */
    private double utility;
    private HashMap<Long, Double> utilitiesbyspec;
    private double penalty;

    /**
     + Constructor base.
     */
    public Utility(){
        // valores defecto.
        this.utility = 0.00000;
        this.utilitiesbyspec = new HashMap<Long, Double>();
        // With this default of -0.0, the unbalance term in getUtility adds nothing to the sum.
        this.penalty = -0.0; 
    }

    /**
     + Calcula y, alternativamente establece, la utilidad del W.
     + @param tariffbyspec
     + @param energyPrice
     + @param extraCost 
     + @return utilidad del W.
     */
    public double getUtility(Integer timeslotindex, String prefix, 
                TariffBySpec tariffbyspec, Double energyPrice, Double extraCost) {
        
        double totalcharge = 0.0;
        double totalkwh = 0.0;
        // On an empty TariffBySpec nothing is recomputed, so the stored value is returned: 0 on a
        // fresh object, otherwise the previous result.
        if (tariffbyspec.getSize() == 0) {
            System.out.println("  No hay transacciones... ");
        } else {
            for (Long specId : tariffbyspec.getSpecIds()) {
                totalcharge += tariffbyspec.sumById(specId, "charge");
                totalkwh += tariffbyspec.sumById(specId, "kwh");
            }
            // Both terms scale with the absolute net energy, so the sign of totalkwh does not
            // matter; e.g. totalkwh -100 and energyPrice 0.05 give productionCost 5.0.
            Double unbalancePenalty = Math.abs(totalkwh) * this.penalty;
            Double productionCost = Math.abs(totalkwh) * energyPrice;
            utility = totalcharge + unbalancePenalty + productionCost + extraCost;
        }
        return this.utility;
    }
    
    /**
     + Calcula la utilidad del objeto dividida por timecount.
     + @param tariffbyspec
     + @param energyPrice
     + @param extraCost 
     + @param timecount 
     + @return utilidad normalizada
     */
    public double getNormalizedUtility(Integer timeslotindex, String prefix, 
                TariffBySpec tariffbyspec, Double energyPrice, Double extraCost, Integer timecount) {
        // Double divided by an unboxed Integer, so a timecount of 0 yields Infinity or NaN rather
        // than an exception, and a null timecount throws NullPointerException.
        return this.getUtility(timeslotindex, prefix, tariffbyspec, energyPrice, extraCost)/timecount;
    }


    /**
     * All five arrays are indexed by the same slot; the loop length comes from specConsCharges, so
     * every other array must be at least that long.
     */
    public static double getGlobalUtility(Double[] specConsCharges, Double[] specConsKwh, Double[] specProdCharges, Double[] specProdKwh, Double[] marketPrices) {
        System.out.print("  :) consCharges: "+ specConsCharges.length + " ");
        for (Double v: specConsCharges) { System.out.print(" " + v); }
        System.out.println();
        System.out.print("  :) consCKwh   : "+ specConsKwh.length + " ");
        for (Double v: specConsKwh) { System.out.print(" " + v); }
        System.out.println();
        System.out.print("  :) prodCharges: "+ specProdCharges.length + " ");
        for (Double v: specProdCharges) { System.out.print(" " + v); }
        System.out.println();
        System.out.print("  :) prodKwh    : "+ specProdKwh.length + " ");
        for (Double v: specProdKwh) { System.out.print(" " + v); }
        System.out.println();
        System.out.print("  :) marketPrices   : "+ marketPrices.length + " ");
        for (Double v: marketPrices) { System.out.print(" " + v); }
        System.out.println();    


        double globalUtility = 0.0;
        for (int i = 0; i < specConsCharges.length; i++) {
            // Consumption kWh is negative, so its negation is demand; production covers at most
            // the smaller of the two, e.g. cons -80 and prod 50 give 50 used, leaving usedMarket
            // 30.
            double usedProdKwh = Math.min(specConsKwh[i] == null ? 0.0 : -specConsKwh[i], 
                                         specProdKwh[i] == null ? 0.0 : specProdKwh[i]);
            double usedMarket = -(specConsKwh[i] == null ? 0.0 : specConsKwh[i]) - usedProdKwh;
            double priceProd = 0.0;
            // Average production price per kWh; it stays 0 when charge or kWh is null or zero,
            // which also avoids dividing by zero. E.g. charge -10 over 50 kWh gives -0.2.
            if (specProdCharges[i] != null && specProdCharges[i] != 0.0 &&
                    specProdKwh[i] != null && specProdKwh[i] != 0.0 ) {
                priceProd = specProdCharges[i] / specProdKwh[i];
            }
            double localUtility = 0.0;
            localUtility = 
                (specConsCharges[i] == null ? 0.0 : specConsCharges[i]) + 
                usedProdKwh * priceProd +
                usedMarket * marketPrices[i];

            globalUtility += localUtility;
        }
        return globalUtility;
    }


    public static double getMarginalUtility(Set<Long> evaluableIdSet, 
            HashMap<String, TariffBySpec> tariffByGroup,
            int fromTime, int endTime,
            Double[] marketCharges,
            Double[] marketKwhs,
            Double[] imbalancePenalty) {
        // all active tariffId's
        Set<Long> universeSet = new HashSet<Long>();
        // The universe is the union of spec ids over all groups; an id present in several groups
        // appears once.
        for (TariffBySpec tariffBySpec : tariffByGroup.values()) {
            universeSet.addAll(tariffBySpec.getSpecIds());
        }

        // Evaluate the complete universe : universeUtility
        Double[][] universeValues = timeArraySumByIdSet(universeSet, tariffByGroup, fromTime, endTime);
        Double[] universeTariffCharges = universeValues[0];
        Double[] universeTariffKwhs = universeValues[1];

        double universeUtility =
                getUtility(universeTariffCharges,
                        universeTariffKwhs,
                        marketCharges,
                        marketKwhs,
                        imbalancePenalty);

        // Evaluate the universe without the evaluableSet: evaluableUtility
        for (Long id : evaluableIdSet) { universeSet.remove(id); }
        // universeSet has just had the evaluable ids removed, so these sums cover every other
        // spec. The set is a local copy, so the caller's sets are untouched.
        Double[][] evaluableValues = timeArraySumByIdSet(universeSet, tariffByGroup, fromTime, endTime);
        Double[] evaluableTariffCharges = evaluableValues[0]; // el array
        Double[] evaluableTariffKwhs  = evaluableValues[1]; // el array

        double evaluableUtility =
                getUtility(evaluableTariffCharges,
                        evaluableTariffKwhs,
                        marketCharges,
                        marketKwhs,
                        imbalancePenalty);
        
        // marginal analysis:
        double marginalUtility = universeUtility - evaluableUtility;
                
        // Positive when the evaluable ids raise utility, e.g. 120 with them and 90 without gives
        // 30.
        return marginalUtility;
    }

    public static Double[][] timeArraySumByIdSet(Set<Long> evaluableIdSet, 
            HashMap<String, TariffBySpec> tariffByGroup, 
            int fromTime, int endTime) {
        // Slots cover fromTime to endTime inclusive, e.g. 10 to 14 gives 5 slots, with index 0
        // being fromTime. A slot that no selected spec contributes to stays 0.0.
        Double[][] values = new Double[2][endTime - fromTime + 1];
        // New Double arrays hold nulls, and += would unbox null and throw, so both rows start at
        // 0.0.
        Arrays.fill(values[0], 0.0);
        Arrays.fill(values[1], 0.0);
        Set<String> groupKeySet = tariffByGroup.keySet();
        for (String groupKey : groupKeySet) {
            TariffBySpec tariffBySpec = tariffByGroup.get(groupKey);
            Set<Long> specSet = tariffBySpec.getSpecIds();
            for (Long specId : specSet) {
                // The check runs per group, so an id present in two groups is summed once for
                // each.
                if (evaluableIdSet.contains(specId)) {
                    Double[] charges = tariffBySpec.timeArraySumById(specId, fromTime, endTime, "charge");
                    Double[] kwhs = tariffBySpec.timeArraySumById(specId, fromTime, endTime, "kwh");
                    for (int i = 0; i < charges.length; i++) {
                        // Nulls count as zero and are written back into the arrays returned by
                        // timeArraySumById.
                        if (charges[i] == null) {
                            charges[i] = 0.0;
                        }
                        values[0][i] += charges[i];
                        if (kwhs[i] == null) {
                            kwhs[i] = 0.0;
                        }
                        values[1][i] += kwhs[i];
                    }
                }
            }
        }
        return values;
    }

    /**
     * Per slot, adds tariff and market charges plus the penalty times the gap between tariff and
     * market kWh; e.g. 5, -3, kWh -40 vs -30, penalty 0.1 give 5-3+1.0 = 3.0. A null element
     * throws on unboxing.
     */
    public static double getUtility(Double[] tariffCharges,
            Double[] tariffKwhs,
            Double[] marketCharges,
            Double[] marketKwhs,
            Double[] imbalancePenalty) {

        // It is supposed that all previous arrays has the same size
        double globalUtility = 0;
        for (int i = 0; i < tariffCharges.length; i++) {
            double currentUtility = tariffCharges[i] + marketCharges[i] +
                    Math.abs(tariffKwhs[i] - marketKwhs[i]) * imbalancePenalty[i];

            globalUtility += currentUtility;
        }
        return globalUtility;
    }




}
