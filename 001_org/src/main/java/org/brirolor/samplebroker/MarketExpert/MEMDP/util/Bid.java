/*
 * Holds one integer order value with a cleared flag that starts false and, through setCleared, can
 * only be turned on, never back off.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP.util;

/**
 * Represent a asks/bids order
 */
public class Bid {

    private int value;
    private boolean cleared;

    public Bid(int v){
        value = v;
        cleared = false;
    }
    public void setCleared(){
        cleared =true;
    }

    @Override
    public String toString(){
        return value +" "+cleared;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean getCleared() {
        return cleared;
    }
}
