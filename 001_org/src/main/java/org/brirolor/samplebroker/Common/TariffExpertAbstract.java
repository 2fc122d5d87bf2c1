/*
 * Defines the contract a tariff strategy must fulfil: a setup step, creating the first tariffs,
 * improving them over time, and one handler for each kind of incoming tariff, balancing or
 * customer bootstrap message. Every method except init receives the PortfolioManagerService as a
 * parameter, so implementations act through that object rather than keeping their own reference to
 * it.
 */
package org.brirolor.samplebroker.Common;

import org.brirolor.common.TariffSpecification;
import org.brirolor.common.TariffTransaction;
import org.brirolor.common.msg.BalancingControlEvent;
import org.brirolor.common.msg.CustomerBootstrapData;
import org.brirolor.common.msg.TariffRevoke;
import org.brirolor.common.msg.TariffStatus;
import org.brirolor.samplebroker.PortfolioManagerService;

public abstract class TariffExpertAbstract {
	
	
	public abstract void init();

	public abstract void createInitialTariffs(PortfolioManagerService master, String newbroker);
	
	public abstract void improveTariffs(PortfolioManagerService master);
	
	public abstract void handleMessageTransaction(TariffTransaction tx, PortfolioManagerService master);
	
	public abstract void handleMessageSpec(TariffSpecification spec, PortfolioManagerService master);
	
	public abstract void handleMessageRevoke(TariffRevoke revoke, PortfolioManagerService master);
	
	public abstract void handleMessageStatus(TariffStatus status, PortfolioManagerService master);

	
	public abstract void handleMessageBalance(BalancingControlEvent bcEvent, PortfolioManagerService master);
	
	public abstract void handleMessageCustomerBootstrapData(CustomerBootstrapData cbd, PortfolioManagerService master);

}
