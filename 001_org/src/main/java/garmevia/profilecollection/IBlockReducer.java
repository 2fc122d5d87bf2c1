package garmevia.profilecollection;

/**
 * Reduces a profile to fewer blocks.
 */
public interface IBlockReducer
{
	public void setParams(String[] paramsName, Object[] paramsValue);

	public Profile reduce(Profile profile);
}
