package com.evrerel.report.map.db.annotation;

/**
 * value has no default, so every use must supply it.
 */
public @interface Column {

	String value();
}
