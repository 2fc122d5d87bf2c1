/*
 * Stores a profile as a days-by-intervals array of BigDecimal averages plus a hash map of extra
 * data entries keyed by each entry's key. Reads and writes fold out-of-range indices with modulo,
 * and a slot never written reads as zero. updateExtraData simply stores the entry, replacing any
 * with the same key. main prints a one-day profile, its clone and its normalized clone.
 */
package org.ellarix.energymarket.datastructures.profiles;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

import org.ellarix.energymarket.datastructures.utils.IIdentifiableObject;

public class SimpleProfile<ProfileKeyType,ExtraDataKeyType> extends Profile<ProfileKeyType,ExtraDataKeyType>
implements Cloneable{
	private BigDecimal[][] wattAverages;
	private HashMap<ExtraDataKeyType,IIdentifiableObject<ExtraDataKeyType>> extraDatas;

	public SimpleProfile(ProfileKeyType key, int days, int intervals) {
		super(key, days, intervals);
		// Cells start null; getWattAverage reports them as zero, so an untouched slot adds nothing
		// to sums and starts running means at zero.
		wattAverages = new BigDecimal[days][intervals];
		extraDatas = new HashMap<ExtraDataKeyType,IIdentifiableObject<ExtraDataKeyType>>();
	}

	@Override
	public BigDecimal getWattAverage(int day, int interval) {
		//Correction in case of overpassed
		int weekDay = (day < days)? day : day % days;
		int dayIntervals = (interval < intervals)? interval : interval % intervals;
		return wattAverages[weekDay][dayIntervals]==null?BigDecimal.ZERO:wattAverages[weekDay][dayIntervals];
	}

	@Override
	public IIdentifiableObject<ExtraDataKeyType> getExtraData(ExtraDataKeyType extraDataKey) {
		return extraDatas.get(extraDataKey);
	}

	protected void setWattAverage(int day, int interval, BigDecimal wattAverage){
		//Correction in case of overpassed
		int weekDay = (day < days)? day : day % days;
		int dayIntervals = (interval < intervals)? interval : interval % intervals;
		// Folding as in the getter lets callers pass unfolded day numbers, e.g. day 9 with 7 days
		// writes row 2.
		wattAverages[weekDay][dayIntervals] = wattAverage;
	}

	protected void setExtraData(IIdentifiableObject<ExtraDataKeyType> extraData){
		extraDatas.put(extraData.getKey(), extraData);
	}

	public void updateExtraData(IIdentifiableObject<ExtraDataKeyType> extraData) {
		setExtraData(extraData);
	}

	@Override
	public Iterator<ExtraDataKeyType> extraDataKeyIterator() {
		return extraDatas.keySet().iterator();
	}

	public Object clone() throws CloneNotSupportedException{
		SimpleProfile<ProfileKeyType,ExtraDataKeyType> clon = (SimpleProfile<ProfileKeyType,ExtraDataKeyType>) super.clone();
		// The clone gets its own array and map, so later writes to either copy stay separate,
		// while BigDecimal cells and extra data entries are shared by reference.
		clon.wattAverages = new BigDecimal[days][intervals];
		clon.extraDatas = new HashMap<ExtraDataKeyType,IIdentifiableObject<ExtraDataKeyType>>();
		for(int day=0;day<days;day++){
			for(int interval=0;interval<intervals;interval++){
				clon.wattAverages[day][interval] = wattAverages[day][interval];
			}
		}
		Iterator<ExtraDataKeyType> extraDataKeyIt = extraDataKeyIterator();
		while(extraDataKeyIt.hasNext()){
			ExtraDataKeyType key = extraDataKeyIt.next();
			clon.extraDatas.put(key, this.extraDatas.get(key));
		}
		return clon;
	}

	public static void main(String[] args) throws CloneNotSupportedException {
		SimpleProfile<String,String> profile = new SimpleProfile<String,String>("p", 1, 24);
		
		for(int i = 0; i< profile.getIntervals(); i++){
			// With one day, day/days is 0 for every call, so each interval stores its reading as
			// is: 1 to 24.
			profile.update(0, i, new BigDecimal(i+1));
		}
		System.out.println(profile);
		
		IProfile<String,String> profileClon = (IProfile<String, String>) profile.clone();
		System.out.println(profileClon);
		
		IProfile<String,String> normalizedClon = (IProfile<String,String>) profile.normalizedClone();
		System.out.println(normalizedClon);

	}

}
