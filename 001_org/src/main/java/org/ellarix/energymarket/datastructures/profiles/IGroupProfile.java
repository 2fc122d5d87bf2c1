/*
 * Profile that sits in a tree with one up group and down groups looked up by profile key; size
 * counts the down groups, and zero marks a leaf.
 */
package org.ellarix.energymarket.datastructures.profiles;

import java.util.Iterator;

public interface IGroupProfile<ProfileKeyType,ExtraDataKeyType> extends IProfile<ProfileKeyType,ExtraDataKeyType>{
	public void setUpGroupProfile(IGroupProfile<ProfileKeyType,ExtraDataKeyType> upGroupProfile);
	public IGroupProfile<ProfileKeyType,ExtraDataKeyType> getUpGroupProfile();
	public Iterator<IGroupProfile<ProfileKeyType,ExtraDataKeyType>> downGroupProfileIterator();
	public IGroupProfile<ProfileKeyType,ExtraDataKeyType> getDownGroupProfile(ProfileKeyType key);
	public int size();
}
