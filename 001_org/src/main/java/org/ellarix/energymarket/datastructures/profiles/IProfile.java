/*
 * Keyed grid of watt averages indexed by day and interval, fed by update, with extra data entries
 * looked up by their own key.
 */
package org.ellarix.energymarket.datastructures.profiles;

import java.math.BigDecimal;
import java.util.Iterator;

import org.ellarix.energymarket.datastructures.utils.IIdentifiableObject;

public interface IProfile<ProfileKeyType,ExtraDataKeyType> extends IIdentifiableObject<ProfileKeyType>,Cloneable{
	public int getDays();
	public int getIntervals();
	public void update(int day, int interval, BigDecimal watts);
	public BigDecimal getWattAverage(int day, int hour);
	public void updateExtraData(IIdentifiableObject<ExtraDataKeyType> extraData);
	public IIdentifiableObject<ExtraDataKeyType> getExtraData(ExtraDataKeyType extraDataKey);
	public Iterator<ExtraDataKeyType> extraDataKeyIterator();
	/**
	 * In Profile the copy has each day's averages divided by that day's total.
	 */
	public Object normalizedClone();
}
