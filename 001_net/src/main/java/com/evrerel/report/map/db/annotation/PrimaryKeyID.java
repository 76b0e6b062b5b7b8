package com.evrerel.report.map.db.annotation;

/**
 * Marker with no members; only its presence on an element carries meaning.
 */
public @interface PrimaryKeyID {

}
