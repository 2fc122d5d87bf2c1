/*
 * Holds profiles by name in one HashMap: adding under a name already present replaces its profile,
 * getProfile returns null for an unknown name, and getProfiles hands out the live map itself.
 */
package garmevia.profilecollection;

import java.util.HashMap;

/**
 * Profiles by name.
 */
public class ProfileCollection
{
	private HashMap<String, Profile> profiles = new HashMap<String, Profile>();

	public void addProfile(String name, Profile profile)
	{
		profiles.put(name, profile);
	}

	public HashMap<String, Profile> getProfiles()
	{
		return profiles;
	}

	public Profile getProfile(String name)
	{
		return profiles.get(name);
	}
}
