package org.brirolor.samplebroker;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Predicts the consumption of the broker's customers, for the wholesale market services.
 */
@Service
public class TariffMarketConsumptionService
{
    @Autowired
    PortfolioManagerService portfolioManager;

    /**
     * The MWh the customers on consumption power types are expected to use in the target
     * timeslot, as the portfolio manager predicts it; negative, as energy the broker must buy.
     */
    public double predictConsumptionMWh(int currentTimeslot, int targetTimeslot)
    {
        return -portfolioManager.collectUsage(targetTimeslot, true) / 1000.0;
    }
}
