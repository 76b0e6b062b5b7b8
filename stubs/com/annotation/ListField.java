/*
 * Stand-in for the annotations of the JSON bean library the obbelix models use (not served by a
 * registry): ListField names the field of a model that holds its list of items.
 */
package com.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ListField {

    String name();
}
