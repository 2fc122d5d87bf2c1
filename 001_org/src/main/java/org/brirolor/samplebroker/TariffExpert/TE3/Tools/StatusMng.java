/*
 * Keeps the current and previous consumption and production tariff prices, classifies the market
 * from price bounds and net energy, and computes new price pairs for four named pricing actions.
 * Callers record prices through setNewPrices or newConsPrice/newProdPrice before calling
 * getMarketStates. getMarketStates compares the previous prices, not the current ones, against the
 * bounds, so a previous price must already be set or unboxing the null Double throws. newAction
 * logs the action in force and dispatches to a do method, and that method itself sets the current
 * action, possibly falling back to the previous prices as "maintain".
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StatusMng {

    private HashMap<String, Object> state;
    private HashMap<String, Object> lastState;
    private String action = "maintain";
    private Integer actionLogCounter = 0;
    /**
     * Keyed by actionLogCounter; entry 0 holds the initial "maintain" written by the constructor.
     */
    private HashMap<Integer, String> actionLog = new HashMap();
    private Double consPrice;
    private Double prodPrice;
    private Double lastConsPrice;
    private Double lastProdPrice;
    private String priceRangeStatus;
    private String portfolioStatus;
    private String consPriceState;
    private String prodPriceState;
    /**
     * Minimum gap of 0.02 that the consumption price must keep above the production price in the
     * range check and in the bottom and inline actions.
     */
    private double tolerance;

    public StatusMng() {
        actionLog.put(actionLogCounter, action);
        consPrice = null;
        prodPrice = null;
        lastConsPrice = null;
        lastProdPrice = null;
        priceRangeStatus = "initprs";
        portfolioStatus = "initps";
        consPriceState = "initcps";
        prodPriceState = "initpps";
        tolerance = 0.02;
    }

    /**
     * Shifts the current price into the last one, so after the first call the last consumption
     * price is still null.
     */
    public double newConsPrice(double price) {
        this.lastConsPrice = consPrice;
        this.consPrice = price;

        return consPrice;
    }

    public double newProdPrice(double price) {
        this.lastProdPrice = prodPrice;
        this.prodPrice = price;

        return prodPrice;
    }

    /**
     * When either current price is unset, it is seeded first so the last pair equals the new pair:
     * a first call (0.15, 0.05) gives last = current = (0.15, 0.05), and a following call (0.14,
     * 0.06) leaves last at (0.15, 0.05).
     */
    public void setNewPrices(double newConsPrice, double newProdPrice) {
        if (consPrice == null || prodPrice == null) {
            this.consPrice = newConsPrice;
            this.prodPrice = newProdPrice;
        }
        setLastPrices(this.consPrice, this.prodPrice);
        this.consPrice = newConsPrice;
        this.prodPrice = newProdPrice;
    }

    private void setLastPrices(double lastConsPrice, double lastProdPrice) {
        this.lastConsPrice = lastConsPrice;
        this.lastProdPrice = lastProdPrice;
    }

    /**
     * Saves the previous map before replacing it and fills the keys PRS, PSt, ConsPSt and ProdPst;
     * maxConsTP and maxProdTP are only passed through to the price-state helpers, which do not use
     * them.
     */
    public HashMap<String, Object> getMarketStates(double minConsTP,
                                                   double maxConsTP, double minProdTP, double maxProdTP, double totalkwh) {

        lastState = state;
        HashMap<String, Object> marketStates = new HashMap<String, Object>();
        marketStates.put("PRS", this.getPriceRangeStatus(minConsTP, maxProdTP));
        marketStates.put("PSt", this.getPortfolioStatus(totalkwh));
        marketStates.put("ConsPSt", this.getconsPriceState(maxProdTP,
                    maxConsTP, minProdTP, minConsTP));
        marketStates.put("ProdPst", this.getprodPriceState(maxProdTP,
                    maxConsTP, minProdTP, minConsTP));
        this.state = marketStates;

        return marketStates;
    }

    /**
     * Joins the values with commas in HashMap iteration order, which need not match insertion
     * order; every value must be a String or the cast throws.
     */
    public static String stringifyState(HashMap<String, Object> state) {
        List<String> list = new ArrayList<String>();
        for (String o : state.keySet()) {
            list.add((String) state.get(o) );
        }
        return StringUtils.join(list.toArray(), ',');
    }
    
    /**
     * Until getMarketStates has run twice there is no saved previous map, so the current one is
     * returned, which is null before any call.
     */
    public HashMap<String, Object> getLastState() {
        if (lastState == null) {
            return state;
        }
        return lastState;
    }

    /**
     * Rational only when the cheapest consumption price clears the dearest production price by the
     * tolerance: 0.15 against 0.12 gives 0.15 >= 0.14, Rational.
     */
    private String getPriceRangeStatus(double minConsTP, double maxProdTP) {
        String status;
        if (minConsTP >= maxProdTP + tolerance) {
            status = "Rational";
        } else {
            status = "Inverted";
        }

        priceRangeStatus = status;

        return status;
    }

    /**
     * Classifies by the sign of the net energy; "ERROR" survives only for NaN, which fails all
     * three comparisons.
     */
    private String getPortfolioStatus(double totalKWh) {
        String status = "ERROR";
        if (totalKWh < 0.0)
        {
            status = "shortsupply";
        }
        if (totalKWh > 0.0)
        {
            status = "oversupply";
        }
        if (totalKWh == 0.0)
        {
            status = "balanced";
        }
        
        portfolioStatus = status;

        return status;
    }

    /**
     * Bands the previous production price between minProdTP and the midpoint towards minConsTP:
     * with minConsTP 0.20 and minProdTP 0.04, middle is 0.12 and threshold 0.08, so 0.06 is Near,
     * 0.10 Far and 0.15 VeryFar.
     */
    private String getprodPriceState(double maxProdTP, double maxConsTP,
                                     double minProdTP, double minConsTP) {
        String prodPriceState = "error";

        double topref = minConsTP;
        double lowref = minProdTP;
        double middle = (topref + lowref) / 2;
        double threshold = (lowref + middle) / 2;

        if (lastProdPrice <= lowref) {
            prodPriceState = "Out";
        } else if (lastProdPrice > lowref && lastProdPrice <= threshold) {
            prodPriceState = "Near";
        } else if (lastProdPrice > threshold && lastProdPrice <= middle) {
            prodPriceState = "Far";
        } else if (lastProdPrice > middle) {
            prodPriceState = "VeryFar";
        } else {
            prodPriceState = "Error";
        }
        
        this.prodPriceState = prodPriceState;

        return prodPriceState;

    }

    /**
     * Mirror of the production banding measured down from minConsTP: with 0.20 and 0.04, middle is
     * 0.12 and threshold 0.16, so 0.18 is Near, 0.13 Far and 0.10 VeryFar.
     */
    private String getconsPriceState(double maxProdTP, double maxConsTP,
                                     double minProdTP, double minConsTP) {
        String consPriceState = "error";

        double topref = minConsTP;
        double lowref = minProdTP;
        double middle = (topref + lowref) / 2;
        double threshold = (topref + middle) / 2;

        if (lastConsPrice >= topref) {
            consPriceState = "Out";
        } else if (lastConsPrice < topref && lastConsPrice >= threshold) {
            consPriceState = "Near";
        } else if (lastConsPrice < threshold && lastConsPrice >= middle) {
            consPriceState = "Far";
        } else if (lastConsPrice < middle) {
            consPriceState = "VeryFar";
        } else {
            consPriceState = "Error";
        }
        
        this.consPriceState = consPriceState;

        return consPriceState;
    }

    public double[] newAction(String newaction, double maxConsTP,
                              double minProdTP, double minConsTP, double maxProdTP) {
        // The log entry records the action in force before this call, because the do methods
        // change action only afterwards.
        actionLogCounter++;
        actionLog.put(actionLogCounter, action);

       double[] result = { -1, -1};
        
        if (newaction.equals("maintain")) {
            result = this.doMaintain(maxConsTP, minProdTP, minConsTP, maxProdTP);
        } else if (newaction.equals("bottom")) {
            result = this.doBottom(maxConsTP, minProdTP, minConsTP, maxProdTP);
        } else if (newaction.equals("inline")) {
            result = this.doInline(maxConsTP, minProdTP, minConsTP, maxProdTP);
        } else if (newaction.equals("minmax")) {
            result = this.doMinMax(maxConsTP, minProdTP, minConsTP, maxProdTP);
        } else {
            // Any name other than the four handled returns the fallback result.
            return result;
            
        }

        return result;
    }

    public String getCurrentAction() {
        return action;
    }

    /**
     * Returns the entry one before the counter; before any newAction call that is key -1, which
     * gives null.
     */
    public String getLastAction() {
        return actionLog.get(actionLogCounter - 1);
    }

    //#actions parts
    public double[] doMaintain(double maxConsTP, double minProdTP,
                               double minConsTP, double maxProdTP) {
        double[] result = { 0, 0};
        // Repeats the previous prices unchanged, so both previous prices must be set.
        double newPriceCons = lastConsPrice;
        double newPriceProd = lastProdPrice;

        action = "maintain";

        result[0] = newPriceCons;
        result[1] = newPriceProd;

        return result;
    }

    /**
     * Offers consumption at 80% of minConsTP and production at minProdTP, reverting to the
     * previous prices when the gap is too small: minConsTP 0.10 gives 0.08, below minProdTP 0.07
     * plus 0.02, so it maintains.
     */
    public double[] doBottom(double maxConsTP, double minProdTP,
                             double minConsTP, double maxProdTP) {
        double[] result = { 0, 0};

        double margin = 0.8;

        double newPriceCons = minConsTP * margin;
        double newPriceProd = minProdTP;
        if (newPriceCons < newPriceProd + tolerance) {
            newPriceCons = lastConsPrice;
            newPriceProd = lastProdPrice;
            action = "maintain";
        } else {
            action = "bottom";
        }

        result[0] = newPriceCons;
        result[1] = newPriceProd;

        return result;
    }

    /**
     * Prices consumption at 110% of the bound midpoint: 0.20 and 0.04 give 0.132, which clears
     * 0.06, so the action becomes inline; a negative or too-close result reverts to maintain.
     */
    public double[] doInline(double maxConsTP, double minProdTP,
                             double minConsTP, double maxProdTP) {
        double[] result = { 0, 0};

        double newPriceCons = (1.1 * (minConsTP + minProdTP) / 2);
        double newPriceProd = minProdTP;

        if (newPriceCons < newPriceProd + tolerance || newPriceCons < 0) {
            newPriceCons = lastConsPrice;
            newPriceProd = lastProdPrice;
            action = "maintain";
        } else {
            action = "inline";
        }

        result[0] = newPriceCons;
        result[1] = newPriceProd;

        return result;

    }

    /**
     * Unlike bottom and inline, applies no gap check and always sets the action to minmax.
     */
    public double[] doMinMax(double maxConsTP, double minProdTP,
                             double minConsTP, double maxProdTP) {
        double[] result = { 0, 0};

        double dampMinMax = 0.8;

        double newPriceCons = dampMinMax * maxConsTP;
        double newPriceProd = minProdTP;

        action = "minmax";

        result[0] = newPriceCons;
        result[1] = newPriceProd;

        return result;

    }

}
