/*
 * Index names for the min, mean and max price columns.
 */
package org.brirolor.samplebroker.wholesaleMarket;

public class MarketPriceType {
    public static final int MIN = 0; 
    public static final int MEAN = 1;
    public static final int MAX = 2;
}
