package garmevia.profilecollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A daily profile made of blocks: each block covers the hours from "a" to
 * "b" at the height "h". Properties say what the profile stands for, e.g.
 * its "PowerType".
 */
public class Profile
{
	private List<HashMap<String, Double>> blocks = new ArrayList<HashMap<String, Double>>();
	private HashMap<String, Object> properties = new HashMap<String, Object>();

	public void addBlock(double a, double b, double h)
	{
		HashMap<String, Double> block = new HashMap<String, Double>();
		block.put("a", a);
		block.put("b", b);
		block.put("h", h);
		blocks.add(block);
	}

	/**
	 * The blocks, in the order of the day.
	 */
	public List<HashMap<String, Double>> get()
	{
		return blocks;
	}

	public int getSize()
	{
		return blocks.size();
	}

	public double getMax()
	{
		double max = Double.NEGATIVE_INFINITY;
		for (HashMap<String, Double> block : blocks)
			max = Math.max(max, block.get("h"));
		return max;
	}

	public double getMin()
	{
		double min = Double.POSITIVE_INFINITY;
		for (HashMap<String, Double> block : blocks)
			min = Math.min(min, block.get("h"));
		return min;
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	/**
	 * The same blocks, their heights scaled so that the highest and the
	 * lowest differ by refArea (a flat profile keeps its heights).
	 */
	public Profile getAdjustedProfile(double refArea)
	{
		double range = getMax() - getMin();
		double scale = range == 0 ? 1.0 : refArea / range;
		Profile adjusted = new Profile();
		adjusted.properties.putAll(properties);
		for (HashMap<String, Double> block : blocks)
			adjusted.addBlock(block.get("a"), block.get("b"), block.get("h") * scale);
		return adjusted;
	}
}
