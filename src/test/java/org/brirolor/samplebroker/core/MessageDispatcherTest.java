/*
 * Checks which handleMessage overload of a registered Handler the dispatcher picks for each routed
 * message. The lists show both the overload that received a message and how often it did. The
 * first test registers the handler through registerHandlers and then twice more for Integer, and
 * each message must still arrive exactly once. The second test registers only String.
 */
package org.brirolor.samplebroker.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageDispatcherTest
{
  /**
   * Each overload appends to its own list, so the assertions can tell which overload the
   * dispatcher called.
   */
  static class Handler
  {
    List<Object> numbers = new ArrayList<>();
    List<Object> integers = new ArrayList<>();
    List<Object> strings = new ArrayList<>();

    public void handleMessage (Number n)
    {
      numbers.add(n);
    }

    public void handleMessage (Integer i)
    {
      integers.add(i);
    }

    public void handleMessage (String s)
    {
      strings.add(s);
    }
  }

  @Test
  void messageGoesToTheMostSpecificFittingHandlerOnce ()
  {
    MessageDispatcher dispatcher = new MessageDispatcher();
    Handler handler = new Handler();
    dispatcher.registerHandlers(handler);
    dispatcher.registerMessageHandler(handler, Integer.class);
    dispatcher.registerMessageHandler(handler, Integer.class);

    dispatcher.route(7);
    // 2.5 autoboxes to Double, which fits only the Number overload.
    dispatcher.route(2.5);
    dispatcher.route("x");

    // A one-element list shows that neither the repeated Integer registration nor the fitting
    // Number overload caused a second delivery of 7.
    assertEquals(List.of(7), handler.integers);
    assertEquals(List.of(2.5), handler.numbers);
    assertEquals(List.of("x"), handler.strings);
  }

  @Test
  void registeredTypeOnlyAndUnhandledMessagesAreDropped ()
  {
    MessageDispatcher dispatcher = new MessageDispatcher();
    Handler handler = new Handler();
    dispatcher.registerMessageHandler(handler, String.class);

    // 7 fits the Integer and Number overloads, but only String was registered, so both lists must
    // stay empty; new Object() fits no overload at all.
    dispatcher.route(7);
    dispatcher.route(new Object());
    dispatcher.route("y");

    assertEquals(List.of("y"), handler.strings);
    assertEquals(List.of(), handler.integers);
    assertEquals(List.of(), handler.numbers);
  }
}
