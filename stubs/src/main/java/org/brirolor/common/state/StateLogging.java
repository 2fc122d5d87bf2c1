/*
 * Stand-in for the host library's StateLogging, which the project's BalancingControlEvent imports
 * but does not call.
 */
package org.brirolor.common.state;

public class StateLogging
{
}
