/*
 * Fixed learner settings; QLearning reads qType to choose table handling and qStateSpace to choose
 * the state's prediction feature.
 */
package org.brirolor.samplebroker.qLearning;

public class QLearningConfig {

    public static final QLearningStyle qType = QLearningStyle.StandardQ;

    public static final QLearningStateSpace qStateSpace = QLearningStateSpace.WholesalePrediction;

    public static final boolean qMultiState = true;

    public static final boolean qLocal = false;

    public static final boolean qIsLearning = false;
}
