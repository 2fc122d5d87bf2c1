/*
 * Spring service that holds broker tuning values and builds the strategy objects that other code
 * obtains through its getters. Collaborators arrive by autowiring. initialize then applies
 * configured properties, sets the log level on the existing loggers, and constructs the tariff
 * generator, cost estimator, utility evaluator, tariff selector and count estimator, feeding
 * earlier objects into later ones. Getters for the constructed objects return null until
 * initialize has run, and the plain settings return their field values.
 */
package org.brirolor.samplebroker;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.brirolor.common.config.ConfigurableValue;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.samplebroker.core.BrokerPropertiesService;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.ConsumptionEvaluator;
import org.brirolor.samplebroker.interfaces.ContextManager;
import org.brirolor.samplebroker.interfaces.CustomerPopulationModel;
import org.brirolor.samplebroker.interfaces.EnergyPredictionManager;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.brirolor.samplebroker.interfaces.PriceLevelLookup;
import org.brirolor.samplebroker.interfaces.MarketStatistics;
import org.brirolor.samplebroker.interfaces.PriceProfileModel;
import org.brirolor.samplebroker.interfaces.TariffGenerationModel;
import org.brirolor.samplebroker.interfaces.TariffGenerator;
import org.brirolor.samplebroker.interfaces.TariffRegistry;
import org.brirolor.samplebroker.interfaces.UtilityEvaluator;
import org.brirolor.samplebroker.interfaces.UsagePredictionProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * This class is a bean that wires the modules used by the broker
 * and holds the broker's settings.
 * 
 */
@Service
public class BrokerSettings implements Initializable
{
	/**
	 * Describes how the broker handles pricing
	 */
	public enum PriceMode{
		BASE,
		CWI,
		MKT,
		DP14,
		DP13;
		
		/**
		 * Matching is exact and case-sensitive, so "DP13" or any unknown text falls back to DP13,
		 * and a null mode throws NullPointerException.
		 */
		static PriceMode fromString(String mode){
			
			if(mode.equals("base"))
				return BASE;
			if(mode.equals("cwi"))
				return CWI;
			if(mode.equals("mkt"))
				return MKT;
			if(mode.equals("dp14"))
				return DP14;
			if(mode.equals("dp13"))
				return DP13;
			else return DP13;
		}
	}
	
	/**
	 * Holds model parameters
	 */
	public class Parameters{
				
		private double discount =0.3;
		/**
		 * Hours per week. TimeslotPriceEstimator sizes its per-week arrays by this value and uses
		 * it as the modulus for its relative timeslot index.
		 */
		private int weekLength = 168;

		private int historyLength =6;
		
		
		//getDiscount and getWeekLength are package local
	    double getDiscount ()
	    {
	      return discount;
	    }
	    
	    int getWeekLength ()
	    {
	    	return weekLength;
	    }
	    
	    public int getHistoryLength(){
	    	return historyLength;
	    }
	    
	}
	/**
	 * Parameters is a non-static inner class, so this single instance belongs to this
	 * BrokerSettings. It exists from construction, before initialize runs, and other classes in
	 * the package read it directly.
	 */
	final Parameters parameters = new Parameters();

	
	/**
	 * Injected by Spring before initialize, and handed to the objects built there.
	 */
	@Autowired
	private UsagePredictionProvider pricePredictor;
	
	@Autowired
	private MarketStatistics marketManager;
	
	@Autowired
	private EnergyPredictionManager energyPredictionManager;
	
	@Autowired
	private PriceProfileModel portfolioManager;
	
	
	@Autowired
	private CustomerPopulationModel pricingManager;
	
	@Autowired
	private ContextManager contextManager;
	
	@Autowired
	private CustomerRepo customerRepo;
	
	@Autowired
	private TariffRegistry tariffRepo;
	
	
	
	/**
	 * These are built in initialize rather than injected, so they stay null until it has run.
	 */
	private TariffGenerationModel tariffGenerator;
	private ConsumptionEvaluator costEstimator;
	private UtilityEvaluator tariffUpdater;
	private TariffGenerator bidStrategy;
	private PriceLevelLookup limitController;
	
	
	@Autowired
	private BrokerPropertiesService propertiesService;

	/**
	 * With the OFF default, every logger is silenced unless configuration sets another level.
	 */
	@ConfigurableValue(valueType = "Level", description = "Level of every logger")
	private Level logLevel = Level.OFF;
	
	
	private int planningHorizon = 120;
	
	private boolean useLearning = true;
	private int minBuckets = 3;
	
	private boolean useMarketPrices = true;
	private PriceMode priceMode = PriceMode.DP13;
	private int samplesPerDay = 96; //Number of samples per day
	private int lookahead = 2;
	private double priceOffset = 0; //Additional offset to price
	private boolean useRiskAdjustment  = false;
	
	private boolean useExtendedTariffs = true;
	
	private boolean useTestMode = false;

	private boolean useMtx = true;

	private boolean useLWR = true;

	private boolean useInitialTariffs = true;

	private boolean enableSmoothing = true;

	private boolean enableFallback = false;

	@Override
	public void initialize(BrokerContext broker) {
		
		// Properties are applied first so that configureLogging sees the configured logLevel
		// rather than the default.
		propertiesService.configureMe(this);
		configureLogging();
		
		tariffGenerator = new TariffSpecGenerator();

		// costEstimator must exist before tariffUpdater, which receives it. tariffGenerator and
		// tariffUpdater must both exist before bidStrategy. Reordering these lines would pass
		// nulls.
		costEstimator = new TariffCostEstimator(tariffRepo);
		
		// Passing this lets the evaluator read settings and parameters later.
		tariffUpdater = new DefaultUtilityEvaluator(customerRepo, contextManager, pricingManager, costEstimator, this);
		
		bidStrategy = new org.brirolor.samplebroker.TariffSelector(
		energyPredictionManager, portfolioManager, tariffGenerator, tariffUpdater, tariffRepo);
		
		limitController = new CountEstimator();
		
	}	
	
	/**
	 * Configures logging to global level
	 */
	private void configureLogging(){

		@SuppressWarnings("unchecked")
		List<Logger> loggers = Collections.<Logger>list(LogManager.getCurrentLoggers());
		// Collections.list copies the enumeration into a new ArrayList, which is what allows the
		// root logger to be appended before the level is applied.
		loggers.add(LogManager.getRootLogger());
		for ( Logger logger : loggers ) {
			// The level is set only on loggers that exist at this moment.
			logger.setLevel(logLevel);
		}
	}


	public UsagePredictionProvider getPricePredictor() {
		return pricePredictor;
	}


	public MarketStatistics getMarketManager() {
		return marketManager;
	}


	public EnergyPredictionManager getEnergyPredictionManager() {
		return energyPredictionManager;
	}


	public PriceProfileModel getPortfolioManager() {
		return portfolioManager;
	}


	public CustomerPopulationModel getPricingManager() {
		return pricingManager;
	}


	public ContextManager getContextManager() {
		return contextManager;
	}


	public CustomerRepo getCustomerRepo() {
		return customerRepo;
	}


	public TariffRegistry getTariffRepo() {
		return tariffRepo;
	}


	public TariffGenerationModel getTariffGenerator() {
		return tariffGenerator;
	}


	public ConsumptionEvaluator getCostEstimator() {
		return costEstimator;
	}


	public UtilityEvaluator getTariffUpdater() {
		return tariffUpdater;
	}


	public TariffGenerator getBidStrategy() {
		return bidStrategy;
	}


	public PriceLevelLookup getLimitController() {
		return limitController;
	}


	public int getPlanningHorizon() {
		return planningHorizon;
	}


	public boolean isUseLearning() {
		return useLearning;
	}


	public int getMinBuckets() {
		return minBuckets;
	}


	public boolean isUseMarketPrices() {
		return useMarketPrices;
	}


	public PriceMode getPriceMode() {
		return priceMode;
	}


	public int getSamplesPerDay() {
		return samplesPerDay;
	}


	public int getLookahead() {
		return lookahead;
	}


	public double getPriceOffset() {
		return priceOffset;
	}


	public boolean isUseRiskAdjustment() {
		return useRiskAdjustment;
	}


	public boolean isUseExtendedTariffs() {
		return useExtendedTariffs;
	}





	public boolean isUseTestMode() {
		return useTestMode;
	}





	public boolean isUseMtx() {
		return useMtx;
	}





	public boolean isUseLWR() {
		return useLWR;
	}





	public boolean isUseInitialTariffs() {
		return useInitialTariffs;
	}





	public boolean isEnableSmoothing() {
		return enableSmoothing;
	}





	public boolean isEnableFallback() {
		return enableFallback;
	}

	
}
