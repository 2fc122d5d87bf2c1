/*
 * Publishes a fixed-rate SOLAR_PRODUCTION tariff at timeslot 360 and predicts total solar
 * production for a timeslot. The message handlers feed the model: bootstrap net usage and
 * Competition populations seed a per-customer hourly profile, SIGNUP and WITHDRAW transactions
 * track subscribed counts, and PRODUCE transactions queue observed kWh. predictSolarProductionMWh
 * folds the bootstrap data once, blends in and clears the queued observations, then multiplies the
 * profile by subscribed counts and removes the cloud adjustment. Bootstrap and Competition data
 * must arrive before the first prediction, because that call sets their maps to null.
 */
package org.brirolor.samplebroker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirolor.common.Competition;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.TariffTransaction;
import org.brirolor.common.WeatherForecastPrediction;
import org.brirolor.common.WeatherReport;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.CustomerBootstrapData;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Offers a solar production tariff and predicts the total solar production.
 *
 * The prediction keeps, per producer, a mean production per hour normalized by
 * the customer count and adjusted by the cloud cover (multiplied by 0.5 * cloudCover + 1).
 * It is built from the bootstrap net usage and updated with the observed production,
 * each new value weighing half of the mean.
 */
@Service
public class TariffMarketSolarProductionService
	implements Initializable, Activatable
{
    // ----------- Fields ------------ //
    BrokerContext broker;
    
    /**
     * Gives the hour-of-day slot of a timeslot serial number and the current serial number used to
     * offset forecasts.
     */
    @Autowired
    TimeslotRepo timeslotRepository;

    /**
     * Holds observed weather reports keyed by timeslot and forecast predictions keyed by an hour
     * offset; every cloud adjustment here reads from it.
     */
    @Autowired
    WeatherRepository weatherRepository;

    // Our own model, per producer
    private Map<String, Integer> countByProducerName;
    /**
     * Bootstrap net usage per solar producer, where element i belongs to timeslot i + 24; consumed
     * and set to null by the first prediction.
     */
    private Map<String, double[]> rawNetUsageBySolarProducerName;
    /**
     * Population per producer from the Competition message; divides bootstrap usage into a
     * per-customer figure and is nulled together with the map above.
     */
    private Map<String, Integer> rawTotalCountBySolorProducerName;
    /**
     * Per-producer profile of cloud-adjusted production per customer, 168 slots long; seeded from
     * bootstrap data, then blended with observations.
     */
    private Map<String, double[]> meanNormalizedProductionBySolarProducerName;
    /**
     * Produced kWh per posted timeslot per producer, pending until the next prediction folds them
     * in; null until the first PRODUCE transaction.
     */
    private Map<String, Map<Integer, Double>> rawProductionByTimeslotByProducerName;
    
    @Override
    public void initialize(BrokerContext broker) {
        this.broker = broker;
        this.rawNetUsageBySolarProducerName = new HashMap<String, double[]>();
        this.rawTotalCountBySolorProducerName = new HashMap<String, Integer>();
        this.meanNormalizedProductionBySolarProducerName = new HashMap<String, double[]>();
        // The pending-production map is left null here; the PRODUCE handler creates it on demand.
        this.countByProducerName = new HashMap<String, Integer>();
    }

    @Override
    public void activate(int timeslot) {
        // The 0.009 fixed rate with zero minimum duration is offered only in timeslot 360; no
        // later timeslot sends or revises it.
        if (timeslot == 360) {
            Rate fixedRate = new Rate()
                .withFixed(true)
                .withValue(0.009);
            TariffSpecification spec = 
                new TariffSpecification(broker.getBroker(), PowerType.SOLAR_PRODUCTION)
                .withMinDuration(0l)
                .withEarlyWithdrawPayment(-10.0)
                .withSignupPayment(0.0)
                .addRate(fixedRate);
            broker.sendMessage(spec);
        }
    }

    /** 
     * Predicts total solar production
     * in MWh for the given timeslot
     */
    public double predictSolarProductionMWh(int timeslot) {
        if (rawNetUsageBySolarProducerName != null) {
            for (String producerName : rawNetUsageBySolarProducerName.keySet()) {
                // A fresh profile per producer; if a bootstrap array is longer than 168, i % 168
                // wraps the extra samples onto the same slots and adds them.
                double[] meanNormalizedProduction = new double[168];
                double[] rawNetUsage = rawNetUsageBySolarProducerName.get(producerName);
                for (int i = 0; i < rawNetUsage.length; i++) {
                    int currentTimeslot = i + 24;
                    WeatherReport weatherReport = weatherRepository.getWeatherReportByTimeslot().get(currentTimeslot);
                    if (rawTotalCountBySolorProducerName.get(producerName) != 0) {
                        // Example: usage 60, cloud cover 0.4 and population 3 give 60 × 1.2 / 3 ×
                        // 0.5 = 12 in slot i % 168; the factor 0.5 × cover + 1 raises cloudy
                        // samples toward a clear-sky level.
                        meanNormalizedProduction[i % 168] += rawNetUsage[i] * (0.5 * weatherReport.getCloudCover() + 1) / (double) rawTotalCountBySolorProducerName.get(producerName) * 0.5;
                    }
                }
                meanNormalizedProductionBySolarProducerName.put(producerName, meanNormalizedProduction);
            }
            // Nulling both maps makes the bootstrap fold run only on the first call.
            rawNetUsageBySolarProducerName = null;
            rawTotalCountBySolorProducerName = null;
        }
        if (rawProductionByTimeslotByProducerName != null) {
            for (String producerName : rawProductionByTimeslotByProducerName.keySet()) {
                Map<Integer, Double> rawProductionbyTimeslot = rawProductionByTimeslotByProducerName.get(producerName);
                for (Integer productionTimeslot : rawProductionbyTimeslot.keySet()) {
                    Double productionKWh = rawProductionbyTimeslot.get(productionTimeslot);
                    // An observation updates only the slot given by slotInDay of its posted
                    // timeslot.
                    int hourOfDay = timeslotRepository.findBySerialNumber(productionTimeslot).slotInDay();
                    WeatherReport weatherReport = weatherRepository.getWeatherReportByTimeslot().get(productionTimeslot);
                    int producerCount = countByProducerName.get(producerName);
                    Double normalizedProductionKWh = 0.0;
                    // With zero subscribed customers the observation counts as 0 kWh, which still
                    // pulls the slot halfway toward zero.
                    if (producerCount != 0) {
                        normalizedProductionKWh = productionKWh * (0.5 * weatherReport.getCloudCover() + 1) / (double) producerCount;
                    }
                    
                    double[] meanNormalizedProduction = meanNormalizedProductionBySolarProducerName.get(producerName);
                    // Smoothing with weight 0.5: an old value of 10 and a new one of 24 give 17.
                    meanNormalizedProduction[hourOfDay] = meanNormalizedProduction[hourOfDay] * 0.5 + normalizedProductionKWh * 0.5;
                    meanNormalizedProductionBySolarProducerName.put(producerName, meanNormalizedProduction);
                }
            }
            // Clearing the pending observations keeps them from being blended in again on the next
            // call.
            rawProductionByTimeslotByProducerName = null;
        }
        int hourOfDay = timeslotRepository.findBySerialNumber(timeslot).slotInDay();
        double totalSolarProductionKWhProductionKWh = 0.0;
        
        for (String producerName : countByProducerName.keySet()) {
            double[] solarProductionPerHour = meanNormalizedProductionBySolarProducerName.get(producerName);
            // The per-customer value times the current subscribed count gives the producer total;
            // only producers with a sign-up record are summed.
            totalSolarProductionKWhProductionKWh += solarProductionPerHour[hourOfDay] * countByProducerName.get(producerName);
        }
        
        // The forecast is looked up under the hours from the current timeslot to the target, less
        // one. Without it, the report from 24 timeslots back is used, and with neither the total
        // keeps its cloud adjustment.
        WeatherForecastPrediction weatherForecastPrediction = weatherRepository.getWeatherForecastPredictionByTimeslot().get(timeslot - timeslotRepository.currentSerialNumber() - 1);
        WeatherReport weatherReport = weatherRepository.getWeatherReportByTimeslot().get(timeslot - 24);
        if (weatherForecastPrediction != null) {
            // Dividing by the same 0.5 × cover + 1 factor undoes the clear-sky scaling for the
            // expected cloud cover: 24 kWh at cover 0.4 becomes 20 kWh.
            totalSolarProductionKWhProductionKWh /= 0.5 * weatherForecastPrediction.getCloudCover() + 1;
        } else if (weatherReport != null) {
            totalSolarProductionKWhProductionKWh /= 0.5 * weatherReport.getCloudCover() + 1;
        }
        
        // Profile values are in kWh, so dividing by 1000 gives MWh.
        return totalSolarProductionKWhProductionKWh / 1000.0;
    }

    // Observe netUsages when declared
    public synchronized void handleMessage(CustomerBootstrapData bootstrapData) {
        if (bootstrapData.getPowerType() != PowerType.SOLAR_PRODUCTION) {
            return;
        }
        // Only SOLAR_PRODUCTION customers are kept; a repeat for the same name replaces its array.
        rawNetUsageBySolarProducerName.put(bootstrapData.getCustomerName(), bootstrapData.getNetUsage());
    }

    // Observe the number of customers
    public synchronized void handleMessage(Competition competition) {
        List<CustomerInfo> customerInfos = competition.getCustomers();
        
        for (CustomerInfo customerInfo : customerInfos) {
            if(customerInfo.getPowerType() != PowerType.SOLAR_PRODUCTION) {
                continue;
            }
            // Population is stored per customer name, overwriting any earlier value for that name.
            rawTotalCountBySolorProducerName.put(customerInfo.getName(), customerInfo.getPopulation());
        }
    }

    // Observe information about customer count and sign ups
    public synchronized void handleMessage(TariffTransaction tariffTransaction) {
        // Keep track of subscribed, unsubscribed customers
        if(tariffTransaction.getTxType() == TariffTransaction.Type.SIGNUP
            && tariffTransaction.getCustomerInfo().getPowerType() ==PowerType.SOLAR_PRODUCTION) {
            if (countByProducerName.containsKey(tariffTransaction.getCustomerInfo().getName())) {
                Integer count = countByProducerName.get(tariffTransaction.getCustomerInfo().getName());
                // Sign-ups add to a running count: 5 then 3 gives 8, and a later withdrawal of 2
                // leaves 6.
                count += tariffTransaction.getCustomerCount();
                countByProducerName.put(tariffTransaction.getCustomerInfo().getName(), count);
            } else {
                countByProducerName.put(tariffTransaction.getCustomerInfo().getName(), tariffTransaction.getCustomerCount());
            }
        }
        if (tariffTransaction.getTxType() == TariffTransaction.Type.WITHDRAW 
            && tariffTransaction.getCustomerInfo().getPowerType() == PowerType.SOLAR_PRODUCTION) {
            // A withdrawal for a name that never signed up is ignored, so a count only starts from
            // a SIGNUP.
            if (countByProducerName.containsKey(tariffTransaction.getCustomerInfo().getName())) {
                Integer count = countByProducerName.get(tariffTransaction.getCustomerInfo().getName());
                count -= tariffTransaction.getCustomerCount();
                countByProducerName.put(tariffTransaction.getCustomerInfo().getName(), count);
            }
        }
        if (tariffTransaction.getTxType() == TariffTransaction.Type.PRODUCE
            && tariffTransaction.getCustomerInfo().getPowerType() == PowerType.SOLAR_PRODUCTION) {
            // Created lazily, because initialize leaves it null and each prediction sets it back
            // to null.
            if (rawProductionByTimeslotByProducerName == null) {
                rawProductionByTimeslotByProducerName = new HashMap<String, Map<Integer, Double>>();
            }
            String producerName = tariffTransaction.getCustomerInfo().getName();
            int timeslot = tariffTransaction.getPostedTimeslotIndex();
            Map<Integer, Double> rawProductionByTimeslot;
            if (rawProductionByTimeslotByProducerName.get(producerName) != null) {
                rawProductionByTimeslot = rawProductionByTimeslotByProducerName.get(producerName);
            } else {
                rawProductionByTimeslot = new HashMap<Integer, Double>();
            }
            // Several PRODUCE transactions posted in the same timeslot are summed: 4 and 6 kWh
            // store 10.
            if (rawProductionByTimeslot.get(timeslot) == null) {
                rawProductionByTimeslot.put(timeslot, tariffTransaction.getKWh());
            } else {
                double kWh = rawProductionByTimeslot.get(timeslot);
                kWh += tariffTransaction.getKWh();
                rawProductionByTimeslot.put(timeslot, kWh);
            }
            // Writing the inner map back is needed when it was newly created above.
            rawProductionByTimeslotByProducerName.put(producerName, rawProductionByTimeslot);
        }
    }
}
