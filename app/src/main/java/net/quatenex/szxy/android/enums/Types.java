/*
 * Five tags for the kind of value a stored preference holds.
 */
package net.quatenex.szxy.android.enums;

/**
 * 偏好值的类型
 */
public enum Types {

	STRING, INTEGER, FLOAT, BOOLEAN, LONG;

}
