package org.brirolor.samplebroker;

/**
 * A particle of the swarm: a position in the tariff search space, its
 * velocity, its fitness and the best position it has found.
 */
public class Particle {

	double[] position;
	double fitness;
	double[] velocity;
	double[] bestPosition;
	double bestFitness;

	public Particle(double[] position, double fitness, double[] velocity,
			double[] bestPosition, double bestFitness) {
		this.position = position;
		this.fitness = fitness;
		this.velocity = velocity;
		this.bestPosition = bestPosition;
		this.bestFitness = bestFitness;
	}
}
