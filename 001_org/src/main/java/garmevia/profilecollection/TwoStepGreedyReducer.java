/*
 * Block reducer whose setParams ignores its arguments and whose reduce returns null.
 */
package garmevia.profilecollection;

public class TwoStepGreedyReducer implements IBlockReducer
{
	public void setParams(String[] paramsName, Object[] paramsValue)
	{
	}

	public Profile reduce(Profile profile)
	{
		return null;
	}

}
