/*
 * Which value QLearning feeds into each state: wholesale-based minimum price or cash balance.
 */
package org.brirolor.samplebroker.qLearning;

public enum QLearningStateSpace {
    WholesalePrediction,
    CashBalance,
}
