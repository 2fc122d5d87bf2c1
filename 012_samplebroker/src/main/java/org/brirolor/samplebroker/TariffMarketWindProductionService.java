/*
 * Publishes one fixed-rate wind production tariff and estimates how much energy the subscribed
 * wind producers will deliver in a given timeslot. The message handlers collect subscriber counts,
 * customer populations, bootstrap net usage and produced kWh per timeslot.
 * predictWindProductionMWh folds any pending raw data into a per-producer table of production per
 * unit of wind speed per customer. It then scales that table by subscriber count and by forecast
 * or reported wind speed. initialize must run first because it creates most of the maps, and each
 * prediction call consumes the raw data and clears it.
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
import org.brirolor.common.XMLMessageConverter;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.CustomerBootstrapData;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Offers a wind production tariff and predicts the wind production
 * of the subscribed wind producers.
 */
@Service
public class TariffMarketWindProductionService
        implements Initializable, Activatable
{
    BrokerContext broker; // Broker keeps this

    @Autowired
    XMLMessageConverter converter;

    @Autowired
    TimeslotRepo timeslotRepository;

    @Autowired
    WeatherRepository weatherRepository;

    /**
     * Net number of subscribed customers per wind producer, raised by SIGNUP and lowered by
     * WITHDRAW; its keys decide which producers a prediction sums over.
     */
    private Map<String, Integer> countByProducerName;
    /**
     * Bootstrap net usage per wind producer, read once by the first prediction call and then set
     * to null.
     */
    private Map<String, double[]> rawNetUsageByWindProducerName;
    /**
     * Population per wind producer taken from the Competition message, used to divide the
     * bootstrap usage; it is cleared together with the bootstrap map.
     */
    private Map<String, Integer> rawTotalCountByWindProducerName;

    /**
     * Produced kWh per producer per posted timeslot, created lazily on the first PRODUCE
     * transaction and set to null after each prediction call folds it in.
     */
    private Map<String, Map<Integer, Double>> rawProductionByTimeslotByProducerName;

    /**
     * 168-entry table per producer of normalized production, seeded from bootstrap data and later
     * indexed by slot in day.
     */
    private Map<String, double[]> meanNormalizedProductionByWindProducerName;

    /**
     * Default constructor
     */
    public TariffMarketWindProductionService ()
            {
                super();
            }

    @Override
    public void initialize (BrokerContext broker)
    {
        this.broker = broker;
        this.rawNetUsageByWindProducerName = new HashMap<>();
        this.rawTotalCountByWindProducerName = new HashMap<>();
        this.meanNormalizedProductionByWindProducerName = new HashMap<>();
        this.countByProducerName = new HashMap<>();
    }

    @Override
    public void activate (int timeslot)
    {
        // The tariff is sent only when activation reaches timeslot 360, so it is published at most
        // once.
        if (timeslot == 360) {
            Rate fixedRate = (new Rate()).withFixed(true).withValue(0.01);
            TariffSpecification specification = new TariffSpecification(this.broker.getBroker(), PowerType.WIND_PRODUCTION)
                    .withMinDuration(0l)
                    .withEarlyWithdrawPayment(-200)
                    .withSignupPayment(0.0)
                    .addRate(fixedRate);
            this.broker.sendMessage(specification);
        }
    }

    /**
     * Returns MWh for the requested timeslot, first merging any pending bootstrap and production
     * data into the normalized table.
     */
    public double predictWindProductionMWh(int timeslot)
    {

        // for first timeslots we only have some rawnetuse data
        if (this.rawNetUsageByWindProducerName != null) {
            for (String producerName: this.rawNetUsageByWindProducerName.keySet()) {

                // Each bootstrap value is divided by wind speed and population and halved, then
                // added into slot i%168.
                double[]  meanNormalizedProduction = new double[168];

                double[] rawNetUsage = this.rawNetUsageByWindProducerName.get(producerName);

                for (int i = 0; i < rawNetUsage.length; i++) {

                    // Bootstrap entry i is paired with the weather report for timeslot i+24.
                    int currentTimeslot = i + 24;
                    WeatherReport weatherReport = this.weatherRepository.getWeatherReportByTimeslot().get(currentTimeslot);

                    // Divide net usage by windspeed and by total amount of Wind producer count
                    if (weatherReport.getWindSpeed() != 0.0) {
                        meanNormalizedProduction[i%168] +=  rawNetUsage[i] / weatherReport.getWindSpeed()
                                / this.rawTotalCountByWindProducerName.get(producerName)
                                * 0.5;
                    }
                }

                this.meanNormalizedProductionByWindProducerName.put(producerName, meanNormalizedProduction);
            }
            // reset
            this.rawNetUsageByWindProducerName = null;
            // Setting both bootstrap maps to null makes this seeding step run only once.
            this.rawTotalCountByWindProducerName = null;
        }

        if (this.rawProductionByTimeslotByProducerName != null) {
            for (String producerName : this.rawProductionByTimeslotByProducerName.keySet()) {
                Map<Integer, Double> rawProductionbyTimeslot = this.rawProductionByTimeslotByProducerName.get(producerName);
                for (Integer productionTimeslot : rawProductionbyTimeslot.keySet()) {
                    Double productionKWh = rawProductionbyTimeslot.get(productionTimeslot);

                    // Production is smoothed into the entry for its slot in the day, not its full
                    // timeslot index.
                    int hourOfDay = this.timeslotRepository.findBySerialNumber(productionTimeslot).slotInDay();
                    WeatherReport weatherReport = this.weatherRepository.getWeatherReportByTimeslot().get(productionTimeslot);
                    int producerCount = this.countByProducerName.get(producerName);

                    Double normalizedProductionKWh = 0.0;

                    // With no report, zero wind or no subscribers, the sample counts as 0.0 and
                    // still pulls the mean toward zero.
                    if (weatherReport != null && weatherReport.getWindSpeed() != 0.0 && producerCount != 0) {
                        normalizedProductionKWh = (productionKWh / weatherReport.getWindSpeed() / producerCount);
                    }

                    double[] meanNormalizedProduction = this.meanNormalizedProductionByWindProducerName.get(producerName);

                    // Calculation of mean normalized production.
                    meanNormalizedProduction[hourOfDay] = meanNormalizedProduction[hourOfDay] * 0.5 + normalizedProductionKWh * 0.5;

                    this.meanNormalizedProductionByWindProducerName.put(producerName, meanNormalizedProduction);
                }
            }
            // reset map
            this.rawProductionByTimeslotByProducerName = null;
        }

        int hourOfDay = this.timeslotRepository.findBySerialNumber(timeslot).slotInDay();

        double totalWindProductionKWh = 0.0;

        // Each producer's per-customer, per-wind-speed value for this hour is multiplied by its
        // subscriber count; a value of 3.0 with 10 customers adds 30.
        for (String producerName : this.countByProducerName.keySet()) {
            double[] windProductionPerHour = this.meanNormalizedProductionByWindProducerName.get(producerName);
            totalWindProductionKWh += windProductionPerHour[hourOfDay] * this.countByProducerName.get(producerName);
        }

        // The key is the distance ahead of the current timeslot minus one, matching how
        // WeatherRepository stores forecasts: predicting timeslot 400 at current 395 looks up key
        // 4.
        WeatherForecastPrediction weatherForecastPrediction = this.weatherRepository.getWeatherForecastPredictionByTimeslot().get(timeslot - this.timeslotRepository.currentSerialNumber() - 1);

        WeatherReport weatherReport = this.weatherRepository.getWeatherReportByTimeslot().get(timeslot - 24);

        // A forecast takes precedence; otherwise the report from 24 timeslots earlier is used. If
        // neither exists, the sum stays unscaled by wind speed.
        if (weatherForecastPrediction != null) {
            totalWindProductionKWh = totalWindProductionKWh * weatherForecastPrediction.getWindSpeed();
        } else if (weatherReport != null) {
            totalWindProductionKWh = totalWindProductionKWh * weatherReport.getWindSpeed();
        }


        // Converts kWh to MWh: 150 kWh becomes 0.15.
        return totalWindProductionKWh/1000;
    }

    public synchronized void handleMessage (TariffTransaction tariffTransaction)
    {

        // SIGNUP adds the transaction's customer count to the producer's total, starting a new
        // entry if the producer is unknown.
        if (tariffTransaction.getTxType() == TariffTransaction.Type.SIGNUP && tariffTransaction.getCustomerInfo().getPowerType() == PowerType.WIND_PRODUCTION) {
            // Set new customercount for wind producer
            if (this.countByProducerName.containsKey(tariffTransaction.getCustomerInfo().getName())) {
                Integer count = this.countByProducerName.get(tariffTransaction.getCustomerInfo().getName());
                count = count + tariffTransaction.getCustomerCount();
                this.countByProducerName.put(tariffTransaction.getCustomerInfo().getName(), count);
            } else {
                this.countByProducerName.put(tariffTransaction.getCustomerInfo().getName(), tariffTransaction.getCustomerCount());
            }
        }

        if (tariffTransaction.getTxType() == TariffTransaction.Type.WITHDRAW && tariffTransaction.getCustomerInfo().getPowerType() == PowerType.WIND_PRODUCTION) {
            // A WITHDRAW for a producer never seen in SIGNUP is ignored rather than creating a
            // negative entry.
            if (this.countByProducerName.containsKey(tariffTransaction.getCustomerInfo().getName())) {
                Integer count = this.countByProducerName.get(tariffTransaction.getCustomerInfo().getName());
                count = count - tariffTransaction.getCustomerCount();
                this.countByProducerName.put(tariffTransaction.getCustomerInfo().getName(), count);
            }
            // TODO adapt mean normalized production for the changes in consumerCount
        }
        if (tariffTransaction.getTxType() == TariffTransaction.Type.PRODUCE && tariffTransaction.getCustomerInfo().getPowerType() == PowerType.WIND_PRODUCTION) {
            if (rawProductionByTimeslotByProducerName == null) {
                rawProductionByTimeslotByProducerName = new HashMap<>();
            }

            String producerName = tariffTransaction.getCustomerInfo().getName();
            int timeslot = tariffTransaction.getPostedTimeslotIndex();
            Map<Integer, Double> rawProductionByTimeslot;

            if (rawProductionByTimeslotByProducerName.get(producerName) != null) {
                rawProductionByTimeslot = rawProductionByTimeslotByProducerName.get(producerName);
            } else {
                rawProductionByTimeslot = new HashMap<>();
            }
            // Several PRODUCE transactions for the same producer and timeslot are summed, so 50
            // and 30 kWh give 80.
            if (rawProductionByTimeslot.get(timeslot) == null) {
                rawProductionByTimeslot.put(timeslot, tariffTransaction.getKWh());
            } else {
                // Sum all produced power in the given timeslot.
                double kWh = rawProductionByTimeslot.get(timeslot);
                kWh += tariffTransaction.getKWh();
                rawProductionByTimeslot.put(timeslot, kWh);
            }
            // Storing the map back is needed for a newly created per-producer map; for an existing
            // one it is the same object.
            rawProductionByTimeslotByProducerName.put(producerName, rawProductionByTimeslot);
        }
    }

    synchronized public void handleMessage (CustomerBootstrapData bootstrapData){
        // Customerbootstrapdata is used to get an indication of wind profile/wind production
        // do this only for wind producers
        if (bootstrapData.getPowerType() != PowerType.WIND_PRODUCTION) return;
        // Raw net usage is normalized later in predictWindProductionMWh
        this.rawNetUsageByWindProducerName.put(bootstrapData.getCustomerName(), bootstrapData.getNetUsage());
    }

    synchronized public void handleMessage (Competition competition)
    {
        List<CustomerInfo> customerInfos = competition.getCustomers();

        for (CustomerInfo customerInfo : customerInfos) {
            // do this only for wind producers
            if (customerInfo.getPowerType() != PowerType.WIND_PRODUCTION) continue;

            // Population is stored per producer name, so a later customer with the same name
            // overwrites the earlier value.
            this.rawTotalCountByWindProducerName.put(customerInfo.getName(), customerInfo.getPopulation());
        }

    }
}
