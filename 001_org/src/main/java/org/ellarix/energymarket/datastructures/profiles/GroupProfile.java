/*
 * Keeps a profile of per-slot watt averages inside a tree of groups, where each group folds
 * updates into its own profile and pushes the resulting average to its up group. A group with no
 * down groups is a leaf: update first runs the profile's own week-based mean and then treats that
 * result as the sample. Within one week each further update of a slot is folded into a running
 * mean whose sample count is kept in counter, and lastweek marks the week that mean belongs to.
 * setUpGroupProfile links a child to its parent and seeds the parent with the child's current
 * averages and extra data.
 */
package org.ellarix.energymarket.datastructures.profiles;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Iterator;

import org.ellarix.energymarket.datastructures.utils.IIdentifiableObject;

public abstract class GroupProfile<ProfileKeyType,ExtraDataKeyType> implements IGroupProfile<ProfileKeyType,ExtraDataKeyType>,Cloneable {

	/**
	 * Parent in the group tree; null at the top, where update and updateExtraData stop
	 * propagating.
	 */
	private GroupProfile<ProfileKeyType,ExtraDataKeyType> upGroupProfile;

	//Attributes
	private Profile<ProfileKeyType,ExtraDataKeyType> profile;

	// auxiliar attributes for update
	protected static MathContext mc = new MathContext(100);
	/**
	 * Per-slot sample count of the running mean for the week recorded in lastweek; starts at zero.
	 */
	private BigDecimal counter[][];
	/**
	 * Week number each slot's mean belongs to; -1 means never updated, so the first update of a
	 * slot with a non-negative day starts a fresh mean.
	 */
	private int lastweek[][];

	protected GroupProfile(Profile<ProfileKeyType,ExtraDataKeyType> profile) {
		this.profile = profile;
		counter = new BigDecimal[getDays()][getIntervals()];
		lastweek = new int[getDays()][getIntervals()];
		for (int i=0; i<getDays(); i++){
			for (int j=0; j<getIntervals(); j++){
				counter[i][j] = BigDecimal.ZERO;
				lastweek[i][j] = -1;
			}
		}
	}
	@Override
	public ProfileKeyType getKey() {
		return profile.getKey();
	}

	public void update(int day, int interval, BigDecimal watts) {

		// correction in case of overpassed
		int weekDay = (day < getDays())? day : day % getDays();
		int dayIntervals = (interval < getIntervals())? interval : interval % getIntervals();
		// A leaf has no down groups, so its sample is its profile's long-run mean rather than the
		// raw reading.
		if(size() == 0) {
			profile.update(day, interval, watts);
			watts = profile.getWattAverage(day, interval);
		}
		// Week index, e.g. day 9 with 7 days gives week 1, and slot day 2 after folding.
		int week = day / getDays();
		// A newer week discards the old mean, so the sample becomes the average with a count of
		// one. Otherwise the mean grows, e.g. average 10 over 2 samples plus a reading of 16 gives
		// (20+16)/3 = 12 and a count of 3.
		if(week > lastweek[weekDay][dayIntervals]) {
			//Set the watt average
			profile.setWattAverage(day, interval, watts);
			//Reset the counter
			counter[weekDay][dayIntervals] = BigDecimal.ONE;
			//Update the last week
			lastweek[weekDay][dayIntervals] = week;
		} else {
			//Set the watt average
			profile.setWattAverage(day, interval,
					(profile.getWattAverage(day, interval).multiply(counter[weekDay][dayIntervals],mc)).add(watts,mc)
					.divide(counter[weekDay][dayIntervals].add(BigDecimal.ONE),mc));
			//Increment the counter
			counter[weekDay][dayIntervals] = counter[weekDay][dayIntervals].add(BigDecimal.ONE);			
		}

		//Call to up profile
		if(upGroupProfile != null) upGroupProfile.update(day, interval, profile.getWattAverage(day, interval));	
	}

	public BigDecimal getWattAverage(int day, int hour) {
		return profile.getWattAverage(day, hour);
	}

	protected void setWattAverage(int day, int interval, BigDecimal wattAverage){
		profile.setWattAverage(day, interval, wattAverage);
	}

	protected void setExtraData(IIdentifiableObject<ExtraDataKeyType> extraData){
		profile.setExtraData(extraData);
	}

	public int getDays(){
		return profile.getDays();
	}

	public int getIntervals(){
		return profile.getIntervals();
	}

	@Override
	public void updateExtraData(IIdentifiableObject<ExtraDataKeyType> extraData) {
		profile.updateExtraData(extraData);
		// The parent receives the entry as stored in this profile under the incoming entry's key,
		// and passes it on the same way.
		if(upGroupProfile != null) upGroupProfile.updateExtraData(profile.getExtraData(extraData.getKey()));
	}

	@Override
	public IIdentifiableObject<ExtraDataKeyType> getExtraData(ExtraDataKeyType extraDataKey) {
		return profile.getExtraData(extraDataKey);
	}

	@Override
	public Iterator<ExtraDataKeyType> extraDataKeyIterator() {
		return profile.extraDataKeyIterator();
	}

	@Override
	public void setUpGroupProfile(IGroupProfile<ProfileKeyType,ExtraDataKeyType> upGroupProfile) {
		// The cast throws ClassCastException for an up group that is not a GroupProfile.
		this.upGroupProfile = (GroupProfile<ProfileKeyType, ExtraDataKeyType>) upGroupProfile;
		((GroupProfile<ProfileKeyType, ExtraDataKeyType>)upGroupProfile).putDownGroupProfile(this);
		// Each slot's current average is fed to the parent as one sample, and the parent's update
		// passes it further up; extra data is copied with setExtraData, which stops at the parent.
		for(int day=0;day<getDays();day++){
			for(int interval=0;interval<getIntervals();interval++){
				upGroupProfile.update(day, interval, getWattAverage(day,interval));
			}
		}
		Iterator<ExtraDataKeyType> itExtraDataKey = extraDataKeyIterator();
		while(itExtraDataKey.hasNext()) {
			((GroupProfile<ProfileKeyType, ExtraDataKeyType>) upGroupProfile).setExtraData(getExtraData(itExtraDataKey.next()));
		}
	}

	@Override
	public IGroupProfile<ProfileKeyType, ExtraDataKeyType> getUpGroupProfile() {
		return upGroupProfile;
	}

	protected abstract void putDownGroupProfile(IGroupProfile<ProfileKeyType,ExtraDataKeyType> downGroupProfile);

	public String toString(){
		StringWriter sw = new StringWriter();
		sw.write(profile.toString());
		sw.write("\n");
		// Down groups are listed by key only, one per line, after the profile's table.
		Iterator<IGroupProfile<ProfileKeyType,ExtraDataKeyType>> groupIt = downGroupProfileIterator();
		while(groupIt.hasNext()){
			sw.write(groupIt.next().getKey().toString());
			sw.write("\n");
		}	
		return sw.toString();
	}

	public Object normalizedClone(){
		try {
			// clone already deep-copies the profile; that copy is then replaced by its normalized
			// clone, while counter and lastweek keep their copied values.
			GroupProfile<ProfileKeyType,ExtraDataKeyType> normalizedClon = (GroupProfile<ProfileKeyType,ExtraDataKeyType>) this.clone();
			normalizedClon.profile = (Profile<ProfileKeyType,ExtraDataKeyType>) normalizedClon.profile.normalizedClone();
			return normalizedClon;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// Null is returned if cloning is not supported.
			return null;
		}
	}

	public Object clone() throws CloneNotSupportedException{
		// The shallow copy shares upGroupProfile. The profile and both arrays are replaced, so
		// updates to the clone leave this group untouched, and the immutable BigDecimal counters
		// can be shared.
		GroupProfile<ProfileKeyType,ExtraDataKeyType> clon = (GroupProfile<ProfileKeyType,ExtraDataKeyType>) super.clone();
		clon.profile = (Profile<ProfileKeyType,ExtraDataKeyType>) this.profile.clone();
		clon.counter = new BigDecimal[getDays()][getIntervals()];
		clon.lastweek = new int[getDays()][getIntervals()];
		for(int day=0;day<getDays();day++){
			for(int interval=0;interval<getIntervals();interval++){
				clon.counter[day][interval] = counter[day][interval];
				clon.lastweek[day][interval] = lastweek[day][interval];
			}
		}
		return clon;
	}

}
