package org.brirolor.samplebroker.tariffagent.fptagent;

/**
 * This class defines and sets the states for our exit-fpt agent.
 */
public class FPTAgentState {
	Integer prs;	/* price range is switching */
	Integer ps;		/* power signal */
	Integer cps;	/* consumption position */
	Integer pps;	/* production position */
	
	/**
	 * A value of -1 in every field marks a state not yet updated.
	 */
	FPTAgentState() {
		pps = cps = ps = prs = -1;
	}
	
	FPTAgentState(Integer prs, Integer ps, Integer cps, Integer pps) {
		this.prs = prs;
		this.ps = ps;
		this.cps = cps;
		this.pps = pps;
	}
	
	Integer getPRS() {return prs;}
	
	Integer getPS() {return ps;}
	
	Integer getCPS() {return cps;}
	
	Integer getPPS() {return pps;}
	
	void updatePRS(double pcmin, double ppmax) {
		pcmin = Math.abs(pcmin);
		ppmax = Math.abs(ppmax);
		// Ties go to 1.
		if (pcmin > ppmax)
			prs = 0;
		else prs = 1;
	}
	
	/**
	 * Sets ps to 0 if total consumption and total production are equal,
	 * 1 if total demand is more than total supply,
	 * 2 if total demand is less than total supply.
	 * @param totalC total consumption of broker
	 * @param totalP total production of broker
	 */
	void updatePS(double totalC, double totalP) {
		totalC = Math.abs(totalC);
		totalP = Math.abs(totalP);
		// Exact double comparison, so 0 needs equal magnitudes.
		if (totalC == totalP)
			ps = 0;
		else if (totalC > totalP)
			ps = 1;
		else ps = 2;
	}
	
	void updateCPS(double pcmin, double ppmin, double ownC) {
		pcmin = Math.abs(pcmin);
		ppmin = Math.abs(ppmin);
		ownC = Math.abs(ownC);
		
		double top_ref = pcmin;
		double mid_ref = (pcmin + ppmin)/2.0;
		double thresh_ref = (top_ref + mid_ref)/2.0;
		
		// Bands run from 0, above pcmin, down to 3, at or below the mid point. Example: pcmin 0.10
		// and ppmin 0.02 give mid 0.06 and threshold 0.08, so 0.09 yields 1.
		if(top_ref < ownC)
			cps = 0;
		else if (thresh_ref < ownC && ownC <= top_ref)
			cps = 1;
		else if (mid_ref < ownC && ownC <= thresh_ref)
			cps = 2;
		else cps = 3;		
	}
	
	void updatePPS(double pcmin, double ppmin, double ownP) {
		pcmin = Math.abs(pcmin);
		ppmin = Math.abs(ppmin);
		ownP = Math.abs(ownP);
		
		double bottom_ref = ppmin;
		double mid_ref = (pcmin + ppmin)/2.0;
		double thresh_ref = (bottom_ref + mid_ref)/2.0;
		
		// Mirrors updateCPS from below. The same inputs give threshold 0.04, so 0.05 yields 2.
		if(bottom_ref >= ownP)
			pps = 0;
		else if (thresh_ref >= ownP && ownP > bottom_ref)
			pps = 1;
		else if (mid_ref >= ownP && ownP > thresh_ref)
			pps = 2;
		else pps = 3;
	}
	
	public String toString() {
		String state_str = new String("<" + prs + "," + ps + "," + cps + "," +pps + ">");
		return state_str;
	}
}
