/*
 * Declares an empty class with no fields or methods.
 */
package org.brirolor.samplebroker.ContractExpert.Tools;

public class ContractExpertTools {

}
