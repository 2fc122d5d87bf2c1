/*
 * Multiplies two group profiles slot by slot into a clone of the first, leaving both inputs' watt
 * averages unchanged; main prints a one-day, 24-interval demo.
 */
package org.ellarix.energymarket.datastructures.profiles;

import java.math.BigDecimal;
import java.math.MathContext;

public class GroupProfileMultiplier<T extends GroupProfile<?,?>> implements IBinaryOperator<T>{

	protected static MathContext mc = new MathContext(100);

	@Override
	public T exec(T o1, T o2) {
		T p1 = (T) o1;
		T p2 = (T) o2;
		T p3 = null;
		try {
			p3 = (T) p1.clone();
			// Loops over the second profile's days and intervals; with SimpleProfile, indices past
			// the first profile's size wrap onto its slots.
			for(int day=0;day<p2.getDays();day++){
				for(int interval=0;interval<p2.getIntervals();interval++){
					p3.setWattAverage(day, interval,p3.getWattAverage(day, interval).multiply(p2.getWattAverage(day, interval),mc));
				}
			}
			return p3;
		} catch (CloneNotSupportedException e) {
			// A clone failure yields null.
			return null;
		}
	}
	
	public static void main(String[] args) throws CloneNotSupportedException {
		SimpleProfile<String,String> profile1 = new SimpleProfile<String,String>("p", 1, 24);
		SimpleGroupProfile<String,String> groupProfile1 = new SimpleGroupProfile<String,String>(profile1);
		
		for(int i = 0; i< groupProfile1.getIntervals(); i++){
			groupProfile1.update(0, i, new BigDecimal(i+1));
		}
		System.out.println(groupProfile1);
		
		SimpleProfile<String,String> profile2 = new SimpleProfile<String,String>("p", 1, 24);
		SimpleGroupProfile<String,String> groupProfile2 = new SimpleGroupProfile<String,String>(profile2);
		
		for(int i = 0; i< groupProfile2.getIntervals(); i++){
			groupProfile2.update(0, i, new BigDecimal(2*(i+1)));
		}
		System.out.println(groupProfile2);
		
		GroupProfileMultiplier<SimpleGroupProfile<String,String>> multiplier = new GroupProfileMultiplier<SimpleGroupProfile<String,String>>();
		
		// Each slot gets (i+1) times 2(i+1), e.g. interval 2 gives 3 times 6 = 18.
		IGroupProfile<String,String> resultGroupProfile = multiplier.exec(groupProfile1, groupProfile2);
		System.out.println(resultGroupProfile);
	}
}
