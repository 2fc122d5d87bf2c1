/*
 * Q-table schemes: one table, two tables swapped at random, or an update that also passes a random
 * draw.
 */
package org.brirolor.samplebroker.qLearning;

public enum QLearningStyle {
    DoubleQ,
    StandardQ,
    EnhancedDoubleQ
}
