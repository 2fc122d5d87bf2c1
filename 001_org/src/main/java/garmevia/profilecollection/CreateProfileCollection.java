package garmevia.profilecollection;

import java.util.HashMap;

import org.brirolor.common.enumerations.PowerType;
import org.ellarix.energymarket.datastructures.profiles.GroupProfile;
import org.ellarix.energymarket.datastructures.profiles.IBinaryOperator;
import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;

/**
 * Builds profile collections from the customers' group profiles.
 */
public class CreateProfileCollection
{
	/**
	 * One block profile per power type, named by it: the power type's full
	 * (population-weighted) profile, weighted by op at each hour with the
	 * share of the day's energy that its side of the market (consumption or
	 * production) has then, as one-hour blocks (of day 0) reduced by the
	 * reducer. With normalize, the heights are divided by their mean.
	 */
	public ProfileCollection fillRealProfileCollectionOneForPowerType(
			HashMap<PowerType, IGroupProfile<String, String>> groupProfiles,
			HashMap<PowerType, IGroupProfile<String, String>> fullProfiles,
			IGroupProfile<String, String> consumptionFullProfile,
			IGroupProfile<String, String> productionFullProfile,
			IBlockReducer reducer, IBinaryOperator<GroupProfile<String, String>> op,
			boolean normalize)
	{
		ProfileCollection collection = new ProfileCollection();
		for (PowerType powerType : groupProfiles.keySet())
		{
			IGroupProfile<String, String> side = powerType.getGenericType() == PowerType.CONSUMPTION
					? consumptionFullProfile : productionFullProfile;
			GroupProfile<String, String> real = op.exec(
					(GroupProfile<String, String>) fullProfiles.get(powerType),
					(GroupProfile<String, String>) side.normalizedClone());
			int intervals = real.getIntervals();
			double mean = 0.0;
			for (int i = 0; i < intervals; i++)
				mean += real.getWattAverage(0, i).doubleValue() / intervals;
			Profile profile = new Profile();
			for (int i = 0; i < intervals; i++)
			{
				double h = real.getWattAverage(0, i).doubleValue();
				profile.addBlock(i * 24.0 / intervals, (i + 1) * 24.0 / intervals,
						normalize && mean != 0 ? h / mean : h);
			}
			profile.setProperty("PowerType", powerType);
			collection.addProfile(powerType.toString(), reducer.reduce(profile));
		}
		return collection;
	}
}
