/*
 * Stand-in for the host library's TimeService: the simulation clock, one per JVM.
 */
package org.brirolor.common;

public class TimeService
{
  private static final TimeService instance = new TimeService();

  public static TimeService getInstance ()
  {
    return instance;
  }
}
