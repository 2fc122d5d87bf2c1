/*
 * Holds a mutable price and energy amount pair; both start at zero and can be set through the
 * constructor or the setters.
 */
package org.brirolor.samplebroker.Common;

public class OrderRecord {
	private double price = 0.0;
	private double mwh = 0.0;
	
	public OrderRecord(double price, double mWh){
		this.price = price;
		this.mwh = mWh;
	}
	public void setPrice(double price_){
		price = price_;
	}
	
	public void setMWH(double mWh_){
		mwh = mWh_;
	}
	
	public double getPrice(){
		return price;
	}
	
	public double getMWH(){
		return mwh;
	}
}
