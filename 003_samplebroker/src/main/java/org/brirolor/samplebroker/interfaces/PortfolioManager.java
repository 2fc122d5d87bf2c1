/*
 * Declares usage collection from a start index over a given count, plus a revoke check.
 */
package org.brirolor.samplebroker.interfaces;

public interface PortfolioManager {

	double collectUsage(int from, int howMany);

	boolean checkRevoke();

}
