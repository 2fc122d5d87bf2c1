package org.brirolor.samplebroker.interfaces;

/**
 * Implemented by services that must be set up at the start of each game,
 * before the first message arrives.
 */
public interface Initializable
{
  /**
   * Called once per game with the broker context.
   */
  public void initialize (BrokerContext broker);
}
