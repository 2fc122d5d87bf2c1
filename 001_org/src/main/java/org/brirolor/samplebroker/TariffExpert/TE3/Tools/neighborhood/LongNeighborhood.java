/*
 * Proposes a random long within ratio of a given Long, clamped to [min, max], and checks whether
 * two longs are within ratio of each other. min and max default to 0 and have to be set through
 * setParams first. Parameters and values have to be boxed Long objects; an Integer such as 20
 * instead of 20L throws ClassCastException.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.neighborhood;

/**
 * Parameter {@link #Ratio}
 * maximum diference between a {@see long} and one of its neighbors
 * 
 * Parameter {@link #Max}
 * maximum {@see long} to be generated
 * 
 * Parameter {@link #Min}
 * minimum {@see long} to be generated
 */
public class LongNeighborhood extends Neighborhood {
	protected long ratio = 10;
	protected long min;
	protected long max;
	
	public static final String Ratio = "Ratio";
	public static final String Min = "Min";
	public static final String Max = "Max";

	@Override
	public void setParams(String[] ParamsName, Object[] ParamsValue) {
		int i, size;
		size = ParamsName.length < ParamsValue.length ? ParamsName.length : ParamsValue.length;
		for(i = 0 ; i < size ; i++)
			if(ParamsName[i].equals(Ratio))
				ratio = (Long) ParamsValue[i];
			else if(ParamsName[i].equals(Min))
				min = (Long) ParamsValue[i];
			else if(ParamsName[i].equals(Max))
				max = (Long) ParamsValue[i];
	}

	@Override
	public Object getNeighbor(Object Object) {
		long value, newValue;
		value = (Long) Object;
		// The magnitude is drawn with an int bound, so ratio is narrowed to int before 1 is added,
		// and it has to fit in a non-negative int. With ratio 20 the magnitude is 0 to 20.
		newValue = random.nextInt((int) ratio+1);
		// The random sign makes 0 twice as likely as any other offset. With value 20L and range
		// 0..40 the result stays within bounds.
		newValue = value+ (random.nextBoolean()?newValue:-newValue);
		if(newValue < min)
			newValue = min;
		if(newValue > max)
			newValue = max;
		return newValue;
	}

	@Override
	public boolean isNeighbor(Object Object1, Object Object2) {
		long value1, value2, currentRatio;
		value1 = (Long) Object1;
		value2 = (Long) Object2;
		currentRatio = Math.abs(value1-value2);
		// Inclusive: two values exactly ratio apart are still neighbors.
		return currentRatio <= ratio;
	}
	
	public static void main(String[] args) {
		String[] ParamsName = {LongNeighborhood.Ratio, LongNeighborhood.Min, LongNeighborhood.Max};
		Object[] ParamsValue = {20L, 0L, 40L};
		Neighborhood neighborhood = new LongNeighborhood();
		neighborhood.setParams(ParamsName, ParamsValue);
		for(int i = 1 ; i < 10 ; i++){
			System.out.println(i+" "+neighborhood.getNeighbor(20L));
		}
	}
}
