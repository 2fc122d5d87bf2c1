/*
 * Checks that ReadClearedBook.main reads a cleared-trade book from the working directory and
 * prints a dashed header per timeslot, followed by one line per hour with energy and price. The
 * test copies a classpath resource into the working directory and sends System.out to a buffer. A
 * finally block then restores the console and deletes the copy, so a failing run leaves no file
 * behind.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class ReadClearedBookTest
{
  /**
   * main reads transactionBook-off-0.txt from the working directory: per
   * timeslot, the hours in order, a later line of the same hour replacing
   * the earlier one.
   */
  @Test
  void mainPrintsEachTimeslotsEnergyAndPricePerHour () throws Exception
  {
    Path book = Paths.get("transactionBook-off-0.txt");
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    try (InputStream data = getClass().getResourceAsStream("/transactionBook-off-0.txt")) {
      // Files.copy throws FileAlreadyExistsException if a file of this name already sits in the
      // working directory, so a leftover copy makes the test fail here.
      Files.copy(data, book);
      System.setOut(new PrintStream(printed, true, "UTF-8"));
      ReadClearedBook.main(new String[0]);
    }
    finally {
      System.setOut(console);
      Files.deleteIfExists(book);
    }
    // The expected text is built with the platform line separator because println writes that
    // separator.
    String n = System.lineSeparator();
    assertEquals("-----------------------------------370" + n
                 + "3 1.0 -25.0" + n
                 + "9 2.5 -30.0" + n
                 + "-----------------------------------371" + n
                 + "10 0.5 -35.0" + n,
                 printed.toString("UTF-8"));
  }
}
