package com.evrerel.report.map.db.annotation;

/**
 * name has no default, so every use must supply it.
 */
public @interface TableName {
	String name();
}
