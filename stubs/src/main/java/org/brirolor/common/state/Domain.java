/*
 * Stand-in for the host library's Domain annotation: marks a class of the game's domain.
 */
package org.brirolor.common.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Domain
{
}
