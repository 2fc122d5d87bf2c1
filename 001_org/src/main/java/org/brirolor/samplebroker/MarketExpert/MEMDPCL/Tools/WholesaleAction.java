/*
 * An action that carries an integer code and a price; equality still uses only the name and class
 * inherited from Action.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools;

public class WholesaleAction extends Action{

    private int actionInt;
    // Price for the selling or buying
    private double price;

    public WholesaleAction(String name, int action, double p) {
	strName = name;
	actionInt = action;
	price = p;
    }
    
    public int getActionInt() {
	return actionInt;
    }

    public double getPrice() {
	return price;
    }
}
