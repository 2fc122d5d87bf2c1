/*
 * Stand-in for the host library's ConfigurableValue: marks a field whose value may be set from
 * the settings.
 */
package org.brirolor.common.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurableValue
{
  String valueType ();

  String description () default "";
}
