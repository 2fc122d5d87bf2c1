/*
 * Groups tariff transactions by their tariff specification id and aggregates customer count,
 * energy or charge per specification, overall or per timeslot. Transactions enter through
 * addTransaction, and every query derives its figures from sumById or the same per-field choice of
 * op. getMMOpByPowerType combines these sums with a SpecList modify flag and TariffExpertTools to
 * pick the highest or lowest specification of each power type.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.brirolor.common.TariffTransaction;
import org.brirolor.common.enumerations.PowerType;

public class TariffBySpec {
  
  /**
   * Each key exists only once a transaction for that specification has been added, so listed ids
   * always have a non-null list.
   */
  private HashMap<Long,List<TariffTransaction>> transactionList;
  
  public TariffBySpec(){
    transactionList = new HashMap();
  }
  
  public void addTransaction(TariffTransaction ttx) {
    Long specId = ttx.getTariffSpec().getId();
    List<TariffTransaction> test = transactionList.get(specId);
    if (test == null) {
      transactionList.put(specId, new ArrayList());
    }
    transactionList.get(specId).add(ttx);
  }
  
  /**
   * The op "customers" sums customer counts, "kwh" sums energy, and any other op sums charges;
   * String.matches needs the whole op to match, and an unknown id yields -1.
   */
  public double sumById(Long specId, String op){
    double sum = 0;
    List<TariffTransaction> test = transactionList.get(specId);
    if (test == null) {
      return -1;
    }else{
      for (TariffTransaction ttx : test){
        if(op.matches("customers")){
          sum += ttx.getCustomerCount();
        }else{
          if(op.matches("kwh")){
            sum += ttx.getKWh();
          }else{
            sum += ttx.getCharge();
          }
        }
      }
    }
    return sum;
  }
  // Categoria
  public HashMap<PowerType, Long> getMMOpByPowerType(
          HashMap<PowerType, List<Long>> specsByType,
          String op, String param, boolean onlyModify, SpecList list){
    HashMap<PowerType, Long> result = new HashMap();
    // For each power type, sums its specifications, optionally only those whose log reports a
    // modify flag, and stores the key chosen by the max or min helper; any other param leaves the
    // type out of the result.
    for (PowerType p : specsByType.keySet()){
      HashMap<Long, Double> map = new HashMap();
      for (Long s : specsByType.get(p)){
        if(onlyModify){
          list.getLog(s);
          boolean flag = list.getLog(s).retModify();
          if(flag) map.put(s, sumById(s, op));
        }else{
          map.put(s, sumById(s, op));
        }
      }
      if("max".equals(param)) result.put(p, TariffExpertTools.getMaxKey(map));
      if("min".equals(param)) result.put(p, TariffExpertTools.getMinKey(map));
    }
    return result;
  }
    
  //Print Sum
  public void printSum(String op){
    Long specId;
    System.out.println("\nprintSum: "+op);
    if (transactionList.size() == 0){
      System.out.println("  No hay transacciones... ");
    } 
    // The print sits in the loop's update clause, so it runs after the body has assigned specId
    // for that pass.
    for (Iterator<Long> ids = transactionList.keySet().iterator(); ids.hasNext();
            System.out.println("  specId: "+specId+" ("+sumById(specId,op)+") ")) {
      specId = ids.next();
    }
  }  
  
  public double getSum(String op){
    Long specId;
    double sum = 0;
    if (transactionList.size() == 0){
      System.out.println("  No hay transacciones... ");
    } 
    // Adds sumById for every stored specification; with none it prints a notice and returns 0.
    for (Iterator<Long> ids = transactionList.keySet().iterator(); ids.hasNext();) {
      specId = ids.next();
      sum += sumById(specId,op);
    }
    return sum;
  }
  //Sum Map By ID
  public HashMap<Long, Double> getSumMapById(String op){
    // Maps each stored specification id to its sum; with no transactions it prints a notice and
    // returns an empty map.
    HashMap<Long, Double> map = new HashMap();
    Long specId;
    if (transactionList.size() == 0){
      System.out.println("  No hay transacciones... ");
    }else{
      for (Iterator<Long> ids = transactionList.keySet().iterator(); ids.hasNext();) {
        specId = ids.next();
        map.put(specId, sumById(specId,op));
      }
    }
    return map;
  }
  
  public ArrayList<Long> getLowerSpec(String op){
    // Returns a one-element list with the id of the smallest sum, keeping the first one met on
    // ties; an empty store yields a list holding null.
    HashMap<Long, Double> candidates = getSumMapById(op);
    ArrayList<Long> result = new ArrayList();
    Long lower = null;
    for(Long id: candidates.keySet()){
      if (lower == null) lower = id;
      if (candidates.get(id) < candidates.get(lower)) lower = id;
    }
    result.add(lower);
    return result;
  }
  public ArrayList getNegativeSpecs(String op){
    // Collects ids whose sum is below zero, for example a net negative charge.
    HashMap<Long, Double> candidates = getSumMapById(op);
    ArrayList<Long> result = new ArrayList();    
    for(Long id: candidates.keySet()){
      if (candidates.get(id) < 0) result.add(id);
    }
    return result;
  }
  
  public int getSize(){
    return transactionList.size();
  }
  
  public Set<Long> getSpecIds(){
    // Returns the map's live key view, so removing from it removes stored specifications.
    return transactionList.keySet();
  }
  
  public void clear(){
    this.transactionList.clear();
  }

  public Long getMMOpByPowerType(List<Long> get) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void remove(Long specId) {
    this.transactionList.remove(specId);
  }

  public Double[] timeArraySumById(Long specId, int fromTime, int endTime, String op) {
    List<TariffTransaction> test = transactionList.get(specId);
    // One slot per timeslot from fromTime to endTime inclusive: fromTime 100 and endTime 103 give
    // four slots, and a transaction posted in timeslot 102 adds to index 2; slots with no
    // transaction, or all slots for an unknown id, stay null.
    Double[] array = new Double[endTime-fromTime+1];
    int timeIndex, time;
    if (test != null) {
      for (TariffTransaction ttx : test){
        time = ttx.getPostedTimeslotIndex();
        if(time>=fromTime && time<=endTime){
          timeIndex = time-fromTime;
          if(array[timeIndex] == null) array[timeIndex] = (double) 0;
          if(op.matches("customers")){
            array[timeIndex] += ttx.getCustomerCount();
          }else{
            if(op.matches("kwh")){
              array[timeIndex] += ttx.getKWh();
            }else{
              array[timeIndex] += ttx.getCharge();
            }
          }
        }
      }
    }
    return array;
  }
  
}
