/*
 * Lists the Q-learning actions, each with an int index. FIRST carries -1, and the consumption and
 * production actions carry 0 through 5. DatabaseInterface builds table names from getIndex and
 * returns early for FIRST.
 */
package org.brirolor.samplebroker.qLearning;

public enum QAction {
	FIRST(-1),
	LOWER_CONSUMPTION(0),
	SAME_CONSUMPTION(1),
	HIGHER_CONSUMPTION(2),
	LOWER_PRODUCTION(3),
	SAME_PRODUCTION(4),
	HIGHER_PRODUCTION(5);

	private int index;

	QAction(int index) {
		this.index = index;
	}

	int getIndex() { return this.index;}
}
