/*
 * Names two kinds of tariff: consumption and production.
 */
package org.brirolor.samplebroker.qLearning;

public enum TariffType {
	CONSUMPTION, PRODUCTION
}
