/*
 * Records per-timeslot subscriber counts, cash balance, distribution cost and a derived low-price
 * estimate in fixed-size arrays, and builds electric-vehicle and production tariff specifications.
 * initialize allocates the arrays and resets the starting rates, so it must run before either
 * activate overload. The five-argument activate first delegates to the three-argument one to fix
 * the current slot, then stores the cost and the estimate computed from it. The publishing helpers
 * register a new specification in the tariff repo and send it, first revoking any tariff it
 * supersedes.
 */
package org.brirolor.samplebroker.tariffMarket.TariffStrategy;

import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.msg.TariffRevoke;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.common.repo.TariffRepo;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.CustomersHistory;
import org.brirolor.samplebroker.wholesaleMarket.PredictedClearingPrice;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Strategies that are applied in particular situation
 * (PEV or production tariff)
 * 
 *
 */

@Service
public class SpecialTariffs
{
    @Autowired
    protected CustomersHistory customersHistory;

    @Autowired
    private CustomerRepo customerRepo;

    @Autowired
    private BrokerContext brokerContext;

    @Autowired
    private TariffRepo tariffRepo;

    /**
     * Length of every per-timeslot array; a timestamp of 4000 or more passed to activate throws
     * ArrayIndexOutOfBoundsException.
     */
    int timestamps = 4000;
    private int totalCustomers;
    private int currentTimeStamp;

    //number of customers subscribed to the each time-step
    private int[] subscribedCustomers;

    //cash balance of broker for each time-step
    private double[] cashBalance;

    // last EV tariff used property
    private double lastElectricVehicleRate;
    // last production tariff used property
    private double lastProductionRate;

    // starting consumption rate
    private final double startingConsumptionRate = -0.175;
    // starting production rate
    private final double startingProductionRate = 0.025;



    //id for the last EV tariff used for lookup
    private long lastElectricVehicle;
    //id for the last production tariff used for lookup
    private long lastProduction;

    //saving prediction and brokers distribution fee
    private double[] wholesalePrediction;
    private double[] distributionCost;

    /**
     * Must run before either activate overload, because those write into the arrays allocated
     * here; calling it again discards all recorded history and restores the starting EV and
     * production rates.
     */
    public void initialize()
    {
        currentTimeStamp = 0;
        lastElectricVehicleRate = startingConsumptionRate;
        lastProductionRate = startingProductionRate;

        subscribedCustomers = new int[timestamps];
        cashBalance = new double[timestamps];
        wholesalePrediction = new double[timestamps];
        distributionCost = new double[timestamps];
        System.out.println("initialized otherTariffs");
    }

    public void setTotalCustomers(int totalCustomers)
    {
        this.totalCustomers = totalCustomers;
    }

    /**
     * Makes timestamp the current slot, which calculatePredictedPrice later uses as its index, and
     * records the subscriber count and cash for that slot.
     */
    public void activate(int timestamp, int customers, double cash)
    {
        currentTimeStamp = timestamp;
        subscribedCustomers[currentTimeStamp] = customers;
        cashBalance[currentTimeStamp] = cash;

        if(currentTimeStamp == 24*15){
        }
    }

    public void activate(int timestamp, int customers, double cash, PredictedClearingPrice[] prediction,
                         double  distribution){
        activate(timestamp, customers, cash);

        // The cost is stored first, because calculatePredictedPrice reads it for this slot.
        distributionCost[currentTimeStamp] = distribution;
        wholesalePrediction[currentTimeStamp] = calculatePredictedPrice(prediction);

    }

    /**
     * Builds an electric-vehicle specification with one flat rate. A supersedes of -1 means there
     * is no predecessor; otherwise the old spec is fetched before it is removed from the repo, so
     * the revoke can still carry it. The new spec is added to the repo before it is sent, and its
     * id is returned so a later call can supersede it.
     */
    private long publishEV(double rate, long supersedes){

        System.out.println(brokerContext.getBroker());

        TariffSpecification spec =
                new TariffSpecification(brokerContext.getBroker(), PowerType.ELECTRIC_VEHICLE);

        Rate specRate = new Rate().withValue(rate);

        spec.addRate(specRate);

        if(supersedes != -1){
            spec.addSupersedes(supersedes);

            TariffSpecification oldSpec = 
            	tariffRepo.findSpecificationById(supersedes);
            //TODO maybe not needed
            tariffRepo.removeSpecification(supersedes);

            TariffRevoke revoke = new TariffRevoke(brokerContext.getBroker(), oldSpec);
            brokerContext.sendMessage(revoke);
        }

        tariffRepo.addSpecification(spec);

        brokerContext.sendMessage(spec);

        return spec.getId();
    }

    /**
     * Same sequence as publishEV, but for the production power type; keep the two in step when
     * changing how superseded tariffs are revoked.
     */
    private long publishProduction(double rate, long supersedes){

        TariffSpecification spec =
                new TariffSpecification(brokerContext.getBroker(), PowerType.PRODUCTION);

        Rate specRate = new Rate().withValue(rate);

        spec.addRate(specRate);

        if(supersedes != -1){
            spec.addSupersedes(supersedes);

            TariffSpecification oldSpec = 
            	tariffRepo.findSpecificationById(supersedes);
            //TODO maybe not needed
            tariffRepo.removeSpecification(supersedes);

            TariffRevoke revoke = new TariffRevoke(brokerContext.getBroker(), oldSpec);
            brokerContext.sendMessage(revoke);
        }

        tariffRepo.addSpecification(spec);

        brokerContext.sendMessage(spec);

        return spec.getId();

    }

    /**
     * Averages element 2 of the 24 hourly arrays of every prediction entry, scales the average by
     * 0.001, negates it and subtracts this slot's distribution cost. Example: one entry averaging
     * 30 with a cost of 0.01 gives -0.03 - 0.01 = -0.04.
     */
    private double calculatePredictedPrice(PredictedClearingPrice[] p){
        //calculate predictedPrice
        double lowPrice;

        // A missing prediction, a zero cost stored for this slot, or a slot before 364 each fall
        // back to the fixed estimate.
        if( p == null || distributionCost[currentTimeStamp] == 0.0 || currentTimeStamp < 364 ){
            lowPrice = -0.015; //intial prediction
        }
        else{
            int numValues = 0;
            double sum = 0;
            int dayHours = 24;

            for(int i = 0; i < p.length; i++){
                for(int j = 0; j < dayHours; j++) {
                    numValues++;
                    sum += p[i].getPredictedClearingPrice(j)[2];
                }
            }

            lowPrice = -((sum/numValues)*0.001)
                    -distributionCost[currentTimeStamp]
            ;
        }

        return lowPrice;

    }
}
