/*
 * Holds the day and interval dimensions and the shared logic for profiles: a week-based running
 * mean in update, a text table in toString and a per-day normalized copy, with storage left to
 * subclasses.
 */
package org.ellarix.energymarket.datastructures.profiles;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.MathContext;

import org.ellarix.energymarket.datastructures.utils.IIdentifiableObject;
import org.ellarix.energymarket.datastructures.utils.IdentifiableObject;

public abstract class Profile<ProfileKeyType,ExtraDataKeyType> extends IdentifiableObject<ProfileKeyType>
implements IProfile<ProfileKeyType,ExtraDataKeyType>,Cloneable{
	protected int days;
	protected int intervals;	
	protected static MathContext mc = new MathContext(100);

	protected Profile(ProfileKeyType key, int days, int intervals) {
		super(key);
		this.days = days;
		this.intervals = intervals;
	}

	public int getDays(){
		return days;
	}

	public int getIntervals(){
		return intervals;
	}

	public void update(int day, int interval, BigDecimal watts) {

		//Correction in case of overpassed
		int weekDay = (day < days)? day : day % days;
		int dayIntervals = (interval < intervals)? interval : interval % intervals;

		//Iteration number to update
		BigDecimal iteration = new BigDecimal(day/days);

		//Mean value update calculus
		BigDecimal currentWattAverage = getWattAverage(weekDay, dayIntervals);
		// day/days counts earlier weeks, so the mean assumes one update per slot per week, e.g.
		// week 2 with average 10 and reading 16 gives (20+16)/3 = 12. With days or intervals at
		// zero the modulo throws ArithmeticException.
		BigDecimal newWattAverage = ((currentWattAverage.multiply(iteration,mc)).add(watts,mc)).divide(iteration.add(new BigDecimal(1),mc),mc);

		//Setting the new value
		setWattAverage(weekDay, dayIntervals, newWattAverage);
	}


	protected abstract void setWattAverage(int day, int interval, BigDecimal wattAverage);

	protected abstract void setExtraData(IIdentifiableObject<ExtraDataKeyType> extraData);

	public String toString(){
		StringWriter sw = new StringWriter();
		// One line with the key, then one row per day with every average followed by " : ".
		sw.write(this.key.toString()+"\n");
		for(int i=0;i<days;i++){
			for(int j=0;j<intervals;j++){
				sw.write(this.getWattAverage(i, j) + " : ");
			}
			sw.write("\n");
		}
		return sw.toString();	
	}

	public Object normalizedClone(){
		try {
			Profile<ProfileKeyType,ExtraDataKeyType> normalizedClon = (Profile<ProfileKeyType,ExtraDataKeyType>) this.clone();
			// Each day is scaled to sum to one, e.g. averages 1 and 3 become 0.25 and 0.75; a day
			// whose averages total zero makes divide throw ArithmeticException.
			for(int day=0;day<days;day++){
				BigDecimal sum = BigDecimal.ZERO;
				for(int interval=0;interval<intervals;interval++){
					sum = sum.add(normalizedClon.getWattAverage(day, interval),mc);
				}
				for(int interval=0;interval<intervals;interval++){
					normalizedClon.setWattAverage(day, interval,normalizedClon.getWattAverage(day, interval).divide(sum,mc));
				}
			}
			return normalizedClon;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Object clone() throws CloneNotSupportedException{
		// Field-by-field copy from Object; subclasses replace their own arrays and maps after
		// calling it.
		return super.clone();
	}
}
