/*
 * Declares an empty class with no fields or methods.
 */
package org.brirolor.samplebroker.BalanceExpert.Tools;

public class BalanceExpertTools {

}
