package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.brirolor.common.Broker;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.samplebroker.interfaces.CapacityCostPredictor;
import org.brirolor.samplebroker.interfaces.ContextManager;
import org.brirolor.samplebroker.interfaces.EnergyPredictionManager;
import org.brirolor.samplebroker.interfaces.MarketStatistics;
import org.brirolor.samplebroker.interfaces.PriceProfileModel;
import org.brirolor.samplebroker.interfaces.TariffGenerationModel;
import org.brirolor.samplebroker.interfaces.TariffGenerator;
import org.brirolor.samplebroker.interfaces.TariffRegistry;
import org.brirolor.samplebroker.interfaces.UtilityEvaluator;

/**
 * Selects tariffs that maximize predicted utility. Relies on other models to
 * generate tariffs and evaluate them.
 *
 */
public class TariffSelector implements TariffGenerator {

    private EnergyPredictionManager predictionManager;
    private PriceProfileModel marketPricing;
    private TariffGenerationModel customerTariffGenerator;
    private UtilityEvaluator utilityEvaluator;
    private TariffRegistry tariffManager;

    /**
     * Holds the evaluator's allocation map from the last generateTariffs call. It is keyed by the
     * selected tariff, or only by null when no tariff was chosen. It is the same map object as the
     * evaluator's subscriptionsByTariff, so the next evaluation clears and refills it.
     */
    public HashMap<TariffSpecification, HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>>> pendingSubscriptions;

    /**
     * Create a TariffSelector with references to all other models.
     *
     * @param predictionManager the model which computes consumption of future time periods
     * @param marketPricing the model which computes the raw market prices with historic data
     * @param customerTariffGenerator the model which creates tariffs based on customer reactions and other market info
     * @param utilityEvaluator the model which computes utility of sets of tariffs
     * @param tariffManager a repository interface that tracks pending tariffs
     */
    public TariffSelector(EnergyPredictionManager predictionManager, PriceProfileModel marketPricing,
                          TariffGenerationModel customerTariffGenerator, UtilityEvaluator utilityEvaluator,
                          TariffRegistry tariffManager) {
        this.predictionManager = predictionManager;
        this.marketPricing = marketPricing;
        this.customerTariffGenerator = customerTariffGenerator;
        this.utilityEvaluator = utilityEvaluator;
        this.tariffManager = tariffManager;
    }

    /**
     * Generates a set of new Tariffs using the TariffGenerationModel and selects a subset of those
     * tariffs using the utility evaluator. All tariffs created are registered by the TariffManager
     * for the evaluation and deleted from it afterwards.
     *
     * @param useLearning passed to the prediction manager when predicting customer loads
     * @param customerSubscriptions the current tariff-subscriber mapping
     * @param candidates the current non-expired tariffs
     * @param marketStats specific market statistics should go through the marketStats instance
     * @param contextManager specific time-related statistics should go through the contextManager instance
     * @param capacityCostPredictor object to predict cost of utility at specific times
     * @param offset the current time offset of the simulation
     * @param broker the broker of interest with brokerContext info
     *
     * @return a list of the selected tariffs
     */
    @Override
    public List<TariffSpecification> generateTariffs(boolean useLearning, HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> customerSubscriptions, List<TariffSpecification> candidates, MarketStatistics marketStats, ContextManager contextManager, CapacityCostPredictor capacityCostPredictor, int offset, Broker broker) {
        List<TariffSpecification> generated = customerTariffGenerator.createTariffs(customerSubscriptions, candidates, marketStats, contextManager, broker);
        for (TariffSpecification spec : generated) {
            for (Rate r : spec.getRates()) {
            }
        }
        // register and select only one with the highest value
        registerTariffs(generated);

        // Only consumption loads are predicted, with every customer included. These vectors feed
        // the scoring of every option.
        boolean includeAll = true;
        HashMap<CustomerInfo, ArrayRealVector> customerLoads =
                predictionManager.predictCustomersByType(PowerType.CONSUMPTION, useLearning, includeAll, offset);
        // Options are keyed by utility, so of two with exactly equal scores only the one put last
        // is kept. The stay-put option is stored with a null value.
        TreeMap<Double, TariffSpecification> utilityByTariff =
                utilityEvaluator.evaluateTariffs(generated, customerSubscriptions, candidates, customerLoads, marketPricing,
                        capacityCostPredictor, offset, broker);

        for (Map.Entry<Double, TariffSpecification> entry : utilityByTariff.entrySet()) {
        }
        /* should choose best performing, even if it's less than 0. Always publishes the highest scoring option */
        TariffSpecification best = utilityByTariff.lastEntry().getValue();
        // best is null when the stay-put option scored highest. In that case the returned list is
        // empty and the current allocation stays under the null key.
        List<TariffSpecification> selected = new ArrayList<TariffSpecification>();
        if (best != null) {
            selected.add(best);
        }
        // This cast requires the evaluator to be a DefaultUtilityEvaluator; any other
        // UtilityEvaluator throws ClassCastException here.
        pendingSubscriptions = ((DefaultUtilityEvaluator) utilityEvaluator).subscriptionsByTariff;
        if (selected.size() != 0) {
            // a new tariff was chosen, so the stay-put allocation is dropped
            pendingSubscriptions.remove(null);
        }
        // Drops the allocations of generated tariffs that were not picked. This leaves at most the
        // selected tariff's allocation, or only the null stay-put one.
        for (TariffSpecification tariff : generated) {
            if (!selected.contains(tariff)) {
                pendingSubscriptions.remove(tariff);
            }
        }

        // Every generated spec is handed over for deletion, the selected one included.
        // Registration lasts only for the evaluation, and the selected spec is still returned to
        // the caller.
        deleteUnselected(generated);

        return selected;
    }

    /**
     * The boolean from addTariff is ignored, so specs the registry refuses are still evaluated and
     * may be selected.
     */
    private void registerTariffs(List<TariffSpecification> specs) {
        for (TariffSpecification spec : specs) {
            tariffManager.addTariff(spec);
        }
    }

    /**
     * Collecting into a set means a spec listed twice is deleted once.
     */
    private void deleteUnselected(List<TariffSpecification> specs) {
        HashSet<TariffSpecification> specsToRemove = new HashSet<TariffSpecification>();

        // only manage generated here
        for (TariffSpecification spec : specs) {
            specsToRemove.add(spec);
        }
        //remove specs
        tariffManager.deleteTariffs(specsToRemove);
    }

    /**
     * Delegates refinement to the tariff generation model.
     *
     * @param tariffs the set of tariffs which need modification in place
     * @param factor the change factor of the values
     * @param marketStats provides some relevant market stats
     * @param contextManager details the context of the simulation
     * @param broker the broker of interest with brokerContext info
     * @return the tariffs returned by the generation model
     */
    @Override
    public List<TariffSpecification> refineTariffs(List<TariffSpecification> tariffs, double factor, MarketStatistics marketStats, ContextManager contextManager, Broker broker) {
        return customerTariffGenerator.adjustTariffs(tariffs, factor, marketStats, contextManager, broker);
    }


    /**
     * Delegates mutation to the tariff generation model.
     *
     * @param tariffs the set of tariffs which need modification in place
     * @param factor the change factor of the values
     * @param marketStats provides some relevant market stats
     * @param contextManager is the brokerContext of the simulation
     * @param broker the broker of interest, with brokerContext info
     * @return the tariffs returned by the generation model
     */
    @Override
    public List<TariffSpecification> mutateTariffs(List<TariffSpecification> tariffs, double factor, MarketStatistics marketStats, ContextManager contextManager, Broker broker) {
        return customerTariffGenerator.rebalanceTariffs(tariffs, factor, marketStats, contextManager, broker);
    }
}
