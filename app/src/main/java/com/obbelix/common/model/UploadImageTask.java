/*
 * Image upload task whose full constructor passes aid to UploadTask as the task id with type
 * TYPE_IMAGE, so the task starts at UPLOAD_STATUS_PRE stamped with the current time. It also
 * stores the uid, file path, callback url and body, and a parameter map. The no-arg constructor
 * leaves all of these null. The public string constants are fixed key names such as "uid" and
 * "ocrTime".
 */
package com.obbelix.common.model;

import java.util.Map;

public class UploadImageTask extends UploadTask {

	private static final long serialVersionUID = -2613884349725576072L;
	// callback url for task
	private String callbackUrl;
	private String imagePath;
	private String callbackBody;
	private Map<String, String> params;
	private String uid;
	public static final String UID = "uid";
	public static final String AID = "aid";
	public static final String SID = "sid";
	public static final String RES_TYPE = "res_type";
	public static final String BLUR_VALUE = "blur_value";
	public static final String SUBJECT = "subject";
	public static final String OCR_TIME = "ocrTime";
	public static final String LIVE_ORDER_ID = "liveOrderId";
	public static final String PHOTO_TYPE = "photoType";

	public UploadImageTask() {
		super();
	}

	/**
	 * The params map is stored as given, without a copy, so later changes made by the caller show
	 * through getParams.
	 */
	public UploadImageTask(String uid, String aid, String filePath,
			String callbackUrl, String callbackBody, Map<String, String> params) {
		super(aid, TYPE_IMAGE);
		this.uid = uid;
		this.callbackUrl = callbackUrl;
		this.imagePath = filePath;
		this.callbackBody = callbackBody;
		this.params = params;
	}

	public String getImagePath() {
		return imagePath;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
