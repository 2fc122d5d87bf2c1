/*
 * Keeps the latest market parameters, cash balance and customer population totals. Each value is
 * overwritten by the matching handleMessage overload and exposed through ContextManager getters.
 * The handlers are synchronized on the instance, so two messages are never applied at once. Until
 * the corresponding message arrives, values stay at zero or null, so fees and counts read earlier
 * are 0.
 */
package org.brirolor.samplebroker;

import java.util.Properties;

import org.brirolor.common.BankTransaction;
import org.brirolor.common.CashPosition;
import org.brirolor.common.Competition;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.msg.DistributionReport;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.ContextManager;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.stereotype.Service;

/**
 * Stores a snapshot of current market parameters 
 * 
 */
@Service
public class MarketParameterStore implements ContextManager, Initializable
{

	/**
	 * Set by initialize and only stored here.
	 */
	BrokerContext master; 
	private double cash = 0; 
	
	private double revocationFee;
	private double sellerSurplusRatio;
	private double pPlusPrime;
	private double defaultClearingPrice;
	private double defaultSpotPrice;
	private String settlementProcess;
	private double defaultMargin;
	private double bankInterest;
	private double balancingCost;
	private double publicationFee;
	private double distributionFee;
	private double pMinusPrime;
	
	private int totalNumberOfCustomers;
	private int totalNumberOfConsumers;
	private int totalNumberOfProducers;
	
	@Override
	public void initialize(BrokerContext broker)
	{
		this.master = broker;
	}
	
	public synchronized void handleMessage(BankTransaction btx) {}
		
	//Receives broker's cash position
	public synchronized void handleMessage (CashPosition cp) 
	{
		// Holds the latest balance from the most recent CashPosition.
		cash = cp.getBalance();
	}
	
	/**
	 * This overload and the BankTransaction one accept their message but record nothing.
	 */
	public synchronized void handleMessage (DistributionReport dr) {}
		
	public synchronized void handleMessage (Competition comp) {
			    
		// The totals are reset before summing, so a repeated Competition message replaces the
		// earlier counts instead of adding to them.
		totalNumberOfCustomers = 0;
		totalNumberOfConsumers = 0;
		totalNumberOfProducers = 0;
		
		for (CustomerInfo customer: comp.getCustomers()){
			
			// The counts are populations, not customer records: two customers with populations 30
			// and 1 give 31. A power type that is both consumption and production adds to both
			// totals, and one that is neither adds only to the customer total.
			totalNumberOfCustomers += customer.getPopulation();
			
			if (customer.getPowerType().isConsumption()) {
		        totalNumberOfConsumers += customer.getPopulation();
		    }
		  
			if (customer.getPowerType().isProduction()) {
		        totalNumberOfProducers += customer.getPopulation();
		    }
		}
	}
		
	//Receives server settings
	public synchronized void handleMessage(Properties serverProps) {
		
		if (serverProps.size() != 12) {
	      
		}
		
		// Values are parsed in order. A missing key makes parseDouble throw NullPointerException,
		// and malformed text throws NumberFormatException. In either case the fields assigned
		// before the failure keep their new values and the rest keep their old ones.
		revocationFee = Double.parseDouble(
	        serverProps.getProperty(
	          "tariffmarket.tariffMarketService.revocationFee"));
			
		sellerSurplusRatio = Double.parseDouble(
			serverProps.getProperty(
			  "auctioneer.auctionService.sellerSurplusRatio"));
			
		pPlusPrime = Double.parseDouble(
			serverProps.getProperty(
			  "balancemkt.balancingMarketService.pPlusPrime"));
			
		defaultClearingPrice = Double.parseDouble(
			serverProps.getProperty(
			  "auctioneer.auctionService.defaultClearingPrice"));
			
		defaultSpotPrice = Double.parseDouble(
			serverProps.getProperty(
			  "balancemkt.balancingMarketService.defaultSpotPrice"));
			
		// Stored as raw text without parsing, so a missing key stores null.
		settlementProcess =
			serverProps.getProperty(
			  "balancemkt.balancingMarketService.settlementProcess");
			
		defaultMargin = Double.parseDouble(
			serverProps.getProperty(
			  "auctioneer.auctionService.defaultMargin"));
			
		bankInterest = Double.parseDouble(
			serverProps.getProperty(
			  "accounting.accountingService.bankInterest"));
			
		balancingCost = Double.parseDouble(
			serverProps.getProperty(
			  "balancemkt.balancingMarketService.balancingCost"));
			
		publicationFee = Double.parseDouble(
			serverProps.getProperty(
			  "tariffmarket.tariffMarketService.publicationFee"));
			
		distributionFee = Double.parseDouble(
			serverProps.getProperty(
			  "distributionutility.distributionUtilityService.distributionFee"));
			
		pMinusPrime = Double.parseDouble(
			serverProps.getProperty(
			  "balancemkt.balancingMarketService.pMinusPrime"));
			
	}

	@Override
	public double getRevocationFee()
	{
		return revocationFee;
	}

	@Override
	public double getSellerSurplusRatio()
	{
		return sellerSurplusRatio;
	}

	@Override
	public double getPPlusPrime()
	{
		return pPlusPrime;
	}

	@Override
	public double getDefaultClearingPrice()
	{
		return defaultClearingPrice;
	}

	@Override
	public double getDefaultSpotPrice()
	{
		return defaultSpotPrice;
	}

	@Override
	public String getSettlementProcess()
	{
		return settlementProcess;
	}

	@Override
	public double getDefaultMargin()
	{
		return defaultMargin;
	}

	@Override
	public double getBankInterest()
	{
		return bankInterest;
	}

	@Override
	public double getBalancingCost()
	{
		return balancingCost;
	}

	@Override
	public double getPublicationFee()
	{
		return publicationFee;
	}

	@Override
	public double getDistributionFee()
	{
		return distributionFee;
	}

	@Override
	public double getPMinusPrime()
	{
		return pMinusPrime;
	}

	@Override
	public int getTotalNumberOfCustomers()
	{
		return totalNumberOfCustomers;
	}
	
	public int getTotalNumberOfConsumers(){
		return totalNumberOfConsumers;
	}
	
	public int getTotalNumberOfProducers(){
		return totalNumberOfProducers;
	}
}
