/*
 * Records one cleared trade with an id, a price, an energy amount and the timeslot in which it
 * cleared. Sorting orders trades by that timeslot alone.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP;

public class Transaction implements Comparable<Transaction>{
    private double energy;
    private double price;
    private long id;
    private int timeslotCleared;

    /**
     * This constructor leaves timeslotCleared at 0 until setTimeslotCleared is called.
     */
    public Transaction(long id, double price, double energy){
        this.id = id;
        this.price = price;
        this.energy = energy;
    }
    
    public Transaction(long id, double price, double energy, int time){
        this.id = id;
        this.price = price;
        this.energy = energy;
        this.timeslotCleared=time;
    }

    public double getEnergy() {
        return energy;
    }


    public void setEnergy(double energy) {
        this.energy = energy;
    }


    public double getPrice() {
        return price;
    }


    public void setPrice(double price) {
        this.price = price;
    }


    public long getId() {
        return id;
    }
    
    
    @Override
    public String toString(){
        // The id is not part of the text. For slot 12, energy 5.0 and price 30.0, the output is
        // "12 5.0 30.0".
        return this.timeslotCleared + " "+this.energy+" "+this.price;
    }

    public int getTimeslotCleared() {
        return timeslotCleared;
    }

    public void setTimeslotCleared(int timeslotCleared) {
        this.timeslotCleared = timeslotCleared;
    }

    @Override
    public int compareTo(Transaction t) 
    {
        // Integer.compare avoids the overflow that subtracting slots could cause. Two trades in
        // the same slot compare as 0 even if their prices differ.
        return(Integer.compare(this.timeslotCleared, t.timeslotCleared));
    }


    
    
    
}
