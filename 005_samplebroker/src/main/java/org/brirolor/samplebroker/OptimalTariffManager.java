/*
 * Searches for tariff terms with a particle swarm and turns the best vector found into a
 * TariffSpecification. getTariff picks the bootstrap customers that match the requested power type
 * and builds a new Swarm over them and the competing and own tariffs. It then runs
 * findOptimalPosition, converts the result with posToSpec, and records it in the Global instance
 * before returning it. The swarm field is shared state: findOptimalPosition reads whatever
 * getTariff last assigned, so it must run after that assignment.
 */
package org.brirolor.samplebroker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.brirolor.common.Broker;
import org.brirolor.common.CustomerInfo;
import org.brirolor.common.Rate;
import org.brirolor.common.Tariff;
import org.brirolor.common.TariffSpecification;
import org.brirolor.common.enumerations.PowerType;

public class OptimalTariffManager {

	private double r1, r2;
	private int Dim = 4;
	private Global global;

	private HashMap<CustomerInfo, double[]> bootstrap =  new HashMap<CustomerInfo, double[]>();
	private Broker broker;
	
	Swarm swarm;

	public OptimalTariffManager(HashMap<CustomerInfo, double[]> bootstrap, Broker broker) {
		global = Global.getGlobalInstance();
		this.bootstrap =  bootstrap;
		this.broker = broker;
	}

	/**
	 * Lower fitness counts as better, since personal and global bests are replaced only on a
	 * strictly smaller objective value. Bests change during an iteration, so particles later in
	 * the array already steer toward improvements found earlier in the same pass.
	 */
	private double[] findOptimalPosition(){

		//each iteration;
		for(int k=0; k< this.swarm.numberIterations; k++){
			//on particle(A single set of coefficient for tariff [sign,early,per,rate])
			for(int index= 0; index< this.swarm.particles.length; index++){
				double newVelocity[]= new double[this.swarm.particles[index].velocity.length];

				double f[] = new double[this.swarm.particles.length];

				for(int p=0;p<f.length;p++){
					// Each particle in the swarm gets its own random weight in [0, c1 + c2), drawn
					// again for every particle that is moved.
					f[p] = ((this.swarm.c1 + this.swarm.c2)*(Math.random()));
				}

				//each dimension
				for(int i=0; i<this.swarm.particles[index].velocity.length; i++){
					double temp = 0;
					for(int p=0; p< this.swarm.particles.length; p++){
						temp += f[p]*(this.swarm.particles[p].bestPosition[i] - this.swarm.particles[index].position[i]);
					}
					// The pull is the mean of the weighted gaps to every particle's best, so with
					// 10 particles each gap contributes a tenth. newVelocity starts at 0, so the
					// += acts as plain assignment.
					temp /= (double)this.swarm.particles.length;
					newVelocity[i] += this.swarm.w*(this.swarm.particles[index].velocity[i] + temp);
					if(newVelocity[i] < this.swarm.minV[i])
						newVelocity[i] = this.swarm.minV[i];
					else if(newVelocity[i] > this.swarm.maxV[i])
						newVelocity[i] = this.swarm.maxV[i];
				}
				this.swarm.particles[index].velocity = newVelocity;
				//calculate the new position if exceeds the boundary then adjust
				double newPosition[] = new double[this.swarm.particles[index].position.length];

				for(int i=0; i<this.swarm.particles[index].position.length; i++){
					newPosition[i] = this.swarm.particles[index].position[i] + newVelocity[i];
					if(newPosition[i] < this.swarm.minPos[i])
						newPosition[i] = this.swarm.minPos[i];
					else if(newPosition[i] > this.swarm.maxPos[i])
						newPosition[i] = this.swarm.maxPos[i];
				}
				this.swarm.particles[index].position = newPosition;

				//calculate the new fitness
				double newFitness = this.swarm.getObjectiveFunction(newPosition);
				this.swarm.particles[index].fitness = newFitness;
				if(newFitness < this.swarm.particles[index].bestFitness){
					// The same array becomes both position and best; the next move allocates a new
					// array, so the stored best is not overwritten.
					this.swarm.particles[index].bestPosition = newPosition;
					this.swarm.particles[index].bestFitness = newFitness;
				}

				if(newFitness < this.swarm.bestGlobalFitness){
					this.swarm.bestGlobalPosition = newPosition;
					this.swarm.bestGlobalFitness = newFitness;
				}

			}
		}

		return this.swarm.bestGlobalPosition;
	}


	/*
	 * obtains the parameters for the optimal tariff
	 * - uses swarm
	 * - get competing tariffs and broker's own tariffs of the relevant PowerType
	 * (for evaluation purposes)
	 */
	public TariffSpecification getTariff(PowerType pt, List<Tariff> competingTariffs, List<Tariff> myTariffs){
		//If pt.isproduction then just give them the production customer info

		//create hashmap with all relevant customers 
		HashMap<CustomerInfo, double[]> temp =  new HashMap<CustomerInfo, double[]>();
		for(CustomerInfo cust :bootstrap.keySet())
		{
			// The branches are tried in order, and a customer is added at most once, under the
			// first check it passes.
			if(pt.isProduction() && cust.getPowerType().isProduction()){
				temp.put(cust,bootstrap.get(cust));
			}

			else if(pt.equals(PowerType.CONSUMPTION) && cust.getPowerType().isConsumption()){
				temp.put(cust, bootstrap.get(cust));
			}

			else if(pt.isInterruptible() && cust.getPowerType().isInterruptible()){
				temp.put(cust, bootstrap.get(cust));
			}
		}

		this.swarm = new Swarm(temp, broker, pt, competingTariffs, myTariffs);

		//time the swarm
		long startTime = System.currentTimeMillis();
		double opt_vect[] = this.findOptimalPosition();
		long endTime   = System.currentTimeMillis();
		// Integer division truncates, so a run of 1999 ms reports 1 second.
		long duration = (endTime - startTime)/1000;

		System.out.println("\n optimal vector "+ Arrays.toString(opt_vect)+" in "+duration+" secs");

		TariffSpecification spec = posToSpec(opt_vect, pt);
		System.out.println("\n is Valid:"+spec.isValid());
		global.setMyTariff(spec);
		return spec;
	}
	/*
	 * convert vector to TariffSpecification
	 */
	private TariffSpecification posToSpec(double[] x, PowerType pt){

		TariffSpecification spec = new TariffSpecification(broker,  pt);
		// 86400000 ms is one day, so the minimum duration is 518400000 ms (six days), which is
		// still within int range.
		spec.withMinDuration(86400000*6);
		// Vector slots 0 to 2 hold the signup, early withdrawal and periodic payments; later slots
		// hold rate values.
		spec.withSignupPayment(x[0]).withEarlyWithdrawPayment(x[1]).withPeriodicPayment(x[2]);
		// With 5 dimensions, x[3] prices hours 8 to 22 and x[4] covers 0 to 8 and 22 to 23; with
		// 4, a single rate with no daily bounds takes x[3].
		if(Dim == 5){
			//add rates based on x if it isn't usage only tariff
			Rate rate1 = new Rate().withValue(x[3]).withDailyBegin(8).withDailyEnd(22);
			spec.addRate(rate1);

			Rate rate2 = new Rate().withValue(x[4]).withDailyBegin(0).withDailyEnd(8);
			spec.addRate(rate2);

			Rate rate3 = new Rate().withValue(x[4]).withDailyBegin(22).withDailyEnd(23);
			spec.addRate(rate3);
		}
		else if(Dim == 4){
			Rate rate1 = new Rate().withValue(x[3]);
			spec.addRate(rate1);

		}
		return spec;
	}




}
