/*
 * Decides, on each call of run, whether to ask for a new tariff for each power type the broker
 * already has tariffs for. evaluateCustomers turns the broker's customer count into a FEW or MANY
 * label. It does this by drawing a random number against a fuzzy few membership built from the
 * population and the broker count. A FEW label for consumption or interruptible consumption
 * triggers generateTariff at once, while MANY labels and all production labels advance static risk
 * counters that fire only on reaching 7. generateTariff moves the shared Global search bounds for
 * the power type, then asks the OptimalTariffManager for a specification, and run returns every
 * specification produced.
 */
package org.brirolor.samplebroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.brirolor.common.Tariff;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;
import org.springframework.stereotype.Service;

@Service
class FuzzyUpdateStrategyService {
  
  /**
   * Latest FEW or MANY labels for each customer class, overwritten at the start of every run call.
   */
  private String consumers;
  private String intconsumers;
  private String producers;
  
  private int totalBrokers;  
  /**
   * Broker and population counts copied in by run and read by evaluateCustomers and
   * evaluateMoneyPerCust, so they hold the values of the latest call.
   */
  private int MyConsumers;
  private int MyIntConsumers;
  private int MyProducers;
  
  private int TotalConsumers;
  private int TotalIntConsumers;
  private int TotalProducers;
  
  /**
   * Charge per own tariff specification, summed per power type by evaluateMoneyPerCust.
   */
  private Map<TariffSpecification, Double> chargePerTariff;

  private OptimalTariffManager optimalTariffManager;
  private HashMap<PowerType, List<Tariff>> compTariffs;
  private HashMap<PowerType, List<Tariff>> myTariffs;
  
  /**
   * Static, so these running totals and per-customer figures persist across run calls and are
   * shared by every instance; evaluateMoneyPerCust reads and replaces them on each call.
   */
  private static double prevMonPerCon = 0.0;
  private static double prevMonPerIntCon = 0.0;
  private static double prevMonPerProd = 0.0;
  
  private static double prevConMonSum = 0.0;
  private static double prevIntConMonSum = 0.0;
  private static double prevProdMonSum = 0.0;
  
  /**
   * Static counts of consecutive calls that did not produce a new tariff; each goes back to 0 when
   * its branch generates one.
   */
  private static int riskCountCon = 0;
  private static int riskCountIntCon = 0;
  private static int riskCountProdFew = 0;
  private static int riskCountProdMany = 0;
  
  private Random generator;
  /**
   * Shared singleton whose bounds generateTariff adjusts before each tariff request.
   */
  private Global global = Global.getGlobalInstance();
  
  
  /**
   * Only power types present as keys in myTariffs are considered, so a type with no own tariff
   * never gets a new specification here. The returned list is empty when no branch fires and holds
   * at most one specification per power type.
   */
  List<TariffSpecification> run(int brokCons, int brokIntCons, int brokProd, int consPopu, int consIntPopu, int prodPopu, double cash, int totBrok, HashMap<PowerType, List<Tariff>> compTariffs, HashMap<PowerType, List<Tariff>> myTariffs,  OptimalTariffManager optimalTariffManager, Map<TariffSpecification, Double> chargePerTar, double myConsRisk, double myProdRisk){
    MyConsumers   = brokCons;
    MyIntConsumers = brokIntCons;
    MyProducers = brokProd;
    
    TotalConsumers = consPopu;
    TotalIntConsumers = consIntPopu;
    TotalProducers = prodPopu;
    totalBrokers   = totBrok;
    chargePerTariff     = chargePerTar;
    
    this.optimalTariffManager = optimalTariffManager;
    this.compTariffs = compTariffs;
    this.myTariffs = myTariffs;
    
    List<TariffSpecification> tariffs = new ArrayList<TariffSpecification>();
    consumers = evaluateCustomers(MyConsumers, PowerType.CONSUMPTION);
    intconsumers = evaluateCustomers(MyIntConsumers, PowerType.INTERRUPTIBLE_CONSUMPTION);
    producers = evaluateCustomers(MyProducers, PowerType.PRODUCTION);    
    
    // FEW resets the counter and generates right away. On MANY the counter steps from 0 to 7 over
    // successive calls, and the eighth consecutive MANY call, seeing 7, generates and resets, so a
    // well-populated tariff is revised only every eighth call. Interruptible consumption below
    // follows the same rule with its own counter.
    if (myTariffs.containsKey(PowerType.CONSUMPTION)) {
      System.out.println("I have: " + consumers + " Consumers");    
      if (consumers.equals("FEW")) {
        riskCountCon = 0;
        TariffSpecification spec = generateTariff(consumers, PowerType.CONSUMPTION);
        tariffs.add(spec);        
      } else {
        System.out.println("Risk Counter - Consumption: " + riskCountCon);
        if (riskCountCon == 7) {
          TariffSpecification spec = generateTariff(consumers, PowerType.CONSUMPTION);
          tariffs.add(spec);        
          riskCountCon = 0;
        } else {
          riskCountCon += 1;
        }
      }
    }
    
    if (myTariffs.containsKey(PowerType.INTERRUPTIBLE_CONSUMPTION)) {
      System.out.println("I have: " + intconsumers + " Int Consumers");    
      if (intconsumers.equals("FEW")) {
        riskCountIntCon = 0;
        TariffSpecification spec = generateTariff(intconsumers, PowerType.INTERRUPTIBLE_CONSUMPTION);
        tariffs.add(spec);        
      } else {
        System.out.println("Risk Counter - Int Consumption: " + riskCountIntCon);
        if (riskCountIntCon == 7) {
          TariffSpecification spec = generateTariff(intconsumers, PowerType.INTERRUPTIBLE_CONSUMPTION);
          tariffs.add(spec);        
          riskCountIntCon = 0;
        } else {
          riskCountIntCon += 1;
        }
      }
    }
        
    // Production waits in both states, with a separate counter each for FEW and MANY. A FEW
    // trigger clears both counters, whereas a MANY trigger clears only the MANY counter, so FEW
    // calls counted earlier survive a MANY revision.
    if (myTariffs.containsKey(PowerType.PRODUCTION)) {
      System.out.println("I have: " + producers + " Producers");    
      if (producers.equals("FEW")) {
        System.out.println("Risk Counter - Production Few: " + riskCountProdFew);
        if (riskCountProdFew == 7) {
          riskCountProdFew = 0;
          riskCountProdMany = 0;
          TariffSpecification spec = generateTariff(producers, PowerType.PRODUCTION);
          tariffs.add(spec);        
        } else {
          riskCountProdFew += 1;
        }
      } else {
        System.out.println("Risk Counter - Production Many: " + riskCountProdMany);
        if (riskCountProdMany == 7) {
          TariffSpecification spec = generateTariff(producers, PowerType.PRODUCTION);
          tariffs.add(spec);        
          riskCountProdMany = 0;
        } else {
          riskCountProdMany += 1;
        }      
      }
    }
  
    return tariffs;
  }
  
  /**
   * The Global bounds for pt are moved first, FEW raising the lower bound to the last recorded own
   * tariff and MANY scaling it by 10%. Then the competitor and own tariff lists for pt are passed
   * to the manager. The FEW path throws NullPointerException inside Global unless setMyTariff has
   * recorded a tariff for pt.
   */
  private TariffSpecification generateTariff(String customers, PowerType pt) {
    global.setParticleLimits(customers, pt);
    TariffSpecification spec = optimalTariffManager.getTariff(pt, compTariffs.get(pt), myTariffs.get(pt));
    return spec;
  }
  
  /**
   * Compares the money gained per customer since the previous call with the figure from the call
   * before. Charges of all specifications of pt are summed, the stored sum is swapped for the new
   * one, and the difference is divided by the matching customer count, with 0 customers giving 0.
   * Example: a stored sum of 100, a new sum of 160 and 30 consumers give 2.0 per customer, so a
   * previous figure of 2.5 yields false. Equal figures count as enough.
   */
  private boolean evaluateMoneyPerCust(PowerType pt) {    
    double cost = 0;
    boolean enoughMoney = true;
    double temp = 0;
    double costPerCust = 0;    
       
    for(TariffSpecification sp: this.chargePerTariff.keySet()) {
      if (sp.getPowerType().equals(pt)) {
        cost += this.chargePerTariff.get(sp);
      }
    }
    
    if (pt.equals(PowerType.CONSUMPTION)) {
      temp = prevConMonSum;    
      prevConMonSum = cost;      
      cost = cost - temp;      
      if (MyConsumers != 0) {
        costPerCust = cost/MyConsumers;
      } else {
        costPerCust = 0.0;
      }
      
      System.out.println("\n prevMonPerCon: " + prevMonPerCon + "\n newMonPerCon:: " + costPerCust);
      
      if (costPerCust < prevMonPerCon) {        
        enoughMoney = false;       
      }
      prevMonPerCon = costPerCust;      
    } else if (pt.equals(PowerType.INTERRUPTIBLE_CONSUMPTION)) {
      temp = prevIntConMonSum;    
      prevIntConMonSum = cost;      
      cost = cost - temp;
      if (MyIntConsumers != 0) {
        costPerCust = cost/MyIntConsumers;
      } else {
        costPerCust = 0.0;
      }
      
      System.out.println("\n prevMonPerIntCon: " + prevMonPerIntCon + "\n newMonPerIntCon:: " + costPerCust);
      
      if (costPerCust < prevMonPerIntCon) {
        enoughMoney = false;
      }
      prevMonPerIntCon = costPerCust;      
    } else {
      temp = prevProdMonSum;    
      prevProdMonSum = cost;      
      cost = cost - temp;
      if (MyProducers != 0) {
        costPerCust = cost/MyProducers;
      } else {
        costPerCust = 0.0;
      }
      
      System.out.println("\n prevMonPerProd: " + prevMonPerProd + "\n newMonPerProd:: " + costPerCust);
      
      if (costPerCust < prevMonPerProd) {
        enoughMoney = false;
      }
      prevMonPerProd = costPerCust;      
    }
    
    return enoughMoney;
  }
    
  // Full trapezoidal membership function, currently unused
  class TrapezoidalFuzzyNumber {
    private double a1;
    private double a2;
    private double a3;
    private double a4;
    
    public TrapezoidalFuzzyNumber(double left, double leftcenter, double rightcenter, double right) {
      a1 = left;
      a2 = leftcenter;
      a3 = rightcenter;
      a4 = right;
    }
    
    /**
     * Piecewise linear: 0 below a1 and above a4, rising from 0 to 1 across a1 to a2, 1 from a2 to
     * a3, and falling back to 0 across a3 to a4. Example with 0, 10, 20, 30: x of 5 gives 0.5 and
     * x of 25 gives 0.5.
     */
    public double getValue(double x) {
      if (x < a1) {
        return 0;        
      }
      if ((x >= a1) && (x <= a2)) {                
        return ((x-a1)/(a2-a1));
      }
      if ((x >= a2) && (x <= a3)) {        
        return 1;
      }
      if ((x >= a3) && (x <= a4)) {        
        return ((a4-x)/(a4-a3));
      }
      if (x > a4) {        
        return 0;
      }
      return 0.0;
    }
  }

  // define the customer population according to broker's number
  String evaluateCustomers(int x, PowerType powertype) {   
    // The bounds derive from the share Total/totalBrokers in integer arithmetic, which truncates
    // (10 and 3 give 3) and throws ArithmeticException when totalBrokers is 0. Example: 100
    // consumers and 4 brokers give c 25 and e 75, so few is 1 up to 25 customers, 0.5 at 50 and 0
    // from 75 on; many mirrors it with c 75 and e 25.
    HalfTrapezoidalFuzzyNumber few;
    HalfTrapezoidalFuzzyNumber many;
    
    // HalfTrapezoidalFuzzyNumber with c, e, and whether it is right open
    if (powertype == PowerType.CONSUMPTION) {
       few  = new HalfTrapezoidalFuzzyNumber(TotalConsumers*1/totalBrokers, TotalConsumers - TotalConsumers*1/totalBrokers, false);
       many = new HalfTrapezoidalFuzzyNumber(TotalConsumers - TotalConsumers*1/totalBrokers, TotalConsumers*1/totalBrokers, true);
    }
    else if (powertype == PowerType.INTERRUPTIBLE_CONSUMPTION) {
       few  = new HalfTrapezoidalFuzzyNumber(TotalIntConsumers*1/totalBrokers, TotalIntConsumers - TotalIntConsumers*1/totalBrokers, false);
       many = new HalfTrapezoidalFuzzyNumber(TotalIntConsumers - TotalIntConsumers*1/totalBrokers, TotalIntConsumers*1/totalBrokers, true);
    } else {
      few  = new HalfTrapezoidalFuzzyNumber(TotalProducers*1/totalBrokers, TotalProducers - TotalProducers*1/totalBrokers, false);
      many = new HalfTrapezoidalFuzzyNumber(TotalProducers - TotalProducers*1/totalBrokers, TotalProducers*1/totalBrokers, true);
    }

    return decideCustomers(few.getValue(x), many.getValue(x));
  }
  
  /**
   * Returns FEW with probability equal to the few membership, since a uniform draw in [0, 1) at or
   * below few gives FEW. Membership 1 always gives FEW, and membership 0.3 gives FEW on about
   * three draws in ten.
   */
  String decideCustomers(double few, double many) {
    generator = new Random();
    double number = generator.nextDouble();
    
    if (number <= few) {
      return "FEW";
    } else {
      return "MANY";
    }       
  }
  
  // the f(x) function for customer population
  // two parameters of the half trapezoidal is c for center and e for edge
  class HalfTrapezoidalFuzzyNumber {
    private double c;
    private double e;
    private boolean isRightOpen;
    
    public HalfTrapezoidalFuzzyNumber(double center, double edge, boolean rightOpen) {
      c = center;
      e = edge;
      isRightOpen = rightOpen;
    }
    
    public double getValue(double x) {
      // right open: 0 below e, rising to 1 at c and above
      if (isRightOpen) {                        
        if (x < e) {
          return 0;
        }
        if ((x >= e) && (x <= c)) {
          // Example: e 25, c 75 and x 50 give (50-25)/(75-25) = 0.5.
          return ((x-e)/(c-e));
        }
        if (x >= c) {          
          return 1;
        }       
      } else { // left open: 1 up to c, falling to 0 at e and above
        if (x <= c) {
          return 1;
        }
        if ((x >= c) && (x <= e)) {
          // Any x at or below c has already returned 1, so whenever this line is reached x lies
          // above c and the divisor e-c is positive.
          return ((e-x)/(e-c));
        }
        if (x > e) {
          return 0;
        }
      }      
      return 0.0;
    }
  } 
  
  

}
