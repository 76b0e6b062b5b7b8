/*
 * Runtime-retained annotation whose single required element is the string name.
 */
package com.evrerel.report.map.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TableName {
	String name();
}
