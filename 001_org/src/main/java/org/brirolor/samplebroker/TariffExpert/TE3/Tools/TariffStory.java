/*
 * Holds one mutable record of a tariff's activity: time slot, spec id, customer count, charge, kWh
 * and a generic type label. Values are set all at once, by the constructor or by setAll, and read
 * back through one getter per field; printAll writes them on one line to standard output.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools;

public class TariffStory {
    // basic variables 
    private int atimeSlotID;
    private long aspecID;
    private int acustomerCount;
    private double acharge;
    private double akwh;
    private String agenericType;

    // constructor, una historia tiene: (t,id,c,h,k,type)
    public TariffStory(int timeSlotID, long specID, int customerCount, double charge, double kwh, String genericType) {
        this.atimeSlotID = timeSlotID;
        this.aspecID = specID;
        this.acustomerCount = customerCount;
        this.acharge = charge;
        this.akwh = kwh;
        this.agenericType = genericType;
    }

    // setter TariffStory
    public void setAll(int atimeSlotID, long aspecID, int acustomerCount, double acharge, double akwh, String agenericType) {
        this.atimeSlotID = atimeSlotID;
        this.aspecID = aspecID;
        this.acustomerCount = acustomerCount;
        this.acharge = acharge;
        this.akwh = akwh;
        this.agenericType = agenericType;
    }
    
    // DEBUG METHODS
    // imprime TODO
    public void printAll() {
        // Fields print space-separated in constructor order, so a line reads slot, spec id,
        // customers, charge, kWh, type.
        System.out.println("   <tariffStory>:  "+ 
                String.valueOf(this.atimeSlotID) + " " + 
                String.valueOf(this.aspecID) + " " + 
                String.valueOf(this.acustomerCount) + " " + 
                String.valueOf(this.acharge) + " " + 
                String.valueOf(this.akwh) + " " + 
                String.valueOf(this.agenericType));
    }

    // getter atimeSlotID
    public int gettimeSlotID() { return this.atimeSlotID; }

    // getter aspecID
    public long getspecID() { return this.aspecID; }

    // getter acustomerCount
    public int getcustomerCount() { return this.acustomerCount; }

    // getter acharge
    public double getCharge() { return this.acharge; }

    // getter akwh
    public double getKwh() { return this.akwh; }

    // getter agenericType
    public String getgenericType() { return this.agenericType; }



}
