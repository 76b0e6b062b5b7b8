/*
 * Stand-in for the annotations of the JSON bean library the obbelix models use (not served by a
 * registry): BeanOption names the JSON key a model is read from, and whether that applies.
 */
package com.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BeanOption {

    String key();

    boolean enabled() default true;
}
