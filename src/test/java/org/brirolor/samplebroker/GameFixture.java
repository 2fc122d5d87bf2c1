/*
 * Plays one short game for the whole test run and lets tests query it. game() starts it lazily,
 * once, under the class lock, with a log appender, captured standard output and a GameServer
 * subclass that records every message in and out. Every other accessor calls game() first, so any
 * of them can start the game. Sent messages are tagged with the index of the last TimeslotComplete
 * received, so sent() can pick out what the broker sent while activated for a timeslot.
 */
package org.brirolor.samplebroker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.brirolor.samplebroker.core.BrokerMain;
import org.brirolor.server.GameServer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * One short game on the stand-in, played once for all tests, as the start
 * plays it; the log lines it wrote and the messages the broker sent and got
 * are kept.
 */
public class GameFixture
{
  public static final int FIRST_TIMESLOT = 360;
  public static final int TIMESLOTS = 26;

  private static AnnotationConfigApplicationContext context;
  /**
   * These lists are synchronized because the appender and the server callbacks add to them;
   * readers still lock them while iterating.
   */
  private static List<String[]> logLines = Collections.synchronizedList(new ArrayList<>());
  private static List<Object[]> sent = Collections.synchronizedList(new ArrayList<>());
  private static List<Object> received = Collections.synchronizedList(new ArrayList<>());
  /**
   * Index of the latest TimeslotComplete; it is 0 for anything sent before the first one.
   */
  private static int timeslot;
  private static ByteArrayOutputStream output = new ByteArrayOutputStream();

  public static synchronized AnnotationConfigApplicationContext game ()
  {
    if (context == null) {
      // The appender is named "capture", has no filter or layout and ignores exceptions; it keeps
      // each event's logger name and formatted text.
      AbstractAppender appender = new AbstractAppender("capture", null, null, true,
                                                       Property.EMPTY_ARRAY) {
        @Override
        public void append (LogEvent event)
        {
          logLines.add(new String[] {event.getLoggerName(),
                                     event.getMessage().getFormattedMessage()});
        }
      };
      appender.start();
      LoggerContext logContext = (LoggerContext) LogManager.getContext(false);
      // Attached to the root logger, so events from every logger are captured; updateLoggers makes
      // the change take effect.
      logContext.getConfiguration().getRootLogger().addAppender(appender, null, null);
      logContext.updateLoggers();
      // Removes a file or empty directory named qlearning from the working directory before the
      // game.
      new File("qlearning").delete();
      Properties settings = new Properties();
      settings.setProperty("server.timeslots", Integer.toString(TIMESLOTS));
      // A port nothing serves, so BrokerMain can start its price model without meeting another
      // server there.
      settings.setProperty("wholesaleMarketWithPredictionService.modelServerPort",
                           Integer.toString(freePort()));
      PrintStream console = System.out;
      // Output is captured with autoflush; the finally block restores the console even if play
      // throws, then echoes what was captured.
      System.setOut(new PrintStream(output, true));
      try {
        context = BrokerMain.play(settings, properties -> new GameServer(properties) {
          @Override
          public Consumer<Object> login (String username, Consumer<Object> inbox)
          {
            Consumer<Object> server = super.login(username, message -> {
              received.add(message);
              // The index is recorded before the message is passed on, because the broker
              // activates its services inside that call and their sends must carry this timeslot.
              if (message instanceof org.brirolor.common.msg.TimeslotComplete)
                timeslot = ((org.brirolor.common.msg.TimeslotComplete) message).getTimeslotIndex();
              inbox.accept(message);
            });
            return message -> {
              sent.add(new Object[] {timeslot, message});
              server.accept(message);
            };
          }
        });
      }
      finally {
        System.setOut(console);
        console.print(output);
      }
    }
    // If play threw, context stays null and the next call plays the game again.
    return context;
  }

  /** A port on localhost that nothing serves now. */
  public static int freePort ()
  {
    // Port 0 lets the system choose a free loopback port; the socket is closed on return, which
    // releases it.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return socket.getLocalPort();
    }
    catch (IOException ioe) {
      throw new IllegalStateException(ioe);
    }
  }

  /** The lines that the game printed on the standard output. */
  public static List<String> output ()
  {
    game();
    // The captured text is split at every kind of line break.
    return Arrays.asList(output.toString().split("\\R"));
  }

  public static <T> T bean (Class<T> type)
  {
    return game().getBean(type);
  }

  /** The messages that the class's logger wrote during the game. */
  public static List<String> log (Class<?> source)
  {
    game();
    List<String> result = new ArrayList<>();
    synchronized (logLines) {
      // Matches the logger name exactly, so a nested class's logger is not included.
      for (String[] line : logLines)
        if (line[0].equals(source.getName()))
          result.add(line[1]);
    }
    return result;
  }

  /** The messages of the type that the broker sent while activated for the timeslot. */
  public static <T> List<T> sent (Class<T> type, int timeslot)
  {
    game();
    List<T> result = new ArrayList<>();
    synchronized (sent) {
      for (Object[] entry : sent)
        if ((int) entry[0] == timeslot && type.isInstance(entry[1]))
          result.add(type.cast(entry[1]));
    }
    return result;
  }

  /** The messages of the type that the broker got. */
  public static <T> List<T> received (Class<T> type)
  {
    game();
    List<T> result = new ArrayList<>();
    synchronized (received) {
      for (Object message : received)
        if (type.isInstance(message))
          result.add(type.cast(message));
    }
    return result;
  }
}
