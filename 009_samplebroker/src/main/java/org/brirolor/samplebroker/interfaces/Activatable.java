package org.brirolor.samplebroker.interfaces;

/**
 * Implemented by services that act once in each timeslot.
 */
public interface Activatable
{
  /**
   * Called once per timeslot, after the timeslot's messages have been handled.
   */
  public void activate (int timeslot);
}
