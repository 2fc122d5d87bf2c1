/*
 * Holds the broker's settings in a single Properties object: the constructor loads
 * broker.properties from the classpath root, setProperties lays the command-line overrides over
 * it, and the getters read from it. configureMe copies the settings into a service's
 * @ConfigurableValue fields by reflection, so it only sees overrides made before it is called.
 */
package org.brirolor.samplebroker.core;

import java.beans.Introspector;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.brirolor.common.config.ConfigurableValue;
import org.springframework.stereotype.Service;

/**
 * The broker's settings: broker.properties from the classpath, overridden
 * by the values given on the command line.
 */
@Service
public class BrokerPropertiesService
{
  private static Logger log = Logger.getLogger(BrokerPropertiesService.class);

  private Properties properties = new Properties();

  public BrokerPropertiesService ()
  {
    // If the resource is absent, the settings start empty and every getter returns its default.
    try (InputStream in = getClass().getResourceAsStream("/broker.properties")) {
      if (in != null)
        properties.load(in);
    }
    catch (IOException ioe) {
      log.error("cannot read broker.properties", ioe);
    }
  }

  /**
   * Overrides the settings with the given ones.
   */
  public void setProperties (Properties overrides)
  {
    properties.putAll(overrides);
  }

  public Properties getProperties ()
  {
    return properties;
  }

  public String getProperty (String name, String defaultValue)
  {
    return properties.getProperty(name, defaultValue);
  }

  public int getIntegerProperty (String name, int defaultValue)
  {
    // The default is turned into text and parsed back, so both paths are parsed the same way; a
    // non-numeric value throws NumberFormatException to the caller.
    return Integer.parseInt(getProperty(name, Integer.toString(defaultValue)).trim());
  }

  /**
   * Sets each @ConfigurableValue field of the object that has a setting,
   * named by the decapitalized class name and the field name, e.g.
   * marketManagerService.minMWh.
   */
  public void configureMe (Object target)
  {
    String prefix = Introspector.decapitalize(target.getClass().getSimpleName()) + ".";
    // Walking up the superclasses also sets inherited fields, but the prefix is always the name of
    // the concrete class.
    for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
      for (Field field : clazz.getDeclaredFields()) {
        String value = properties.getProperty(prefix + field.getName());
        if (field.getAnnotation(ConfigurableValue.class) == null || value == null)
          continue;
        try {
          field.setAccessible(true);
          // A value that does not parse throws NumberFormatException, which is an
          // IllegalArgumentException, so it is logged and the field keeps its value.
          field.set(target, convert(field.getType(), value.trim()));
        }
        catch (IllegalAccessException | IllegalArgumentException e) {
          log.error("cannot set " + prefix + field.getName() + " to " + value, e);
        }
      }
    }
  }

  private Object convert (Class<?> type, String value)
  {
    if (type == double.class || type == Double.class)
      return Double.valueOf(value);
    if (type == int.class || type == Integer.class)
      return Integer.valueOf(value);
    if (type == long.class || type == Long.class)
      return Long.valueOf(value);
    if (type == boolean.class || type == Boolean.class)
      return Boolean.valueOf(value);
    if (type == Level.class)
      return Level.toLevel(value);
    // Any other type gets the raw text; if the field is not a String, field.set throws
    // IllegalArgumentException, which configureMe logs.
    return value;
  }
}
