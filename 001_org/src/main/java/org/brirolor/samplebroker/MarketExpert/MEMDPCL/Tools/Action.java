/*
 * Wraps an action name; equality and hashing use only the name and the exact runtime class, so
 * actions can serve as keys in the policy and reward maps.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools;

public class Action {

    protected String strName;

    public Action() {
    }
    
    public Action(String name) {
	strName  = name;
    }
    
    public String getName() {
	return strName;
    }
    
    public void setName(String name) {
	strName=name;
    }
    
    public String toString() {
	return "Action: "+strName;
    }
    
    @Override
    public boolean equals(Object o) {
	// A subclass instance never equals a plain Action with the same name, because getClass must
	// match exactly.
	if(o!=null && o.getClass()==this.getClass()) {
	   Action tmp = (Action)o;
	   return tmp.getName().compareTo(strName)==0;
	}
	else {
	   return false;
	}
    }

    @Override
    public int hashCode() {
	int hash = 5;
	hash = 59 * hash + (this.strName != null ? this.strName.hashCode() : 0);
	return hash;
    }

}
