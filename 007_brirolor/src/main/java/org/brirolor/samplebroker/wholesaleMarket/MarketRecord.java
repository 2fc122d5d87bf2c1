/*
 * Accumulates a running total of money and energy; increaseTotalPriceEnergy adds to both, and
 * getAvgCost gives money per unit of energy.
 */
package org.brirolor.samplebroker.wholesaleMarket;

public class MarketRecord {

    double totalPrice;
    double totalEnergy;
    
    public MarketRecord () {
        totalPrice = 0.0;
        totalEnergy= 0.0;
    }
    
    public MarketRecord(double price, double energy){
        totalPrice = price;
        totalEnergy = energy;
    }
    
    public void setTotalPrice (double price) {
        totalPrice = price;
    }
    
    public void setTotalEnergy (double energy){
        totalEnergy = energy;
    }
    
    public double getTotalPrice () {
        return totalPrice;
    }
    
    public double getTotalEnergy () {
        return totalEnergy;
    }
    
    /**
     * Plain double division, so zero energy yields infinity or NaN rather than an exception.
     */
    public double getAvgCost () {
        return totalPrice/totalEnergy;
    }
    
    public void increaseTotalPriceEnergy (double price, double energy) {
        totalPrice += price;
        totalEnergy += energy;
    }
}
