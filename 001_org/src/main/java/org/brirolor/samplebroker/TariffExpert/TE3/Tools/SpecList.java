/*
 * Keeps tariff specifications by id, each wrapped in a SpecLog with the timeslot it was added in
 * and whether it may be modified. Adding, eliminating and every lookup work on one
 * insertion-ordered map, which subclasses read directly.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;

/**
 * Tariff specifications indexed by id, each with the log of when it was
 * added and whether it may be modified.
 */
public class SpecList {

    /**
     * What is known of one spec.
     */
    public static class SpecLog {
        private long specId;
        private int timeslot;
        private boolean modify;
        private TariffSpecification spec;

        public SpecLog(long specId, int timeslot, boolean modify, TariffSpecification spec) {
            this.specId = specId;
            this.timeslot = timeslot;
            this.modify = modify;
            this.spec = spec;
        }

        public boolean retModify() {
            return modify;
        }

        public TariffSpecification getSpec() {
            return spec;
        }

        public String toString() {
            // Reads, for example, "5 ts 12 modify " followed by the spec's own text; without the
            // flag, only a single space separates the timeslot from the spec.
            return specId + " ts " + timeslot + (modify ? " modify " : " ") + spec;
        }
    }

    /**
     * Insertion order drives iteration in specByPowerType and printSpecLog; adding an id already
     * present replaces its log but keeps that id's first position.
     */
    protected LinkedHashMap<Long, SpecLog> index = new LinkedHashMap<Long, SpecLog>();

    public void add(long specId, int timeslot, boolean modify, TariffSpecification spec) {
        index.put(specId, new SpecLog(specId, timeslot, modify, spec));
    }

    public void eliminate(long specId) {
        index.remove(specId);
    }

    public boolean isInIndex(long specId) {
        return index.containsKey(specId);
    }

    public SpecLog getLog(Long specId) {
        return index.get(specId);
    }

    /**
     * Unlike getLog, which returns null for an unknown id, this throws NullPointerException then.
     */
    public TariffSpecification getSpec(long specId) {
        return index.get(specId).getSpec();
    }

    /**
     * Groups by exact power type, not by generic type; within each list the ids keep the order
     * they were added in.
     */
    public HashMap<PowerType, List<Long>> specByPowerType() {
        HashMap<PowerType, List<Long>> result = new HashMap<PowerType, List<Long>>();
        for (SpecLog log : index.values()) {
            PowerType powerType = log.getSpec().getPowerType();
            if (!result.containsKey(powerType)) {
                result.put(powerType, new ArrayList<Long>());
            }
            result.get(powerType).add(log.specId);
        }
        return result;
    }

    public void printSpecLog() {
        for (SpecLog log : index.values()) {
            System.out.println("  " + log);
        }
    }
}
