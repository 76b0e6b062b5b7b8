/*
 * Checked IOException subtype with a message-only constructor, so any handler catching IOException
 * also catches it.
 */
package com.obbelix.common.stream;

import java.io.IOException;

public final class MalformedJsonException extends IOException {
	private static final long serialVersionUID = 1L;

	public MalformedJsonException(String msg) {
		super(msg);
	}
}
