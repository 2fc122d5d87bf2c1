/*
 * Proposes a random integer within ratio of a given Integer, clamped to [min, max], and checks
 * whether two integers are within ratio of each other. min and max default to 0 and have to be set
 * through setParams first. Values travel as boxed Integer objects, and a value of another type
 * throws ClassCastException.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.neighborhood;

/**
 * Parameter {@link #Ratio}
 * maximum diference between a {@see integer} and one of its neighbors
 * 
 * Parameter {@link #Max}
 * maximum {@see integer} to be generated
 * 
 * Parameter {@link #Min}
 * minimum {@see integer} to be generated
 */
public class IntegerNeighborhood extends Neighborhood {
	protected int ratio = 10;
	protected int min;
	protected int max;
	
	public static final String Ratio = "Ratio";
	public static final String Min = "Min";
	public static final String Max = "Max";

	@Override
	public void setParams(String[] ParamsName, Object[] ParamsValue) {
		int i, size;
		size = ParamsName.length < ParamsValue.length ? ParamsName.length : ParamsValue.length;
		for(i = 0 ; i < size ; i++)
			if(ParamsName[i].equals(Ratio))
				ratio = (Integer) ParamsValue[i];
			else if(ParamsName[i].equals(Min))
				min = (Integer) ParamsValue[i];
			else if(ParamsName[i].equals(Max))
				max = (Integer) ParamsValue[i];
	}

	@Override
	public Object getNeighbor(Object Object) {
		int value, newValue;
		value = (Integer) Object;
		// nextInt(ratio + 1) draws a magnitude from 0 to ratio inclusive. ratio has to be at least
		// 0, because nextInt throws for a bound of zero or less.
		newValue = random.nextInt(ratio+1);
		// A coin flip picks the sign, so an offset of 0 is drawn twice as often as any other
		// offset. With ratio 10 and value 25, the result lies in 15..35 before clamping.
		newValue = value+ (random.nextBoolean()?newValue:-newValue);
		if(newValue < min)
			newValue = min;
		if(newValue > max)
			newValue = max;
		return newValue;
	}

	@Override
	public boolean isNeighbor(Object Object1, Object Object2) {
		int value1, value2, currentRatio;
		value1 = (Integer) Object1;
		value2 = (Integer) Object2;
		currentRatio = Math.abs(value1-value2);
		return currentRatio <= ratio;
	}
	
	public static void main(String[] args) {
		String[] ParamsName = {IntegerNeighborhood.Ratio, IntegerNeighborhood.Min, IntegerNeighborhood.Max};
		Object[] ParamsValue = {20, 0, 40};
		Neighborhood neighborhood = new IntegerNeighborhood();
		neighborhood.setParams(ParamsName, ParamsValue);
		for(int i = 1 ; i < 10 ; i++){
			System.out.println(i+" "+neighborhood.getNeighbor(20));
		}
	}
}
