package org.brirolor.samplebroker;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.common.BankTransaction;
import org.brirolor.common.CashPosition;
import org.brirolor.common.Competition;
import org.brirolor.common.msg.DistributionReport;
import org.brirolor.common.msg.TimeslotComplete;
import org.brirolor.common.repo.TimeslotRepo;
import org.brirolor.samplebroker.interfaces.BrokerContext;
import org.brirolor.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores global information such as the cash balance and the bootstrap lengths
 * and logs the usage predictions when a timeslot completes
 */
@Service
public class ContextManagerService implements Initializable
{
    /**
     * Counts and balance are static so other services, such as HoltWintersModel's constructor, can
     * read them without a reference to this service.
     */
    private static Logger log = LogManager.getLogger(ContextManagerService.class);
    BrokerContext master;

    // Broker context and message dependencies
    @Autowired private TimeslotRepo timeslotRepo;

    /**
     * The defaults 336 and 24 stay in force until a Competition message overwrites them. Anything
     * that reads them earlier gets the defaults.
     */
    public static double cash  = 0.0;
    public static int bootstrapGameLength = 336;
    public static int bootstrapDiscardedTimeslots = 24;
    public static String myName;

    @Override
    public void initialize (BrokerContext broker)
    {
        master = broker;
        // myName stays null until initialize runs.
        myName = master.getBroker().getUsername();
    }

    /**
     * receives the bank transactions informing the broker of
     * cash added or removed from the bank account
     */
    public void handleMessage (BankTransaction btx)
    {
    }

    /**
     * receives current cash balance on day boundary of game
     */
    public void handleMessage (CashPosition cp)
    {
        cash = cp.getBalance();
        log.info("Cash position: " + cash);
    }

    /**
     * receives periodic distribution report
     */
    public void handleMessage (DistributionReport dr)
    {
    }

    /**
     * receives competition parameters at end of Bootstrap
     */
    public void handleMessage (Competition comp)
    {
        // Models built before this message keep the startingTurn and discardedTurns they computed
        // from the defaults.
        bootstrapGameLength = comp.getBootstrapTimeslotCount();
        bootstrapDiscardedTimeslots = comp.getBootstrapDiscardedTimeslots();
    }

    public void handleMessage(Properties serverProps){
    }

    public void handleMessage(TimeslotComplete tsc){

        // log the actual usage of the completed timeslot next to its predictions
        if (PortfolioManagerService.actualUsage.get(tsc.getTimeslotIndex() - 1) != null) {
            // The completed timeslot's index is one past the slot being logged. The stored usage
            // is negated before logging.
            double usage = -PortfolioManagerService.actualUsage.get(tsc.getTimeslotIndex() - 1);
            if (PortfolioManagerService.calculatedUsage.get(tsc.getTimeslotIndex() - 1) != null && PortfolioManagerService.oldCalculatedUsage.get(tsc.getTimeslotIndex() - 1) != null) {
                double prediction = -PortfolioManagerService.calculatedUsage.get(tsc.getTimeslotIndex() - 1);
                // The last argument selects the DataLogging file, and nothing is written unless
                // that file is enabled there.
                DataLogging.LogMessage(tsc.getTimeslotIndex() - 1 + " consumption: " + usage + " prediction: " + prediction + "\n", 0);
                DataLogging.LogMessage(tsc.getTimeslotIndex() - 1 + " consumption: " + usage + " prediction: " + PortfolioManagerService.oldCalculatedUsage.get(tsc.getTimeslotIndex() - 1) + "\n", 1);
            }
        }
    }



    /**
     * receives a generic status message
     */
    public void handleMessage (Object obj)
    {
    }
}
