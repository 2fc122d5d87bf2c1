package org.brirolor.samplebroker.interfaces;

import java.util.List;

import org.joda.time.Instant;
import org.brirolor.common.Broker;

/**
 * Access point for common broker capabilities.
 */
public interface BrokerContext
{
  
  /**
   * Registers a message handler for a given message type.
   */
  public void registerMessageHandler(Object handler, Class<?> messageType);

  /**
   * Sends a message to the server.
   */
  public void sendMessage(Object message);
  
  /**
   * Returns the broker object.
   */
  public Broker getBroker();
  
  /**
   * Returns the broker name.
   */
  public String getBrokerUsername ();
  
  /**
   * Returns the base time of the simulation.
   */
  public Instant getBaseTime ();

  /**
   * Returns the length of the usage record (tx -> usage delay).
   */
  public int getUsageRecordLength ();

  /**
   * Returns the index of the current simulation timeslot.
   */
  public int getCurrentTimeslot ();


  /**
   * Returns list of brokers.
   */
  public List<String> getBrokerList ();
  
  public void displayMessage (String string, String displayString);
}
