package org.brirolor.samplebroker.MarketExpert.MEMDP.Tools;

/**
 * Actions are identified by name alone.
 */
public class Action {
	private String strName;

	/**
	 * Constructor.
	 */
	public Action() {

	}
	
	/**
	 * Constructor.
	 * @param name
	 */
	public Action(String name) {
		this.strName = name;
	}
	
	/**
	 * Get name of action.
	 * @return name
	 */
	public String getName() {
		return this.strName;
	}
	
	/**
	 * Set name of action.
	 * @param name
	 */
	public void setName(String name) {
		this.strName = name;
	}
	
	/**
	 * To string for action.
	 * @return info about action
	 */
	@Override
	public String toString() {
		return "Action: " + this.strName;
	}
	@Override
	/**
	 * Check equality of two actions.
	 * @param o
	 * @return true (they are equal), or false (they aren't equal)
	 */
	public boolean equals(Object o) {
	    // Only the exact same class matches, so an instance of a subclass never equals an Action.
	    if(o != null && o.getClass() == this.getClass()) {
	        Action tmp = (Action)o;
	        // The other action's name must be non-null here or compareTo throws.
	        return tmp.getName().compareTo(strName) == 0;
	    } else {
	        return false;
	    }
	}
	
	@Override
	/**
	 * HashCode for action.	 
	 */
	public int hashCode() {
	    // Hashes only the name, matching equals.
	    int hash = 5;
	    hash = 59 * hash + (this.strName != null ? this.strName.hashCode() : 0);
	    return hash;
	}	
	
}
