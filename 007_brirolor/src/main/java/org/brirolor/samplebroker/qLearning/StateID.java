/*
 * Holds a population index and a profit index, both changeable later, plus a tariff type integer
 * that is set once in the constructor and never read back.
 */
package org.brirolor.samplebroker.qLearning;

public class StateID {

	private int populationIndex; 
	private int profitIndex; 
	private int tariffType; 
	
	public StateID(int pop, int prof, int type){
		
		this.populationIndex = pop; 
		this.profitIndex = prof; 
		this.tariffType = type; 
	}
	
	public int getPopulationIndex(){
		return populationIndex; 
	} 
	
	public int getProfitIndex(){
		return profitIndex; 
	}
	
	public void setPopulationIndex(int index){
		populationIndex = index; 
	}

	public void setProfitIndex(int index){
		profitIndex = index; 
	}
}
