/*
 * Abstract upload job with an id, a type, a status and a creation time. Status is a string code:
 * UPLOAD_STATUS_SUCCESS is "0", UPLOAD_STATUS_ING "-1", UPLOAD_STATUS_FAILE "-2" and
 * UPLOAD_STATUS_PRE "-3". Both constructors start at UPLOAD_STATUS_PRE, and setStatus accepts any
 * string without checking it.
 */
package com.obbelix.common.model;

import com.obbelix.common.util.JsonUtils;

import java.io.Serializable;

public abstract class UploadTask implements Serializable {

	public static final String UPLOAD_STATUS_SUCCESS = "0";
	public static final String UPLOAD_STATUS_ING = "-1";
	public static final String UPLOAD_STATUS_FAILE = "-2";
	public static final String UPLOAD_STATUS_PRE = "-3";

	public static final int TYPE_IMAGE = 1;

	private static final long serialVersionUID = 5808997986540218889L;
	private String taskId;
	private int taskType;
	private String status;
	private long createTime;

	public UploadTask() {
		super();
		this.status = UPLOAD_STATUS_PRE;
	}

	/**
	 * ownerId becomes the taskId; only this constructor stamps createTime, so the no-arg form
	 * leaves it 0.
	 */
	public UploadTask(String ownerId, int taskType) {
		super();
		this.taskId = ownerId;
		this.taskType = taskType;
		this.status = UPLOAD_STATUS_PRE;
		this.createTime = System.currentTimeMillis();
	}

	public String getTaskId() {
		return taskId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Unlike BBObject, this returns null rather than a fallback string when JSON rendering throws.
	 */
	@Override
	public String toString() {
		try {
			return JsonUtils.getInstance().toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
