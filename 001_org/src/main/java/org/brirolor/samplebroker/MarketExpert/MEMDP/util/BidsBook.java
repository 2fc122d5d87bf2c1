package org.brirolor.samplebroker.MarketExpert.MEMDP.util;

import java.util.ArrayList;

/**
 * A numbered book of bids, each of which can be marked as cleared
 */

public class BidsBook {
    private ArrayList<Bid> book;
    private int id;

    /**
     * Bids keep the order of the given array and all start uncleared; a null element throws on
     * unboxing to int.
     */
    public BidsBook(int id, Integer[] bids){
        book = new ArrayList<>();
        for(int b : bids){
            book.add(new Bid(b));
        }
        this.id = id;
    }

    public void setClearedBid(int index){
        book.get(index).setCleared();
    }

    @Override
    public String toString(){
        return id+" "+ book.toString();
    }

    /**
     * Returns the live list, so changes made through it change this book.
     */
    public ArrayList<Bid> getBids(){
        return book;
    }

}
