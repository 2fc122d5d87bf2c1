/*
 * A named state with an integer index; equality and hashing use only the name, so two states with
 * the same name and different indices are the same map key.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools;

public class State {

    protected String strName;
    protected int intIndex;

    public State (String name) {	
	strName = name;
    }

    public State (String name, int index) {	
	strName = name;
	intIndex = index;
    }

    public String getName() {
	return strName;
    }

     /**
      * Renaming a state that is already stored as a HashMap key changes its hash, so that entry
      * can no longer be found by lookup.
      */
     public void setName(String name) {
	 strName=name;
     }
     
     public int getIndex() {
	 return intIndex;
     }
     
     public void setIndex(int index) {
	 intIndex=index;
     }
    
    @Override
    public String toString() {
	return strName;
    }
    
    @Override
    public boolean equals(Object o) {
	if(o!=null && o.getClass()==this.getClass()) {
	   State tmp = (State)o;
	   return tmp.getName().compareTo(strName)==0;
	}
	else {
	   return false;
	}
    }

    @Override
    public int hashCode() {
	int hash = 7;
	hash = 53 * hash + (this.strName != null ? this.strName.hashCode() : 0);
	return hash;
    }
}
