package org.brirolor.samplebroker.MarketExpert.MEMDP.Tools;

public class State {
	protected String strName;
	protected int intIndex;
    
	/**
	 * Constructor.
	 * @param name
	 */
	public State(String name) {
		this.strName = name;
	}
	
	/**
	 * Constructor.
	 * @param name
	 * @param index
 	*/
    public State(String name, int index) {
	   this.strName = name;
	   this.intIndex = index;
    }
    
    /**
     * Get name of state.
     * @return name
     */
    public String getName() {
    	return this.strName;
    }
    
    /**
     * Set name of state.
     * @param name
     */
    public void setName(String name) {
    	this.strName = name;
    }
    
    /**
     * Get index of state.
     * @return index
     */
    public int getIndex() {
    	return this.intIndex;
    }
    
    /**
     * Set index of state.
     * @param index
     */
    public void setIndex(int index) {
    	this.intIndex = index;
    }
    
    @Override
    /**
     * To string for state.
     * @return info about state
     */
    public String toString() {
    	return this.strName;
    }
    
    @Override
    /**
     * Check equality of two states.
     * @param o
     * @return true (they are equal), or false (they aren't equal)
     */
    public boolean equals(Object o) {
        // Compares names only; the index plays no part, and the class must match exactly.
        if(o != null && o.getClass() == this.getClass()) {
            State tmp = (State)o;
            // The other state's name must be non-null here or compareTo throws.
            return tmp.getName().compareTo(strName) == 0;
        } else {
            return false;
        }
    }
    
    @Override
    /**
     * HashCode for state.
     */
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + (this.strName != null ? this.strName.hashCode() : 0);
        return hash;
    }

}
