package garmevia.profilecollection;

import java.util.HashMap;
import java.util.List;

/**
 * Reduces a profile to a number of blocks (3):
 * greedily merges the two neighbouring blocks whose heights differ least
 * into one block at their time-weighted mean height, until no more than that
 * number are left and no two neighbours have the same height.
 */
public class BlockNumberGreedyReducer implements IBlockReducer
{
	private int blockNumber = 3;

	public Profile reduce(Profile profile)
	{
		Profile reduced = profile.getAdjustedProfile(profile.getMax() - profile.getMin());
		List<HashMap<String, Double>> blocks = reduced.get();
		while (blocks.size() > 1)
		{
			int best = 0;
			for (int i = 1; i < blocks.size() - 1; i++)
				if (difference(blocks, i) < difference(blocks, best))
					best = i;
			if (blocks.size() <= blockNumber && difference(blocks, best) > 0)
				break;
			HashMap<String, Double> first = blocks.get(best);
			HashMap<String, Double> second = blocks.remove(best + 1);
			double firstLength = first.get("b") - first.get("a");
			double secondLength = second.get("b") - second.get("a");
			first.put("h", (first.get("h") * firstLength + second.get("h") * secondLength)
					/ (firstLength + secondLength));
			first.put("b", second.get("b"));
		}
		return reduced;
	}

	private double difference(List<HashMap<String, Double>> blocks, int i)
	{
		return Math.abs(blocks.get(i).get("h") - blocks.get(i + 1).get("h"));
	}
}
