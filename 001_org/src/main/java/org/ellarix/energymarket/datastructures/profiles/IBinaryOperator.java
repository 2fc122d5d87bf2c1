package org.ellarix.energymarket.datastructures.profiles;

/**
 * GroupProfileMultiplier returns null when its operands cannot be cloned.
 */
public interface IBinaryOperator<T> {

	/**
	 * Method to execute any binary operation between T objects
	 * @param o1 container of the 1st term
	 * @param o2 container of the 2nd
	 * @return the result of the operation
	 */
	public T exec(T o1, T o2);
}
