/*
 * Base for response models that carries a status code and a message, which starts as an empty
 * string; isSuccess is true only when statusCode is 0, and toString renders the whole object as
 * JSON through the shared JsonUtils instance.
 */
package com.obbelix.common.model;

import com.obbelix.common.util.JsonUtils;

import java.io.Serializable;

public class BBObject implements Serializable {

	private static final long serialVersionUID = -7007529319848861177L;

	/** result code, 0 is success */
	protected int statusCode;

	/** message */
	protected String msg = "";

	public BBObject() {
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getMsg() {
		return msg;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}

	@Override
	public String toString() {
		try {
			return JsonUtils.getInstance().toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If JSON rendering throws, the stack trace is printed and Object's class-and-hash form is
		// returned.
		return super.toString();
	}
}
