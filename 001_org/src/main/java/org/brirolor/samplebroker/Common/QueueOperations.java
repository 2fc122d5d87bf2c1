/*
 * Wraps a bounded FIFO of doubles whose capacity is fixed at construction; adds never block, and
 * getQueue hands out the live queue rather than a copy.
 */
package org.brirolor.samplebroker.Common;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueOperations {
	private BlockingQueue<Double> queue;
	private int capacity;
	
	public QueueOperations(int size){
		capacity = size;
		queue = new LinkedBlockingQueue<Double>(size);
	}
	public int getCapacity(){
		return capacity;
	}
	public int remainingCapacity(){
		return queue.remainingCapacity();
	}
	/**
	 * Returns false and drops the value when the queue is already full.
	 */
	public boolean add(double newvalue){
		return queue.offer(newvalue);
	}
	public double remove(){
		// The queue must be non-empty, because poll yields null on an empty queue and unboxing it
		// to double throws NullPointerException.
		return queue.poll();
	}
	public double showHead(){
		return queue.peek();
	}
	@Override
	public String toString(){
		return "Capacity = "+ capacity + ". Content: " + queue.toString();
	}
	public BlockingQueue<Double> getQueue(){
		return queue;
	}
}
