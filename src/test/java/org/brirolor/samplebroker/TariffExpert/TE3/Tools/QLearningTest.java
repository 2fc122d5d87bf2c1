/*
 * Checks QLearning's update rule and greedy choice, built with 0.5 and 0.8 as the factors in the
 * update and 0.0 as the third parameter. It also checks that reading from a path that names no
 * file leaves every Q-value at 0.0, even one set before the read.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class QLearningTest
{
  private static final List<String> ACTIONS = List.of("maintain", "bottom", "inline", "minmax");

  @Test
  void updateMovesTowardTheRewardAndTheBestNextValue ()
  {
    QLearning q = new QLearning(0.5, 0.8, 0.0, ACTIONS);
    // The arguments are the next state, the action, the reward and then the state being updated;
    // next is unseen, so Q(s, inline) = 0.5 * (10 + 0.8 * 0) = 5.
    q.updateQ("next", "inline", 10.0, "s");
    assertEquals(5.0, q.getQ("s", "inline"), 1e-12);
    q.updateQ("s", "bottom", 0.0, "prev");
    // 0.5 * (0 + 0.8 * 5)
    assertEquals(2.0, q.getQ("prev", "bottom"), 1e-12);
    // In s, inline holds 5 and the other actions 0, so it wins.
    assertEquals("inline", q.chooseAction("s", "epsilongreedy"));
    // In an unseen state all values are 0 and the first listed action, maintain, is returned.
    assertEquals("maintain", q.chooseAction("unseen", "epsilongreedy"));
  }

  @Test
  void aMissingStoreStartsEmpty () throws Exception
  {
    File file = File.createTempFile("qlearning", null);
    // Deleting the temporary file leaves a unique path that names no file.
    file.delete();
    QLearning q = new QLearning(0.5, 0.8, 0.0, ACTIONS);
    q.updateQ("next", "minmax", -4.0, "s");
    q.readQLearning(file.getPath());
    assertEquals(0.0, q.getQ("s", "minmax"));
  }
}
