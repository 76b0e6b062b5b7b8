package com.obbelix.common.stream;

/**
 * Set of token type base on json syntax.
 */
public enum JsonToken {

	/**
	 * Denotes the start of an array.
	 */
	BEGIN_ARRAY,

	/**
	 * Denotes the end of an array.
	 */
	END_ARRAY,

	/**
	 * Denotes the start of an object.
	 */
	BEGIN_OBJECT,

	/**
	 * Denotes the end of an object.
	 */
	END_OBJECT,

	/**
	 * Denotes the name of an object member or key.
	 */
	NAME,

	/**
	 * Denotes a string value.
	 */
	STRING,

	/**
	 * Denotes a numerical value, either decimal or integral.
	 */
	NUMBER,

	/**
	 * Denotes a boolean value.
	 */
	BOOLEAN,

	/**
	 * Denotes a null value.
	 */
	NULL,

	/**
	 * Denotes the end of json.
	 */
	END_DOCUMENT
}
