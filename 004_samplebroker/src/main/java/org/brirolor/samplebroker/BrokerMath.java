/*
 * Static helpers for reshaping hourly profiles, totalling and pivoting nested customer-count maps,
 * and keeping lists ordered, plus a price and volume pair whose natural order is by price. No
 * method keeps state between calls, so they can be used in any order.
 */
package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.TariffSpecification;

/**
 * Handles transforms on lists and maps
 */
public class BrokerMath
{
	/**
	 * Container used to weight trade
	 */
	public static class PriceVolume implements Comparable<PriceVolume>
	{
        double price;
        double mwh;
        public PriceVolume (double price, double mwh)
        {
          this.price = price;
          this.mwh = mwh;
        }
        
        public double getPrice(){
        	return price;
        }
        
        public double getMwh(){
        	return mwh;
        }
        
        /**
         * Converts a price per MWh to a price per kWh, so 45.0 becomes 0.045.
         */
        public double getPricePerKwh(){
        	return price/1000;
        }
        
        public double getKwh(){
        	return mwh*1000;
        }
        
        @Override
        public int compareTo (PriceVolume o){
          // Orders by price alone, so two entries with equal price and different mwh compare as 0,
          // and an ascending sort puts the cheapest first.
          if (price < o.price) return -1;
          if (price > o.price) return 1;
          return 0;
        }
	}
	
	/**
	 * Rotates a weekly profile so that it starts at the hour after offset
	 */
    public static ArrayRealVector shiftWeekProfile (RealVector original, int offset)
    {
      // 168 hours in a week
      int shift = (offset + 1) % 168;
      // Element 0 of the result is hour shift of the original. Offset 29 gives shift 30, and
      // offset 167 wraps to shift 0. An offset below -1 makes shift negative, and getSubVector
      // then throws.
      ArrayRealVector result =
        new ArrayRealVector(original.getDimension());
      RealVector a = original.getSubVector(shift, original.getDimension() - shift);
      RealVector b = original.getSubVector(0, shift);
      // The tail from shift onward goes first and the head follows it, so with shift 30 the result
      // reads original[30..167] and then original[0..29].
      result.setSubVector(0, a);
      result.setSubVector(a.getDimension(), b);
      // When shift is not a whole number of days, the hours after shift are appended again so the
      // result ends on a day boundary. Shift 30 gives remainder 6 and fill 18, so original[30..47]
      // is appended and the length grows from 168 to 186.
      int remainder = shift % 24;
      if (remainder != 0) {
        int fill = 24 - remainder;
        result.append(original.getSubVector(shift, fill));
      }
      return result;
    }
	
	/**
	 * Sums the customer counts over all tariffs
	 */
    public static int sumQuantities(HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> quantities)
    {
    	int sumVal = 0;
    	
    	// An empty outer or inner map adds 0, and a null count fails on unboxing.
    	for(HashMap<CustomerInfo, Integer> item : quantities.values()){
  		
    		for(Integer i : item.values())
    			sumVal+=i;
    	}
    	
    	return sumVal;
    }
    
    //Swaps the two key levels of a nested map
	public static <K1, K2, V> HashMap<K2, HashMap<K1, V>> invertNestedMap(
	        HashMap<K1, HashMap<K2, V>> a)
	    {
	        // For example, {t1:{c1:5, c2:3}} becomes {c1:{t1:5}, c2:{t1:3}}. An inner map is
	        // created the first time each inner key is seen. Each (key1, key2) pair occurs only
	        // once in the input, so no value is overwritten.
	        HashMap<K2, HashMap<K1, V>> result = new HashMap<K2, HashMap<K1, V>>();
	        for (Map.Entry<K1, HashMap<K2, V>> entry: a.entrySet()) {
	            K1 key1 = entry.getKey();
	            HashMap<K2, V> keyvals = entry.getValue();
	            for (Map.Entry<K2, V> e: keyvals.entrySet()) {
	                K2 key2 = e.getKey();
	                V value = e.getValue();
	                HashMap<K1, V> current = result.get(key2);
	                if (current == null) {
	                    current = new HashMap<K1, V>();
	                    result.put(key2, current);
	                }
	                current.put(key1, value);
	            }
	        }
	        return result;
	    }

	/**
	 * Adds an item to a sorted list at its position by natural ordering
	 */
    public static <T> void insertSorted (ArrayList<T> target, T item)
    {
      // The item is appended and then moved left by adjacent swaps while it is strictly smaller
      // than its left neighbour. The target must already be sorted, and an item equal to existing
      // ones ends up after them. Items that are not Comparable fail with ClassCastException.
      target.add(item);
      @SuppressWarnings("unchecked")
      Comparable<T> cmp = (Comparable<T>) item;
      for (int i = target.size() - 1;
           i > 0 && cmp.compareTo(target.get(i - 1)) < 0;
           i--) {
        Collections.swap(target, i, i - 1);
      }
    }

}
