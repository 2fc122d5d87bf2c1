/*
 * Group profile that keeps its down groups in a hash map keyed by each child's profile key, filled
 * when a child calls setUpGroupProfile on it. size is the map's size, so a group stays a leaf
 * until a child registers. main prints a one-day, 24-interval group, a plain clone and a
 * normalized clone.
 */
package org.ellarix.energymarket.datastructures.profiles;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

public class SimpleGroupProfile<ProfileKeyType,ExtraDataKeyType> extends GroupProfile<ProfileKeyType,ExtraDataKeyType> implements Cloneable{

	private HashMap<ProfileKeyType,IGroupProfile<ProfileKeyType,ExtraDataKeyType>> downGroupProfiles = new HashMap<ProfileKeyType,IGroupProfile<ProfileKeyType,ExtraDataKeyType>>();

	public SimpleGroupProfile(Profile<ProfileKeyType,ExtraDataKeyType> profile) {
		super(profile);
	}

	@Override
	public Iterator<IGroupProfile<ProfileKeyType,ExtraDataKeyType>> downGroupProfileIterator() {
		return downGroupProfiles.values().iterator();
	}

	@Override
	public IGroupProfile<ProfileKeyType,ExtraDataKeyType> getDownGroupProfile(ProfileKeyType key){
		return downGroupProfiles.get(key);
	}
	
	@Override
	public int size(){
		return downGroupProfiles.size();
	}

	@Override
	protected void putDownGroupProfile(IGroupProfile<ProfileKeyType,ExtraDataKeyType> downGroupProfile) {
		// A child whose key is already present replaces the earlier one, so size does not grow.
		downGroupProfiles.put(downGroupProfile.getKey(),downGroupProfile);
	}
	
	public Object clone() throws CloneNotSupportedException{
		// Object.clone copies the map reference, so the clone gets its own map; the down groups
		// themselves are shared.
		@SuppressWarnings("unchecked")
		SimpleGroupProfile<ProfileKeyType,ExtraDataKeyType> copy = (SimpleGroupProfile<ProfileKeyType,ExtraDataKeyType>) super.clone();
		// GroupProfile.normalizedClone calls clone, which dispatches here, so normalized copies
		// also get their own map.
		copy.downGroupProfiles = new HashMap<ProfileKeyType,IGroupProfile<ProfileKeyType,ExtraDataKeyType>>(downGroupProfiles);
		return copy;
	}
	
	public static void main(String[] args) throws CloneNotSupportedException {
		SimpleProfile<String,String> profile = new SimpleProfile<String,String>("p", 1, 24);
		SimpleGroupProfile<String,String> groupProfile = new SimpleGroupProfile<String,String>(profile);
		
		for(int i = 0; i< groupProfile.getIntervals(); i++){
			groupProfile.update(0, i, new BigDecimal(i+1));
		}
		System.out.println(groupProfile);
		
		IGroupProfile<String,String> groupProfileClon = (IGroupProfile<String, String>) groupProfile.clone();
		System.out.println(groupProfileClon);
		
		// Readings 1 to 24 total 300, so interval 0 prints 1/300 and interval 23 prints 0.08.
		IGroupProfile<String,String> groupNormalizedClon = (IGroupProfile<String, String>) groupProfile.normalizedClone();
		System.out.println(groupNormalizedClon);

	}

}
