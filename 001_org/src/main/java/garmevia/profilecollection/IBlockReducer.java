package garmevia.profilecollection;

/**
 * Reduces a profile to fewer blocks.
 */
public interface IBlockReducer
{
	public Profile reduce(Profile profile);
}
