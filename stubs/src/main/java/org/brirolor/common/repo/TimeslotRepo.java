/*
 * Stand-in for the host library's TimeslotRepo: the timeslots of the current game, kept current
 * by the broker's core from each TimeslotUpdate.
 */
package org.brirolor.common.repo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirolor.common.Timeslot;
import org.springframework.stereotype.Service;

@Service
public class TimeslotRepo
{
  private Map<Integer, Timeslot> timeslots = new HashMap<>();
  private int current = -1;
  private int firstEnabled;
  private int lastEnabled = -1;

  /** Forgets the timeslots of an earlier game. */
  public void recycle ()
  {
    timeslots.clear();
    current = -1;
    lastEnabled = -1;
  }

  /** Records the current timeslot and the range open for trading. */
  public void update (int current, int firstEnabled, int lastEnabled)
  {
    this.current = current;
    this.firstEnabled = firstEnabled;
    this.lastEnabled = lastEnabled;
  }

  public Timeslot findBySerialNumber (int serialNumber)
  {
    return timeslots.computeIfAbsent(serialNumber, Timeslot::new);
  }

  public Timeslot currentTimeslot ()
  {
    return current < 0 ? null : findBySerialNumber(current);
  }

  public int currentSerialNumber ()
  {
    return current;
  }

  public List<Timeslot> enabledTimeslots ()
  {
    List<Timeslot> result = new ArrayList<>();
    for (int n = firstEnabled; n <= lastEnabled; n++)
      result.add(findBySerialNumber(n));
    return result;
  }
}
