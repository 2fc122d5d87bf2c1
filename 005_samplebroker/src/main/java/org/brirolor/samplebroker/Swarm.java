package org.brirolor.samplebroker;

import java.util.HashMap;
import java.util.List;

import org.brirolor.common.Broker;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Rate;
import org.brirolor.common.Tariff;
import org.brirolor.common.TariffEvaluationHelper;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;

public class Swarm {
	
	//Swarm of Partciles
	
	//starting broker's tariffs
	private static HashMap<PowerType, Tariff> defaultTariffs = new HashMap<PowerType, Tariff>();
	//constant for utility computation
	public static final double EPSILON = 2.7;
	//Percentage
	public static final int PERCENTAGE = 100;
	
	private double lambdaMax = 50;
	private double rationality = 0.9;
	private double maxLinearUtility = 7;
	/**
	 * With these values LAMBDA is 50^0.9 - 1, about 32.8. It scales every utility before
	 * exponentiation, so small utility differences give large weight differences.
	 */
	private double LAMBDA = Math.pow(lambdaMax,rationality) - 1;
	
	//number of particles in the swarm
	int numberParticles = 10;
        
        //number of iterations performed
    int numberIterations = 1000;
	
	//collection of particles in the swarm
	Particle[] particles;
	
	//best known position in the search space
	double[] bestGlobalPosition;
	
	//fitness of the best known position
	double bestGlobalFitness = Double.MAX_VALUE; //minimization problem
	
	//the lowest and highest value possible for velocity
	double[] minV;
	double[] maxV;
	
	//the mins and maxes for position in the search space
	double[] maxPos;
	double[] minPos;
	
	//particle swarm parameters
	double w = 1;
	double c1 = 1.49445;
	double c2 = 1.49445;
	double k = 0.3;
        
    //Brokers for each swarm must be provided
    Broker broker;
	//Power Types for each swarm must be provided
	PowerType pt;
        
	//load profile of each customer, used to estimate
	//tariff costs and utilities for each customer
	HashMap<CustomerInfo,double[]> usage = new HashMap<CustomerInfo,double[]>();
        

	//estimates the variable cost of a tariff for a load profile
	TariffEvaluationHelper tariffEvaluationHelper = new TariffEvaluationHelper();
			
	//computed coefficients for utility calculation
	HashMap<CustomerInfo,Double> compCoeff = new HashMap<CustomerInfo,Double>();
	boolean firstTariff;
	private Global global = Global.getGlobalInstance();
	int Dim = 4;

        
	public Swarm(HashMap<CustomerInfo,double[]> usage, Broker broker, PowerType pt, List<Tariff> competingTariffs, List<Tariff> myTariffs){
        
        //initialization of various parameters
        this.usage = usage;
        this.broker = broker;
        this.pt = pt;
        
        firstTariff = true;
        compCoeff.clear();
        
        if (competingTariffs != null) {
        	System.out.println("Competing Tariffs size: " + competingTariffs.size());
        	for(CustomerInfo cust : usage.keySet()) {
        		double temp = 0;

        		// Interruptible and production customers count every competing tariff whatever its
        		// power type. Plain consumption customers count only consumption tariffs.
        		for (int i = 0; i < competingTariffs.size(); i++) {
        			// For a same power type and interruptible consumption
        			if (cust.getPowerType().isInterruptible() 
        					|| cust.getPowerType().isProduction()
        					|| ( 
        					cust.getPowerType().equals(PowerType.CONSUMPTION)
        					&& competingTariffs.get(i).getPowerType().equals(
        							PowerType.CONSUMPTION) ))
        			{
        				//Compute Utility for the tariff
    	    			double ut = utilitycostEstimation(competingTariffs.get(i), cust.getPopulation(), usage.get(cust));
    	    			// Adds the natural exponential of each competing tariff's weighted
    	    			// utility. The total forms the competing part of the acceptance-rate
    	    			// denominator.
    	    			temp = temp + Math.exp(LAMBDA*ut);
        			}
        		}
        		// This is for multiple tariffs in the market
        		double val = 0;
        		if (compCoeff.containsKey(cust)) {
        			val = compCoeff.get(cust) + temp;
        		}
        		compCoeff.put(cust, (temp + val));
        	}
        } else {
        	System.out.println("\n Competing Tariffs' Map is Empty");
        }

    	if (myTariffs != null) {
        	System.out.println("My Tariffs size: " + myTariffs.size());
        	// Any non-null list, even an empty one, switches later fitness evaluations from the
        	// regression model to the utility-based rate.
        	firstTariff = false;
        } else {
        	System.out.println("\n My Tariffs' Map is Empty");
        	firstTariff = true;
        }
        
        //initialize boundaries in the search space
        maxPos = new double[Dim];
        // The freshly allocated array is replaced by the one from Global. It must hold at least
        // Dim entries, as must the minimum positions.
        maxPos = global.getMaxPos(pt);
        
        minPos = new double[Dim];
        minPos = global.getMinPos(pt);
                
        //initialize collection of particles
        particles = new Particle[numberParticles];
        
        //initialize global fitness and location
        bestGlobalPosition = new double[Dim];
        
        //initialize initial ranges for velocity
        maxV = new double[Dim];
        minV = new double[Dim]; 
        
        for(int i = 0; i < Dim; i++){
                   // The velocity limit is 0.15 of the range, e.g. range 10 gives maxV 1.5 and
                   // minV -1.5.
                   maxV[i] = k * (maxPos[i] - minPos[i])/2;
                   minV[i] = -maxV[i];
        }
        
        //initialize particles in the swarm
        for(int i = 0; i < particles.length; i++){
        	
        	//generate a random position
        	double[] randomPosition = new double[Dim];
        
        	
        	for(int j = 0; j < randomPosition.length; j++){
        		double lo = minPos[j];
        		double hi = maxPos[j];
        		randomPosition[j] = Math.random() * (hi - lo) + lo;
        	}
        
            
        	//evaluate current fitness
        	double fitness = getObjectiveFunction(randomPosition);
            
        	//Choose random velocity vector
        	double[] randomVelocity = new double[Dim];
        	
        	for(int j = 0; j < randomVelocity.length; j++){
        		double lo = -1.0 * Math.abs(maxPos[j] - minPos[j]);
        		double hi = Math.abs(maxPos[j] - minPos[j]);
        		randomVelocity[j] = Math.random() * (hi - lo) + lo;
        	}

        	// The starting position and fitness also serve as the particle's personal best.
        	particles[i] = new Particle(randomPosition, fitness, randomVelocity, randomPosition, fitness);
            
        	//does the swarm need to be updated
        	if(particles[i].fitness < bestGlobalFitness){
        		bestGlobalFitness = particles[i].fitness;
        		// Holds the same array as the particle's position, not a copy.
        		bestGlobalPosition = particles[i].position;
                                
        	}
		}                        
	}


			

	// Objective function: builds a tariff from the position and
	// sums, over all customers, the estimated money times the
	// acceptance rate of the tariff
	public double getObjectiveFunction(double[] x){
		TariffSpecification spec = posToSpec(x, pt);
		Tariff tariff = new Tariff(spec);
		tariff.init();
		
		double fitness = 0;
		
		for (CustomerInfo customer: usage.keySet()){
			double money = tariffCostEstimation(tariff, customer.getPopulation(), usage.get(customer));
			double accRate = 0;
			// For the first tariff the acceptance rate comes from the regression model
			if (firstTariff) {
				accRate = getInitAccRate(customer, x);
				// Scaled to a percentage so both branches give rates from 0 to 100.
				accRate = 100 * accRate;
			} else {
				//Compute Utility for the tariff
				double utility_cost = utilitycostEstimation(tariff, customer.getPopulation(), usage.get(customer));
				
				double nom = PERCENTAGE * Math.exp(LAMBDA*utility_cost);
				// Needs a compCoeff entry for this customer. Entries exist only when competing
				// tariffs were passed in. Otherwise unboxing null throws a NullPointerException.
				double denom = compCoeff.get(customer) + Math.exp(LAMBDA*utility_cost);
				
				// The rate is truncated to a whole percent, e.g. 37.9 becomes 37.
				accRate = (int) (nom/denom);
			}
			
			//Dot Product of Money*Subscription
			fitness = fitness + money*accRate;
		}
		return fitness;
		
	}
	
	double tariffCostEstimation (Tariff tariff, int population, double[] load) {
		
		double cost = 0;
		
		double costVariable = 0;
		double costFixed = 0;
		
		costVariable = estimateVariableTariffPayment(tariff, load);
		costFixed = estimateFixedTariffPayments(tariff) * population;
		
		cost = costVariable + costFixed;
		
		// The cost is negated, and signup and withdrawal payments count once per member of the
		// population.
		return -cost;
	}
	
	double utilitycostEstimation (Tariff tariff, int population, double[] load) {
		
		// No one goes from default to default
		if (tariff.getTariffSpec().equals(defaultTariffs.get(tariff.getPowerType()).getTariffSpec())) {
			return 0;
		}
		
		double cost = 0;
		
		double costVariable = 0;
		double defaultCostVariable = 0;
		double costFixed = 0;
		double defaultCostFixed = 0;
		
		double ndiff = 0;
		
		costVariable = estimateVariableTariffPayment(tariff, load);
		defaultCostVariable = estimateVariableTariffPayment(defaultTariffs.get(tariff.getPowerType()), load);
		costFixed = estimateFixedTariffPayments(tariff) * population;
		defaultCostFixed = estimateFixedTariffPayments(defaultTariffs.get(tariff.getPowerType())) * population;
		
		// Both the variable and the fixed part of the default tariff enter defaultCost.
		double defaultCost = defaultCostVariable + defaultCostFixed;	
		cost = costVariable + costFixed;
		
		// relative difference to the default tariff, sign flipped for production
		ndiff = (defaultCost - cost)/defaultCost;
		if (tariff.getPowerType().isProduction())
			ndiff = -ndiff;
		
		return ndiff;
	}
	
	double estimateFixedTariffPayments (Tariff tariff) {
		
		// We assume that there is just one periodic payment, signup, early withdrawal payment
		double minDuration = tariff.getMinDuration();
		// Converts the minimum duration from milliseconds to days.
		minDuration = minDuration/(1000 * 60 * 60 * 24);
		// The early-withdrawal payment is weighted by days/3.5, e.g. a 6-day minimum gives about
		// 1.71. Periodic payments are not counted.
		double ff = minDuration/3.5;
		
		double fixedCost = - tariff.getSignupPayment() - ff * tariff.getEarlyWithdrawPayment();
		
		return fixedCost;
	}
	
	public static void setDefaultTariff(TariffSpecification tariffspec){
		Tariff tariff = new Tariff(tariffspec);
		tariff.init();
		defaultTariffs.put(tariffspec.getPowerType(), tariff);
		
		// The default tariff is shared across all swarms. The consumption default also covers
		// interruptible consumption, and the production default covers wind and solar.
		if (tariffspec.getPowerType() == PowerType.CONSUMPTION){
			defaultTariffs.put(PowerType.INTERRUPTIBLE_CONSUMPTION, tariff);
		} else if (tariffspec.getPowerType() == PowerType.PRODUCTION){
			defaultTariffs.put(PowerType.WIND_PRODUCTION, tariff);
			defaultTariffs.put(PowerType.SOLAR_PRODUCTION, tariff);
		}

		System.out.println("Default Tariffs:" + defaultTariffs.toString());
	}
	
	double estimateVariableTariffPayment(Tariff tariff, double[] load) {
		return tariffEvaluationHelper.estimateCost(tariff, load);
	}
	
	private TariffSpecification posToSpec(double[] x, PowerType pt) {
		TariffSpecification spec = new TariffSpecification(broker, pt); 
		// Six days in milliseconds, 518,400,000.
		spec.withMinDuration(1000L * 60 * 60 * 24 * 6);
		spec.withSignupPayment(x[0]).withEarlyWithdrawPayment(x[1]).withPeriodicPayment(x[2]);
		
		// five dimensions: day rate and night rate; four dimensions: one flat rate
		if (Dim == 5) {
			// Day rate x[3] runs from 8 to 22, and night rate x[4] covers 0 to 8 and 22 to 23.
			Rate rate1 = new Rate().withValue(x[3]).withDailyBegin(8).withDailyEnd(22);
			spec.addRate(rate1);
			Rate rate2 = new Rate().withValue(x[4]).withDailyBegin(0).withDailyEnd(8);
			spec.addRate(rate2);
			Rate rate3 = new Rate().withValue(x[4]).withDailyBegin(22).withDailyEnd(23);
			spec.addRate(rate3);
		} else if (Dim == 4) {
			Rate rate1 = new Rate().withValue(x[3]);
			spec.addRate(rate1);
		}
		
		return spec;
	}

	private double getInitAccRate(CustomerInfo customer, double[] x) {
		// Regression Parameters
		double accRate = 0.0;
		
		// The customer type is matched by a substring of the customer name. Any Dim other than 4
		// or 5 reads x[5], so it needs at least six dimensions.
		if (customer.getName().contains("Village")) {
			if (Dim == 4) {
				accRate = 153.3601 - 0.0007*x[0] + 0.0304*x[1] + 0.0110*x[2] + 305.1791*x[3];
			} else if (Dim == 5) {
				accRate = 153.3601 - 0.0007*x[0] + 0.0304*x[1] + 0.0110*x[2] + 305.1791*x[3] + 305.1791*x[4];
			}else {
				accRate = 8.4787 + 0.0037*x[0] - 0.0027*x[1] - 0.0452*x[2] + 5.3338*x[3] + 5.6579*x[4] + 5.6618*x[5];
			}
			// A logistic function with base EPSILON maps the regression value into the range 0 to
			// 1.
			accRate =  1.0 / (1.0 + Math.pow(EPSILON, -accRate));
		}
		//Office
		else if (customer.getName().contains("Office")) {
			if (Dim == 4) {
				accRate = 152.6594 - 0.0166*x[0] + 0.0256*x[1] + 0.0828*x[2] + 303.6368*x[3];
			} else if (Dim == 5) {
				accRate = 7.5755 + 0.0456*x[0] + 0.0256*x[1] + 0.6641*x[2] + 10.2212*x[3] + 7.8859*x[4];
			}else {
				accRate = 2.5412 - 0.0080*x[0] - 0.0041*x[1] - 0.6155*x[2] + 3.4170*x[3] + 3.3881*x[4] + 3.7149*x[5];
			}
			accRate =  1.0 / (1.0 + Math.pow(EPSILON, -accRate));
		} else {
			// Customers that are neither villages nor offices are assumed to accept fully, which
			// becomes 100 after scaling.
			accRate = 1.0;
		}
		
		return 	accRate;
	
	}
        
}
