/*
 * The first test runs BrokerMain in a child JVM with server.timeslots=3 and requires it to finish
 * within two minutes with exit code zero. Its log must contain both an activation line and "game
 * over". The second test checks the log and beans that GameFixture holds for its test game.
 */
package org.brirolor.samplebroker.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.brirolor.common.Competition;
import org.brirolor.common.repo.CustomerRepo;
import org.brirolor.samplebroker.GameFixture;
import org.junit.jupiter.api.Test;

class StartTest
{
  @Test
  void mainPlaysTheGameToItsEndAndExitsZero () throws Exception
  {
    // Uses the java binary of the JVM running the test, and that JVM's class path, so the child
    // runs the same code.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                                         BrokerMain.class.getName(), "server.timeslots=3")
        // in target/, the test game's parent: the files it writes stay apart from the test game's
        .directory(new File("..")).redirectErrorStream(true)
        .redirectOutput(new File("../start-test.log")).start();
    // waitFor returns false if the child is still running after 120 seconds, which fails the test
    // before the exit value is read.
    assertTrue(process.waitFor(120, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue());
    String output = Files.readString(Path.of("../start-test.log"));
    assertTrue(output.contains("activate timeslot 362") && output.contains("game over"));
  }

  @Test
  void everyTimeslotIsActivatedInOrderOnTheCompetitionsCustomers ()
  {
    List<String> log = GameFixture.log(BrokerContextService.class);
    int first = GameFixture.FIRST_TIMESLOT;
    for (int i = 0; i < GameFixture.TIMESLOTS; i++)
      assertTrue(log.contains("activate timeslot " + (first + i)), "timeslot " + (first + i));
    // The last timeslot activated must be the current one, for example first 10 and 4 timeslots
    // give 13.
    assertEquals(first + GameFixture.TIMESLOTS - 1,
                 GameFixture.bean(BrokerContextService.class).getCurrentTimeslot());
    assertEquals(Competition.currentCompetition().getCustomers(),
                 GameFixture.bean(CustomerRepo.class).list());
  }
}
