package org.brirolor.samplebroker.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Routes each incoming message to the public handleMessage methods whose
 * parameter type fits it. Each handler object gets the message once, through
 * its most specific fitting method; a message that no one handles is dropped.
 */
@Service
public class MessageDispatcher
{
  private static Logger log = Logger.getLogger(MessageDispatcher.class);

  // handler -> its registered handleMessage methods, in registration order
  private Map<Object, Set<Method>> registry = new LinkedHashMap<>();

  /**
   * Registers every public one-argument handleMessage method of the handler.
   */
  public void registerHandlers (Object handler)
  {
    for (Method method : handler.getClass().getMethods()) {
      if (isHandler(method))
        register(handler, method);
    }
  }

  /**
   * Registers the handler's handleMessage method for the given message type.
   * A method that is already registered stays registered once.
   */
  public void registerMessageHandler (Object handler, Class<?> messageType)
  {
    for (Method method : handler.getClass().getMethods()) {
      if (isHandler(method) && method.getParameterTypes()[0] == messageType) {
        register(handler, method);
        return;
      }
    }
    log.warn("no handleMessage(" + messageType.getSimpleName() + ") on "
             + handler.getClass().getSimpleName());
  }

  /**
   * Delivers a message to each handler that has a fitting method.
   */
  public void route (Object message)
  {
    List<Object> handlers = new ArrayList<>(registry.keySet());
    for (Object handler : handlers) {
      Method best = null;
      for (Method method : registry.get(handler)) {
        Class<?> type = method.getParameterTypes()[0];
        if (type.isInstance(message)
            && (best == null || best.getParameterTypes()[0].isAssignableFrom(type)))
          best = method;
      }
      if (best != null)
        invoke(handler, best, message);
    }
  }

  private boolean isHandler (Method method)
  {
    return method.getName().equals("handleMessage") && method.getParameterCount() == 1
        && !Modifier.isStatic(method.getModifiers());
  }

  private void register (Object handler, Method method)
  {
    registry.computeIfAbsent(handler, h -> new LinkedHashSet<>()).add(method);
  }

  private void invoke (Object handler, Method method, Object message)
  {
    try {
      method.setAccessible(true);
      method.invoke(handler, message);
    }
    catch (InvocationTargetException ite) {
      log.error(handler.getClass().getSimpleName() + " failed on "
                + message.getClass().getSimpleName(), ite.getCause());
    }
    catch (IllegalAccessException iae) {
      log.error("cannot call " + method, iae);
    }
  }
}
