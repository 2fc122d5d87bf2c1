/*
 * Keeps transactions in insertion order in a growable list, with an id set at construction.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP;

import java.util.ArrayList;

public class TransactionBook {

    private ArrayList<Transaction> transactionBook;
    private int id;

    public TransactionBook(int id) {
        this.id = id;
        transactionBook = new ArrayList<>();
    }

    public void add(Transaction t) {
        transactionBook.add(t);
    }
    
    public  Transaction get(int val){
        // An index outside 0 to size-1 throws IndexOutOfBoundsException.
        return transactionBook.get(val);
    }

    public ArrayList<Transaction> getTransactionBook() {
        // Returns the live list, so changes made by the caller change the book.
        return transactionBook;
    }

    public void reset() {
        transactionBook.clear();
    }
}
