package org.brirolor.samplebroker.TariffExpert.TE3.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Q-learning over named states and actions. The table maps each state to
 * the value of each action, unseen ones at 0; it is stored in a file as a
 * serialized HashMap (TariffExpertTools.saveObj).
 */
public class QLearning {

    private double alpha;
    private double gamma;
    private double probLearn;
    private List<String> actions;
    private HashMap<String, HashMap<String, Double>> table = new HashMap<String, HashMap<String, Double>>();
    private Random random = new Random();

    /**
     * @param alpha     learning rate
     * @param gamma     discount of the next state's value
     * @param probLearn probability of trying a random action
     * @param actions   the actions to choose from
     */
    public QLearning(double alpha, double gamma, double probLearn, List<String> actions) {
        this.alpha = alpha;
        this.gamma = gamma;
        this.probLearn = probLearn;
        this.actions = actions;
    }

    public void updateProbLearn(double probLearn) {
        this.probLearn = probLearn;
    }

    public double getQ(String state, String action) {
        HashMap<String, Double> values = table.get(state);
        return values == null || values.get(action) == null ? 0.0 : values.get(action);
    }

    private double maxQ(String state) {
        double max = Double.NEGATIVE_INFINITY;
        for (String action : actions) {
            max = Math.max(max, getQ(state, action));
        }
        return max;
    }

    /**
     * Q(state, action) += alpha * (reward + gamma * max Q(nextState, .) - Q(state, action)):
     * the action taken in state led to nextState with the reward.
     */
    public void updateQ(String nextState, String action, double reward, String state) {
        double value = getQ(state, action)
                + alpha * (reward + gamma * maxQ(nextState) - getQ(state, action));
        if (!table.containsKey(state)) {
            table.put(state, new HashMap<String, Double>());
        }
        table.get(state).put(action, value);
    }

    /**
     * "epsilongreedy": a random action with probability probLearn, else the
     * best one; any other policy: the best one. Ties go to the first action.
     */
    public String chooseAction(String state, String policy) {
        if ("epsilongreedy".equals(policy) && random.nextDouble() < probLearn) {
            return actions.get(random.nextInt(actions.size()));
        }
        String best = actions.get(0);
        for (String action : actions) {
            if (getQ(state, action) > getQ(state, best)) {
                best = action;
            }
        }
        return best;
    }

    /**
     * Reads the table from the file; without the file the table is empty.
     */
    public void readQLearning(String file) {
        if (new File(file).exists()) {
            table = TariffExpertTools.getObj(file);
        } else {
            table = new HashMap<String, HashMap<String, Double>>();
        }
    }

    public void saveQLearning(String file) {
        TariffExpertTools.saveObj(table, file);
    }
}
