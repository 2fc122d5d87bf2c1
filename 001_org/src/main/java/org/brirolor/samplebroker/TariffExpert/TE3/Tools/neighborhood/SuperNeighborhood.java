/*
 * Combines several neighborhoods into one over Object arrays, where element i is handled by
 * sub-neighborhood i. getNeighbor perturbs only the elements whose flag in subNeighborhoodsUsed is
 * true and copies the rest unchanged. isNeighbor requires every element to be a neighbor under its
 * own sub-neighborhood, regardless of the flags. Both arrays are set through setParams and have to
 * be at least as long as the value arrays passed in, and each sub-neighborhood has to be
 * configured beforehand.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.neighborhood;

/**
 * Parameter {@link #SubNeighborhoods}
 * array of SubNeighborhoods
 * 
 * Parameter {@link #SubNeighborhoodsUsed}
 * defines which of the sub neighborhoods are used
 */
public class SuperNeighborhood extends Neighborhood {
	/**
	 * Empty by default, so any non-empty value array throws ArrayIndexOutOfBoundsException until
	 * setParams supplies both arrays.
	 */
	protected Neighborhood[] subNeighborhoods = new Neighborhood[0];
	protected boolean[] subNeighborhoodsUsed = new boolean[0];
	
	public static final String SubNeighborhoods = "SubNeighborhoods";
	public static final String SubNeighborhoodsUsed = "SubNeighborhoodsUsed";

	@Override
	public void setParams(String[] ParamsName, Object[] ParamsValue) {
		int i, size;
		size = ParamsName.length < ParamsValue.length ? ParamsName.length : ParamsValue.length;
		for(i = 0 ; i < size ; i++)
			if(ParamsName[i].equals(SubNeighborhoods))
				subNeighborhoods = (Neighborhood[]) ParamsValue[i];
			else if(ParamsName[i].equals(SubNeighborhoodsUsed))
				subNeighborhoodsUsed = (boolean[]) ParamsValue[i];
	}

	@Override
	public Object getNeighbor(Object Object) {
		int index;
		Object[] value, newValue;
		value = (Object[]) Object;
		newValue = new Object[value.length];
		for(index=0; index < newValue.length; index++){
			// Returns a new array and leaves value itself unmodified. With flags {true, false} and
			// value {20.0, 25}, only the Double element is perturbed and 25 is carried over as is.
			newValue[index] = subNeighborhoodsUsed[index]?subNeighborhoods[index].getNeighbor(value[index]): value[index];
		}
		return newValue;
	}

	@Override
	public boolean isNeighbor(Object Object1, Object Object2) {
		int index;
		Object[] value1, value2;
		value1 = (Object[]) Object1;
		value2 = (Object[]) Object2;
		// The loop runs over value1's length, so value2 has to be at least that long. An empty
		// value1 is a neighbor of anything.
		for(index=0; index < value1.length; index++){
			if(!subNeighborhoods[index].isNeighbor(value1[index], value2[index]))
				return false;
		}
		return true;
	}
	
	public static void main(String[] args) {
		Neighborhood[] subNeighborhoods = new Neighborhood[2];
		subNeighborhoods[0] = new DoubleNeighborhood();
		subNeighborhoods[1] = new IntegerNeighborhood();
		String[] subParamsName0 = {DoubleNeighborhood.Ratio, DoubleNeighborhood.Min, DoubleNeighborhood.Max};
		Object[] subParamsValue0 = {20.0, 0.0, 40.0};
		String[] subParamsName1 = {IntegerNeighborhood.Ratio, IntegerNeighborhood.Min, IntegerNeighborhood.Max};
		Object[] subParamsValue1 = {10, 0, 50};
		subNeighborhoods[0].setParams(subParamsName0, subParamsValue0);
		subNeighborhoods[1].setParams(subParamsName1, subParamsValue1);
		boolean[] subNeighborhoodsUsed = {true, true};
		String[] superParamsName = {SuperNeighborhood.SubNeighborhoods, SuperNeighborhood.SubNeighborhoodsUsed};
		Object[] superParamsValue = {subNeighborhoods, subNeighborhoodsUsed};
		Neighborhood superNeighborhood = new SuperNeighborhood();
		superNeighborhood.setParams(superParamsName, superParamsValue);
		// Element order matches subNeighborhoods: a Double for the DoubleNeighborhood and an
		// Integer for the IntegerNeighborhood.
		Object[] value = {20.0, 25};
		for(int i = 1 ; i < 10 ; i++){
			Object[] newValue = (Object[]) superNeighborhood.getNeighbor(value);
			for(int index=0; index < value.length; index++){
				System.out.print(newValue[index]+" ");
			}
			System.out.println();
		}
	}
}
