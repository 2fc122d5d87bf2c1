/*
 * Generates random nearby doubles, clamped to [min, max], and tests whether two doubles lie within
 * ratio of each other. min and max default to 0.0, which would clamp every result to 0, so
 * setParams has to set them before getNeighbor is used. Values and parameters are passed as boxed
 * Double objects.
 */
package org.brirolor.samplebroker.TariffExpert.TE3.Tools.neighborhood;

/**
 * Parameter {@link #Ratio}
 * maximum diference between a {@see double} and one of its neighbors
 * 
 * Parameter {@link #Max}
 * maximum {@see double} to be generated
 * 
 * Parameter {@link #Min}
 * minimum {@see double} to be generated
 */
public class DoubleNeighborhood extends Neighborhood {
	protected double ratio = 10;
	protected double min;
	protected double max;
	
	public static final String Ratio = "Ratio";
	public static final String Min = "Min";
	public static final String Max = "Max";

	@Override
	public void setParams(String[] ParamsName, Object[] ParamsValue) {
		int i, size;
		size = ParamsName.length < ParamsValue.length ? ParamsName.length : ParamsValue.length;
		for(i = 0 ; i < size ; i++)
			if(ParamsName[i].equals(Ratio))
				ratio = (Double) ParamsValue[i];
			else if(ParamsName[i].equals(Min))
				min = (Double) ParamsValue[i];
			else if(ParamsName[i].equals(Max))
				max = (Double) ParamsValue[i];
	}

	@Override
	public Object getNeighbor(Object Object) {
		double value, newValue;
		value = (Double) Object;
		// (0.5 - nextDouble())*2 lies in (-1, 1], so the offset spans (-ratio, ratio]. With ratio
		// 20 and value 20.0, a draw of 0.25 gives 20 + 0.25*2*20 = 30.0.
		newValue = (value+((0.5 - random.nextDouble())*2*ratio));
		// min is checked before max, so if min exceeds max the result is always max.
		if(newValue < min)
			newValue = min;
		if(newValue > max)
			newValue = max;
		return newValue;
	}

	@Override
	public boolean isNeighbor(Object Object1, Object Object2) {
		double value1, value2, currentRatio;
		value1 = (Double) Object1;
		value2 = (Double) Object2;
		currentRatio = Math.abs(value1-value2);
		// The test is inclusive, so a difference of exactly ratio still counts.
		return currentRatio <= ratio;
	}
	
	public static void main(String[] args) {
		String[] ParamsName = {DoubleNeighborhood.Ratio, DoubleNeighborhood.Min, DoubleNeighborhood.Max};
		Object[] ParamsValue = {20.0, 0.0, 40.0};
		Neighborhood neighborhood = new DoubleNeighborhood();
		neighborhood.setParams(ParamsName, ParamsValue);
		for(int i = 1 ; i < 10 ; i++){
			System.out.println(i+" "+neighborhood.getNeighbor(20.0));
		}
	}
}
