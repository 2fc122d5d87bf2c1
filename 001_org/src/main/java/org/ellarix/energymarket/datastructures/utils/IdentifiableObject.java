package org.ellarix.energymarket.datastructures.utils;

/**
 * An object named by a key; two objects with equal keys are equal.
 */
public abstract class IdentifiableObject<KeyType> implements IIdentifiableObject<KeyType> {

	protected KeyType key;

	protected IdentifiableObject(KeyType key) {
		this.key = key;
	}

	public KeyType getKey() {
		return key;
	}

	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof IIdentifiableObject))
			return false;
		Object other = ((IIdentifiableObject<?>) o).getKey();
		return key == null ? other == null : key.equals(other);
	}
}
