package org.brirolor.samplebroker.qLearning;

/*
 * identifies the two Q tables (reference and update)
 */
public enum QTable {
	/**
	 * QState.setTables uses the given table as the reference table and the other as the update table.
	 */
	A(0), B(1); 
	
	private int index; 
	
	QTable (int index) {
		this.index = index; 
		
	}
	
	int getIndex() {
		return index; 
	}
	
}
