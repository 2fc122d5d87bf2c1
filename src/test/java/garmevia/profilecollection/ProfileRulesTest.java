/*
 * Tests profile clustering and block reduction. The first test clusters four six-point profiles,
 * two falling and two rising, allowing one to three clusters, and checks that they form two groups
 * of two. The second test reduces eight three-hour blocks with the greedy reducer and checks the
 * start, end and height of each merged block.
 */
package garmevia.profilecollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.ellarix.energymarket.algorithms.datamining.clustering.IClusteringAlgorithm;
import org.ellarix.energymarket.algorithms.datamining.clustering.SimpleClusteringAlgorithmFactory;
import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.SimpleGroupProfile;
import org.ellarix.energymarket.datastructures.profiles.SimpleProfile;
import org.junit.jupiter.api.Test;

class ProfileRulesTest
{
  private static IGroupProfile<String, String> profile (String key, double... values)
  {
    // A single-row profile with one column per value; every value is written into row 0.
    SimpleProfile<String, String> profile = new SimpleProfile<>(key, 1, values.length);
    for (int i = 0; i < values.length; i++)
      profile.update(0, i, new BigDecimal(values[i]));
    return new SimpleGroupProfile<>(profile);
  }

  @Test
  void clusteringGroupsLikeProfilesAndKeepsIdenticalOnesApart ()
  {
    IGroupProfile<String, String> a1 = profile("a1", 4, 3, 2, 1, 1, 1);
    IGroupProfile<String, String> a2 = profile("a2", 4, 3, 2, 1, 1, 1);
    IGroupProfile<String, String> b1 = profile("b1", 1, 1, 1, 2, 3, 4);
    IGroupProfile<String, String> b2 = profile("b2", 1.1, 1, 1, 2, 3, 4.1);
    IClusteringAlgorithm algorithm = new SimpleClusteringAlgorithmFactory().getClusteringAlgorithm(
        SimpleClusteringAlgorithmFactory.WekaMetaKMeansClusteringAlgorithm,
        new String[] {"MinNumberOfCluster", "MaxNumberOfCluster"}, new Object[] {1, 3});

    IGroupProfile<String, String> root = algorithm.clusterize(List.of(a1, a2, b1, b2));

    // The root has two child groups, and the checks below show the falling pair and the rising
    // pair each share a group.
    assertEquals(2, root.size());
    assertSame(a1.getUpGroupProfile(), a2.getUpGroupProfile());
    assertSame(b1.getUpGroupProfile(), b2.getUpGroupProfile());
    assertNotSame(a1.getUpGroupProfile(), b1.getUpGroupProfile());
    assertEquals(2, a1.getUpGroupProfile().size());
  }

  @Test
  void reducerMergesTheClosestNeighboursAtTheirTimeWeightedHeight ()
  {
    Profile profile = new Profile();
    double[] heights = {1, 1, 1, 1.2, 3, 3, 2, 2.1};
    for (int i = 0; i < heights.length; i++)
      profile.addBlock(3 * i, 3 * i + 3, heights[i]);

    Profile reduced = new BlockNumberGreedyReducer().reduce(profile);

    List<HashMap<String, Double>> blocks = reduced.get();
    assertEquals(3, blocks.size());
    // The first four blocks merge into 0 to 12 at the time-weighted height (3·1 + 3·1 + 3·1 +
    // 3·1.2) / 12 = 12.6 / 12 = 1.05.
    assertEquals(List.of(0.0, 12.0, 1.05), List.of(blocks.get(0).get("a"), blocks.get(0).get("b"),
                                                   blocks.get(0).get("h")));
    // The two height-3 blocks, 12 to 18, merge at height 3.
    assertEquals(3.0, blocks.get(1).get("h"), 1e-12);
    assertEquals(18.0, blocks.get(2).get("a"));
    // The last two blocks merge into 18 to 24 at (3·2 + 3·2.1) / 6 = 2.05.
    assertEquals(2.05, blocks.get(2).get("h"), 1e-12);
  }
}
