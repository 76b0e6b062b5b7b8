/*
 * Marker annotation without elements, kept at runtime for reflection.
 */
package com.evrerel.report.map.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Transient {

}
