/*
 * Runtime-retained annotation holding one required string, readable by reflection.
 */
package com.evrerel.report.map.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

	String value();
}
