/*
 * Stand-in for the host library's Broker (the game server's shared domain classes are not
 * available). Only the members that the built code calls.
 */
package org.brirolor.common;

public class Broker
{
  private String username;

  public Broker (String username)
  {
    this.username = username;
  }

  public String getUsername ()
  {
    return username;
  }

  @Override
  public String toString ()
  {
    return username;
  }
}
