/*
 * Declares objects exposing a key, redeclaring hashCode and equals beside it.
 */
package org.ellarix.energymarket.datastructures.utils;

public interface IIdentifiableObject<KeyType> {

	public KeyType getKey();
	
	public int hashCode();
	
	public boolean equals(Object o);
	
}
