/*
 * Declares an empty public class with no fields or methods.
 */
package org.brirolor.samplebroker.MarketExpert.ME1.Tools;

public class ME1Tools {
}
