/*
 * Lists three directions a change can take: increase, decrease or none.
 */
package org.brirolor.samplebroker.qLearning;

public enum RateChange {
	INCREASE, DECREASE, NOCHANGE
}
