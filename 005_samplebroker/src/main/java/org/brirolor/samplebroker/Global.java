/*
 * Holds the search bounds of a tariff parameter vector for each power type: signUpPayment,
 * earlyWithdrawPayment, periodicPayment and rate1, plus rate2 and rate3 when Dim is 5 or 6. Fixed
 * outer limits come from init, while a movable lower bound, minPos, starts inside them and is
 * shifted by setParticleLimits according to a FEW or MANY label. setMyTariff must record a tariff
 * for a power type before a FEW update for it, because that branch copies the recorded values.
 * getMinPos and getMaxPos flatten the movable lower bound and the fixed upper limit into arrays of
 * length Dim. All state is static, so every instance shares it.
 */
package org.brirolor.samplebroker;

import java.util.Arrays;
import java.util.HashMap;

import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;

public class Global {
 
  /**
   * Length of the parameter vector: 4 covers the three payments and rate1, 5 adds rate2 and 6 adds
   * rate3. Values above 6 leave only the first four slots of the getter arrays filled.
   */
  private static int Dim = 4;

  /**
   * Latest own tariff per power type, replaced by each setMyTariff call and read only by the FEW
   * branch of setParticleLimits.
   */
  private static HashMap<PowerType, TariffSpecification> myLastTariff = new HashMap<PowerType,TariffSpecification>();
  
  /**
   * minPos is the current lower bound moved by setParticleLimits; minPosLim and maxPosLim are
   * fixed limits set once in init, and getMaxPos hands out maxPosLim values directly.
   */
  private static HashMap<PowerType,HashMap<String,Double>> minPos = new HashMap<PowerType,HashMap<String,Double>>();
  private static HashMap<PowerType,HashMap<String,Double>> minPosLim = new HashMap<PowerType,HashMap<String,Double>>(); 
  private static HashMap<PowerType,HashMap<String,Double>> maxPosLim = new HashMap<PowerType,HashMap<String,Double>>();
  
  private static Global global = null;
  
  /**
   * Because the maps are static, every construction re-runs init and resets minPos to its starting
   * values for all instances.
   */
  protected Global() {
    init();
  }
   
  /**
   * Creates the instance on the first call and returns that same instance on every later call.
   */
  public static Global getGlobalInstance() {
     if(global == null) {
       global = new Global();
     }
     
     return global;
  }

  private void init() {
    minPos.put(PowerType.CONSUMPTION, new HashMap<String, Double>());
    minPos.put(PowerType.INTERRUPTIBLE_CONSUMPTION, new HashMap<String, Double>());
    minPos.put(PowerType.PRODUCTION, new HashMap<String, Double>());
    
    minPosLim.put(PowerType.CONSUMPTION, new HashMap<String, Double>());
    minPosLim.put(PowerType.INTERRUPTIBLE_CONSUMPTION, new HashMap<String, Double>());
    minPosLim.put(PowerType.PRODUCTION, new HashMap<String, Double>());
    
    maxPosLim.put(PowerType.CONSUMPTION, new HashMap<String, Double>());
    maxPosLim.put(PowerType.INTERRUPTIBLE_CONSUMPTION, new HashMap<String, Double>());
    maxPosLim.put(PowerType.PRODUCTION, new HashMap<String, Double>());

    // Consumption limits are all negative, with each minPosLim below its maxPosLim; signUpPayment,
    // for instance, ranges from -20 to -5.
    minPosLim.get(PowerType.CONSUMPTION).put("signUpPayment", -20.0);
    minPosLim.get(PowerType.CONSUMPTION).put("earlyWithdrawPayment", -20.0);
    minPosLim.get(PowerType.CONSUMPTION).put("periodicPayment", -0.2);
    minPosLim.get(PowerType.CONSUMPTION).put("rate1", -0.5);
    
    if (Dim == 5) {
      minPosLim.get(PowerType.CONSUMPTION).put("rate2", -0.5); 
    } else if (Dim == 6) {
      minPosLim.get(PowerType.CONSUMPTION).put("rate2", -0.5);
      minPosLim.get(PowerType.CONSUMPTION).put("rate3", -0.5);
    }
    
    maxPosLim.get(PowerType.CONSUMPTION).put("signUpPayment", -5.0);
    maxPosLim.get(PowerType.CONSUMPTION).put("earlyWithdrawPayment", -5.0);
    maxPosLim.get(PowerType.CONSUMPTION).put("periodicPayment", -0.003);

    maxPosLim.get(PowerType.CONSUMPTION).put("rate1", -0.06);
    
    if (Dim == 5) {
      maxPosLim.get(PowerType.CONSUMPTION).put("rate2", -0.01);      
    } else if (Dim == 6) {
      maxPosLim.get(PowerType.CONSUMPTION).put("rate2", -0.01);      
      maxPosLim.get(PowerType.CONSUMPTION).put("rate3", -0.01);      
    }
    
    minPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("signUpPayment", -20.0);
    minPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("earlyWithdrawPayment", -20.0);
    minPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("periodicPayment", -0.2);
    minPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("rate1", -0.5);
    
    if (Dim == 5) {
      minPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("rate2", -0.5);
    } else if (Dim == 6) {
      minPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("rate2", -0.5);
      minPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("rate3", -0.5);
    }
    
    maxPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("signUpPayment", -5.0);
    maxPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("earlyWithdrawPayment", -5.0);
    maxPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("periodicPayment", -0.003);

    maxPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("rate1", -0.06);      

    if (Dim == 5) {
      maxPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("rate2", -0.01);
    } else if (Dim == 6) {
      maxPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("rate2", -0.01);
      maxPosLim.get(PowerType.INTERRUPTIBLE_CONSUMPTION).put("rate3", -0.01);
    }    
    
    // Production rate limits are positive, 0.016 to 0.04 for rate1, and the MANY branch of
    // setParticleLimits shrinks these rates rather than growing them.
    minPosLim.get(PowerType.PRODUCTION).put("signUpPayment", -5.0);
    minPosLim.get(PowerType.PRODUCTION).put("earlyWithdrawPayment", -5.0);
    minPosLim.get(PowerType.PRODUCTION).put("periodicPayment", -0.1);
    minPosLim.get(PowerType.PRODUCTION).put("rate1", 0.016);
    
    if (Dim == 5) {
      minPosLim.get(PowerType.PRODUCTION).put("rate2", 0.05); 
    } else if (Dim == 6) {
      minPosLim.get(PowerType.PRODUCTION).put("rate2", 0.05); 
      minPosLim.get(PowerType.PRODUCTION).put("rate3", 0.05); 
    }
    
    maxPosLim.get(PowerType.PRODUCTION).put("signUpPayment", 0.0);
    maxPosLim.get(PowerType.PRODUCTION).put("earlyWithdrawPayment", 0.0);
    
    maxPosLim.get(PowerType.PRODUCTION).put("periodicPayment", -0.003);

    maxPosLim.get(PowerType.PRODUCTION).put("rate1", .04);  

    if (Dim == 5) {
      maxPosLim.get(PowerType.PRODUCTION).put("rate2", .1);
    } else if (Dim == 6) {
      maxPosLim.get(PowerType.PRODUCTION).put("rate2", .1);
      maxPosLim.get(PowerType.PRODUCTION).put("rate3", .1);
    }    

    // start the search at half of each lower limit, never below the limit itself
    for (PowerType pt: minPosLim.keySet()) {
      for (String param: minPosLim.get(pt).keySet()) {
        // For a negative limit, half is the larger value, so -20 starts at -10; for a positive one
        // the limit itself wins, so production rate1 starts at 0.016.
        minPos.get(pt).put(param, Math.max(minPosLim.get(pt).get(param)/2, minPosLim.get(pt).get(param)));
      }
    }
    
    
  }
  
  /**
   * Keeps one entry per power type, so the newest call wins; a null sp throws NullPointerException
   * when its power type is read.
   */
  public void setMyTariff (TariffSpecification sp) {    
    myLastTariff.put(sp.getPowerType(), sp);
    System.out.println("my " + sp.getPowerType().toString() + " tariff: " + sp.toString() + " is updated");
  }
  
  /**
   * FEW replaces the lower bounds with the last recorded own tariff's values and needs at least
   * one rate in that tariff; it throws NullPointerException if no tariff was recorded for pt. Any
   * label other than FEW takes the MANY branch, which scales each bound by 10% and clamps it at
   * minPosLim.
   */
  public void setParticleLimits(String customers, PowerType pt) {
    // if I do not have enough customers, sets the minPos to the values
    // of my last tariff
    
    if (customers.equals("FEW")) {
      System.out.println("I don't have enough customers, I have to find a new " +
          pt.toString() + " tariff.");
      
      minPos.get(pt).put("signUpPayment", myLastTariff.get(pt).getSignupPayment());
      System.out.println("new signUpPayment Limit: " + minPos.get(pt).get("signUpPayment"));

      minPos.get(pt).put("earlyWithdrawPayment", myLastTariff.get(pt).getEarlyWithdrawPayment());
      System.out.println("new earlyWithdrawPayment Limit: " + minPos.get(pt).get("earlyWithdrawPayment"));

      minPos.get(pt).put("periodicPayment", myLastTariff.get(pt).getPeriodicPayment());
      System.out.println("new periodicPayment Limit: " + minPos.get(pt).get("periodicPayment"));

      // production rate limit is raised by 10%
      if (pt.isProduction()) {
        // Example: a last production rate of 0.03 becomes a lower bound of 0.033.
        minPos.get(pt).put("rate1", myLastTariff.get(pt).getRates().get(0).getValue()*1.1);
        System.out.println("new rate1 limit: " + minPos.get(pt).get("rate1"));        
      } else {
        minPos.get(pt).put("rate1", myLastTariff.get(pt).getRates().get(0).getValue());
        System.out.println("new rate1 limit: " + minPos.get(pt).get("rate1"));
      }
      
      if (Dim == 5) {
        minPos.get(pt).put("rate2", myLastTariff.get(pt).getRates().get(1).getValue());
        System.out.println("new rate2 limit: " + minPos.get(pt).get("rate2"));        
      } else if (Dim == 6) {
        minPos.get(pt).put("rate2", myLastTariff.get(pt).getRates().get(1).getValue());
        System.out.println("new rate2 limit: " + minPos.get(pt).get("rate2")); 
        minPos.get(pt).put("rate3", myLastTariff.get(pt).getRates().get(2).getValue());
        System.out.println("new rate3 limit: " + minPos.get(pt).get("rate3"));         
      }
      
      // Update the particles position limits
      for (String param: minPos.get(pt).keySet()) {
        // A bound that reaches its max limit would leave no search range, so it is pulled back by a
        // quarter of the full limit range from the max limit. Example: consumption rate1 at -0.06,
        // with range 0.44, becomes -0.17. Any bound at or above the max limit triggers this.
        if (minPos.get(pt).get(param) >= maxPosLim.get(pt).get(param)) {
          double range = maxPosLim.get(pt).get(param) - 
                         minPosLim.get(pt).get(param);  
          double temp  = maxPosLim.get(pt).get(param);
          minPos.get(pt).put(param, (temp - (range/4)));
        }
      }
           
    } else {
      System.out.println("I have enough customers and I want more money");
      // Example: consumption signUpPayment -10 becomes -11, while -19 would become -20.9 and be
      // clamped to -20. Production rate1 0.016 shrinks to 0.0144 and is clamped back to 0.016. A
      // bound of 0 stays 0.
      for (String param: minPos.get(pt).keySet()) {
        double temp;
        if (pt.isProduction() && (param == "rate1" || param == "rate2" || param == "rate3")) {
            temp = minPos.get(pt).get(param) - 0.1*minPos.get(pt).get(param);                
        } else {
            temp = minPos.get(pt).get(param) + 0.1*minPos.get(pt).get(param);
        }
        System.out.println("parameter: " + param + "\n new value: " + temp);
        if (temp < minPosLim.get(pt).get(param)) {
          temp = minPosLim.get(pt).get(param);
        } 
        minPos.get(pt).put(param, temp);
      }
    }
  }
  
  /**
   * Returns the movable lower bounds in the order signUpPayment, earlyWithdrawPayment,
   * periodicPayment, rate1, then rate2 and rate3 when Dim allows. The array is new on each call,
   * so callers can change it without touching the stored bounds.
   */
  public double[] getMinPos(PowerType pt) {
    double result[] = new double[Dim];
    
    result[0] = minPos.get(pt).get("signUpPayment");    
    result[1] = minPos.get(pt).get("earlyWithdrawPayment");
    result[2] = minPos.get(pt).get("periodicPayment");
    result[3] = minPos.get(pt).get("rate1");
    
    if (Dim == 5) {
      result[4] = minPos.get(pt).get("rate2");
    } else if (Dim == 6) {
      result[4] = minPos.get(pt).get("rate2");
      result[5] = minPos.get(pt).get("rate3");      
    }
    
    System.out.println("min result: " +Arrays.toString(result));
    
    return result;    
  }
  
  /**
   * Uses the same order as getMinPos but reads the fixed maxPosLim, so the upper bound never
   * moves. Example for consumption with Dim 4: -5, -5, -0.003, -0.06.
   */
  public double[] getMaxPos(PowerType pt) { 
    double result[] = new double[Dim];
    
    result[0] = maxPosLim.get(pt).get("signUpPayment");    
    result[1] = maxPosLim.get(pt).get("earlyWithdrawPayment");
    result[2] = maxPosLim.get(pt).get("periodicPayment");
    result[3] = maxPosLim.get(pt).get("rate1");
    
    if (Dim == 5) {
      result[4] = maxPosLim.get(pt).get("rate2");
    } else if (Dim == 6) {
      result[4] = maxPosLim.get(pt).get("rate2");
      result[5] = maxPosLim.get(pt).get("rate3");
    }
    
    System.out.println("max result: " +Arrays.toString(result));
    
    return result;
  }  
  
}
