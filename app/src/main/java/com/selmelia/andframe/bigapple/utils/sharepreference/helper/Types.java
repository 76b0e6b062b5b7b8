/*
 * Value kinds a preference can hold; each constant is matched by name to the store's enum.
 */
package com.selmelia.andframe.bigapple.utils.sharepreference.helper;

/**
 * 偏好值的类型
 */
public enum Types {

    STRING, INTEGER, BOOLEAN;

}
