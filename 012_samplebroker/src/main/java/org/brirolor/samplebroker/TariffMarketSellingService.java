package org.brirolor.samplebroker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.Broker;
import org.brirolor.common.Rate;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.brirolor.common.repo.TariffRepo;
import org.brirolor.samplebroker.interfaces.Activatable;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;

public class TariffMarketSellingService
	implements Initializable, Activatable
{
    // ----------- Fields ------------ //
    
	// epsilon is the smallest value possible for it to relist a new tariff
    private static final double EPSILON = 0.000001;

    // default rate constants
	private static final double FIRST_TIMESLOT_CONSUMPTION_NEGATIVE_RATE = -0.07870819526853616;
	private static final double FIRST_TIMESLOT_CONSUMPTION_SIGNUP_PAYMENT = 0;
    private static final double FIRST_TIMESLOT_CONSUMPTION_EARLY_WITHDRAW_PAYMENT = -6.0;
    private static final double FIRST_TIMESLOT_CONSUMPTION_PERIODIC_PAYMENT = 0;
	
	private static final double FIRST_TIMESLOT_STORAGE_NEGATIVE_RATE = -0.450;
	private static final double FIRST_TIMESLOT_STORAGE_SIGNUP_PAYMENT = 11;
    private static final double FIRST_TIMESLOT_STORAGE_EARLY_WITHDRAW_PAYMENT = -19.0;
    private static final double FIRST_TIMESLOT_STORAGE_PERIODIC_PAYMENT = 0;
	
	private static final double DEFAULT_NEGATIVE_RATE = -1.0;
	private static final double DEFAULT_NEGATIVE_DOLLAR = -10.0;
	/**
	 * This is 42 hours in milliseconds: 1000 * 60 * 60 * 42 = 151,200,000.
	 */
	private static final long DEFAULT_SIGNUP_DURATION = 1000l * 60l * 60l * 42l;
    private static Logger logger = LogManager.getLogger(TariffMarketSellingService.class);

    // ------------ Internal data structures -------------
    private BrokerContext brokerContext;

    // Repository of the competing tariff specifications
    @Autowired
    private TariffRepo competingTariffRepository;
    
    // To make it easier to retrieve current specs, we store them also
    private Map<PowerType, TariffSpecification> currentTariffsByPowerType;
    
    // Also store the timeslots relative to the TariffSpecifications
    private Map<PowerType, Integer> currentTariffsTimeslotByPowerType;

    /**
     * Both maps are created here, and activate relies on them, so this must run first.
     */
    @Override
    public void initialize(BrokerContext context) {
        // Required by the `Initializable` interface. Basically,   
        // `initialize` is your constructor. This is necessary by
        // how BriroLor works
        this.brokerContext = context;
        currentTariffsByPowerType = new HashMap<PowerType, TariffSpecification>();
        currentTariffsTimeslotByPowerType = new HashMap<PowerType, Integer>();
    }

    /**
     * Each power type is reduced and relisted independently, since both maps are keyed by power
     * type.
     */
    @Override
    public void activate(int timeslot) {
    	// Checks every timeslot whether a new selling tariff should be sent
    	// for each of the handled power types.
        sendBestSellingTariffSpecification(PowerType.CONSUMPTION, timeslot);
        sendBestSellingTariffSpecification(PowerType.ELECTRIC_VEHICLE, timeslot);
        sendBestSellingTariffSpecification(PowerType.INTERRUPTIBLE_CONSUMPTION, timeslot);
        sendBestSellingTariffSpecification(PowerType.THERMAL_STORAGE_CONSUMPTION, timeslot);
        sendBestSellingTariffSpecification(PowerType.STORAGE, timeslot);
        sendBestSellingTariffSpecification(PowerType.BATTERY_STORAGE, timeslot);
        sendBestSellingTariffSpecification(PowerType.PUMPED_STORAGE_PRODUCTION, timeslot);

    }

    // Handle new tariffs. Our own ones are only logged, competing ones
    // are stored in the competing tariff repository.
    @SuppressWarnings("unused")
    public synchronized void handleMessage(TariffSpecification specification) {
        Broker theBroker = specification.getBroker();
        // Own specs are recognised by username and only logged, so the competing repository never
        // holds our own tariffs.
        if (brokerContext.getBrokerUsername().equals(theBroker.getUsername())) {
            // This compares object identity. A spec with our username but a different Broker
            // instance is logged as an error and still treated as ours.
            if (theBroker != brokerContext.getBroker()) {  // shouldn't happen
                logger.error("Resolution failed for broker " + theBroker.getUsername());
            }
            logger.info("Published tariff specification: " + specification);
        }
        else {
            logger.info("Competing tariff specification: " + specification);
            competingTariffRepository.addSpecification(specification);
        }
    }

    /**
     * Figures out if a new tariff specification should be sent, and sends it. A new one
     * is sent if there is no current tariff for that power type, or if the first rate of
     * the best specification differs from the current one by at least EPSILON.
     *
     * Arguments:
     *
     * @param {PowerType} powerType - PowerType to check for update
     * @param {Integer} timeslot - Current timeslot
     */
    private void sendBestSellingTariffSpecification(PowerType powerType, int timeslot) {
		// Only other brokers' specs are in the repository. An empty list makes the fold return its
		// starting spec unchanged.
		List<TariffSpecification> competingSpecification = competingTariffRepository.findTariffSpecificationsByPowerType(powerType);
    	// The accumulator is null, so the fold starts from the first-timeslot spec at 360 and from
    	// the default spec otherwise, always a freshly built object.
    	TariffSpecification bestSpecification = reduceToBestSellingTariffSpecification(competingSpecification, null, powerType, timeslot);
    	TariffSpecification currentBestSpecification = currentTariffsByPowerType.get(powerType);
    	
    	// If there is already a spec, the new one supersedes it
    	if (currentBestSpecification != null) {
    		// The supersede link is set before the relist check. If the check returns early, this
    		// spec is dropped and nothing sent is affected.
    		bestSpecification.addSupersedes(currentBestSpecification.getId());
    	}
    	
    	if (currentBestSpecification != null) {
    		// Only the first rate is compared. Every spec built in this class carries exactly one
    		// rate, so index 0 exists for them.
    		double currentBestSpecificationValue = currentBestSpecification.getRates().get(0).getValue();
    		// Only a rate change counts; payment or duration changes alone never cause a relist.
    		// Example: -0.0787 against -0.0787005 differs by 0.0000005, below EPSILON, so nothing
    		// is resent.
    		double bestSpecificationValue = bestSpecification.getRates().get(0).getValue();
    	
    		// Don't relist if the rate is still the same
        	if(Math.abs(bestSpecificationValue - currentBestSpecificationValue) < EPSILON) {
        		return;
        	}
    	}
    	
    	logger.info("Sending tariff specification: " + bestSpecification);
    	brokerContext.sendMessage(bestSpecification);
    	// The key is the spec's power type, which equals powerType because the fold always builds
    	// with it.
    	currentTariffsByPowerType.put(bestSpecification.getPowerType(), bestSpecification);
    	currentTariffsTimeslotByPowerType.put(bestSpecification.getPowerType(), timeslot);
	}

	/**
     * Reducing function.
     *
     * Folds the list of competing TariffSpecification into a single one, using
     * currentSpecification as the accumulator.
     *
     * If both currentSpecification and tariffSpecifications are null, the default
     * selling tariff is returned. Otherwise the fold starts from the first timeslot
     * tariff in timeslot 360, from the default tariff if currentSpecification is null,
     * and from currentSpecification otherwise.
     *
     * For each competing specification the following values are kept:
     *
     * Maximum EarlyWithdrawPayment
     * Minimum MinDuration
     * Maximum PeriodicPayment
     * Minimum Signup Payment
     * Maximum rate
     *
     * Arguments:
     *
     * @param {List<TariffSpecification>} tariffSpecifications - List of all competing tariffs
     * @param {TariffSpecification}       currentSpecification - accumulator
     * @param {PowerType}                 powerType - Type of power type
     * @param {Integer}                   timeslot - Value of current timeslot
     *
     * Output:
     *
     * @return {TariffSpecification} - the reduced specification, or null if the power
     * type is not supported
     */
    private TariffSpecification reduceToBestSellingTariffSpecification(List<TariffSpecification> tariffSpecifications, TariffSpecification currentSpecification, PowerType powerType, int timeslot) {
		// With no list and no accumulator the default spec is returned even at timeslot 360, so
		// the first-timeslot spec is skipped.
		if (tariffSpecifications == null && currentSpecification == null) {
			return defaultSellingTariffSpecification(powerType);
		}
    	
    	// Prepare the default
    	TariffSpecification bestSpecification;
    	// At timeslot 360 the first-timeslot spec replaces any accumulator passed in.
    	if (timeslot == 360) { // the first timeslot gets its own starting tariff
    		bestSpecification = firstTimeslotSellingTariffSpecification(powerType);
    	} else if (currentSpecification == null) {
    		bestSpecification = defaultSellingTariffSpecification(powerType);
    	} else {
    		bestSpecification = currentSpecification;
    	}
    	
    	if (tariffSpecifications != null) {
    		// Each step builds a new spec for our broker, so no input spec is modified. Ties keep
    		// the competing value because the comparisons are strict. Example: early withdraw -6.0
    		// against -10.0 keeps -6.0; signup 0 against 5 keeps 0.
    		for (TariffSpecification specification : tariffSpecifications) {
    			// Find the rates (min or max)
    			Double bestEarlyWithdrawPayment = bestSpecification.getEarlyWithdrawPayment() > specification.getEarlyWithdrawPayment() ? 
    					bestSpecification.getEarlyWithdrawPayment() : specification.getEarlyWithdrawPayment();
    					
    			Long bestMinDuration = bestSpecification.getMinDuration() < specification.getMinDuration() ?
    					bestSpecification.getMinDuration() : specification.getMinDuration();
    					
    			Double bestPeriodicPayment = bestSpecification.getPeriodicPayment() > specification.getPeriodicPayment() ? 
	    				bestSpecification.getPeriodicPayment() : specification.getPeriodicPayment();
		
				Double bestSignupPayment = bestSpecification.getSignupPayment() < specification.getSignupPayment() ? 
	    				bestSpecification.getSignupPayment() : specification.getSignupPayment();
    			
    			// Only the accumulator's first rate enters the fold, and every rate of the
    			// competing spec is compared against it.
    			Rate bestRate = reduceToBestRate(specification.getRates(), bestSpecification.getRates().get(0));
    			
    			// Build the best specification
    			bestSpecification = new TariffSpecification(brokerContext.getBroker(), powerType)
			    			.withEarlyWithdrawPayment(bestEarlyWithdrawPayment)
			    			.withMinDuration(bestMinDuration)
			    			.withPeriodicPayment(bestPeriodicPayment)
			    			.withSignupPayment(bestSignupPayment)
			    			.addRate(bestRate);
    		}
    	}
    	
    	return bestSpecification;
    }
    
    // Small utility that folds on rates, keeping the highest value.
    private Rate reduceToBestRate(List<Rate> rates, Rate currentRate) {
        if (currentRate != null && rates != null) {
	        // This works on a new Rate holding only the value, so the accumulator's rate stays
	        // untouched and no other rate property is carried over.
	        Rate bestRate = new Rate().withValue(currentRate.getValue());
        
        	for (Rate rate : rates) {
        		// Keeps the highest value. Example: starting at -0.0787 with competing rates -0.12
        		// and -0.05 gives -0.05.
        		double bestRateValue = bestRate.getValue() > rate.getValue() ? bestRate.getValue() : rate.getValue();
        		
        		bestRate.withValue(bestRateValue);
        	}
        	
        	return bestRate;
        } else {
        	// A null list or null starting rate is rejected with a NullPointerException instead of
        	// returning a rate.
        	throw new NullPointerException();
        }
    }
    
    
    // Returns the TariffSpecification offered in the first timeslot for the given PowerType.
    // CONSUMPTION and STORAGE get their own values, other consumption and storage types get
    // the default values, and any other power type is not supported (null).
    private TariffSpecification firstTimeslotSellingTariffSpecification(PowerType powerType) {
	    // CONSUMPTION and STORAGE are tested before the generic check, so they get their own
	    // values even though they also count as consumption or storage.
	    if (powerType == PowerType.CONSUMPTION) {
    		Rate rate = new Rate()
    			.withValue(FIRST_TIMESLOT_CONSUMPTION_NEGATIVE_RATE);
    		return new TariffSpecification(brokerContext.getBroker(), powerType)
    			.withEarlyWithdrawPayment(FIRST_TIMESLOT_CONSUMPTION_EARLY_WITHDRAW_PAYMENT)
    			.withMinDuration(DEFAULT_SIGNUP_DURATION)
    			.withPeriodicPayment(FIRST_TIMESLOT_CONSUMPTION_PERIODIC_PAYMENT)
    			.withSignupPayment(FIRST_TIMESLOT_CONSUMPTION_SIGNUP_PAYMENT)
    			.addRate(rate);
	    } else if (powerType == PowerType.STORAGE) {
	    	Rate rate = new Rate()
    			.withValue(FIRST_TIMESLOT_STORAGE_NEGATIVE_RATE);
    		return new TariffSpecification(brokerContext.getBroker(), powerType)
    			.withEarlyWithdrawPayment(FIRST_TIMESLOT_STORAGE_EARLY_WITHDRAW_PAYMENT)
    			.withMinDuration(DEFAULT_SIGNUP_DURATION)
    			.withPeriodicPayment(FIRST_TIMESLOT_STORAGE_PERIODIC_PAYMENT)
    			.withSignupPayment(FIRST_TIMESLOT_STORAGE_SIGNUP_PAYMENT)
    			.addRate(rate);
	    } else if (!powerType.isConsumption() && !powerType.isStorage()) {
    		logger.error("Default power type for " + powerType + " is not supported");
    		return null;
    	} else {
	    	Rate rate = new Rate()
    			.withValue(DEFAULT_NEGATIVE_RATE);
    		return new TariffSpecification(brokerContext.getBroker(), powerType)
    			.withEarlyWithdrawPayment(DEFAULT_NEGATIVE_DOLLAR)
    			.withMinDuration(DEFAULT_SIGNUP_DURATION)
    			.withPeriodicPayment(DEFAULT_NEGATIVE_DOLLAR)
    			.withSignupPayment(DEFAULT_NEGATIVE_DOLLAR)
    			.addRate(rate);
	    }
	}
	
	// Returns a very simple TariffSpecification corresponding to a default bid for the given PowerType.
	// Consumption and storage types get a fixed negative rate and negative payments with the default
	// minimum duration; any other power type is not supported (null).
	private TariffSpecification defaultSellingTariffSpecification(PowerType powerType) {
		Rate rate = null;
		
		// Only consumption and storage types get a rate. For any other type the rate stays null
		// and the method returns null.
		if (powerType.isConsumption() || powerType.isStorage()) {
			rate = new Rate().withValue(DEFAULT_NEGATIVE_RATE);
		}
		
		if (rate == null) {
    		logger.error("Default power type for " + powerType + " is not supported");
    		return null;
    	}
    	
		return new TariffSpecification(brokerContext.getBroker(), powerType)
			.withEarlyWithdrawPayment(DEFAULT_NEGATIVE_DOLLAR)
			.withMinDuration(DEFAULT_SIGNUP_DURATION)
			.withPeriodicPayment(DEFAULT_NEGATIVE_DOLLAR)
			.withSignupPayment(DEFAULT_NEGATIVE_DOLLAR)
			.addRate(rate);
	}
}
