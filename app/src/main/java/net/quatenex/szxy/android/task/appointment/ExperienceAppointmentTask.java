/*
 * Submits an experience-appointment form: the phone, school, class, student and parent values
 * captured in the constructor are posted to the appointment endpoint. The reply becomes a Result
 * carrying the server's message. Only the server URL is taken from the LoginedUser in params[0];
 * none of its account data is sent, and HttpUtil gets "" where the other tasks pass the account
 * id. An empty reply maps to a connection-failure Result and malformed JSON to a data-error
 * Result.
 */
package net.quatenex.szxy.android.task.appointment;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约体验
 */
public class ExperienceAppointmentTask extends BaseRequestTask {

	/**
	 * The form values are set only in the constructor and read in request; nothing in this class
	 * changes them afterwards.
	 */
	private String phone;
	private String schoolId;
	private String classId;
	private String className;
	private String studentName;
	private String studentSex;
	private String parentName;

	public ExperienceAppointmentTask(Context context, String phone, String schoolId,
			String classId, String className, String studentName, String studentSex,
			String parentName) {
		// Uses the single-argument super constructor, unlike the other tasks, which pass a
		// showProgress flag.
		super(context);
		this.phone = phone;
		this.schoolId = schoolId;
		this.classId = classId;
		this.className = className;
		this.studentName = studentName;
		this.studentSex = studentSex;
		this.parentName = parentName;
	}

	@Override
	protected Result request(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("phone", this.phone);
		urlParams.put("schoolId", this.schoolId);
		urlParams.put("classId", this.classId);
		urlParams.put("className", this.className);
		urlParams.put("studentName", this.studentName);
		// The sex value is sent under the key "studentSexStr", not "studentSex".
		urlParams.put("studentSexStr", this.studentSex);
		urlParams.put("parentName", this.parentName);

		String apiUrl = loginedUser.getWebsiteConfig().getServerUrl() + "/sx/addExpericeAppointment.htm";
		String json = HttpUtil.requestUrl(apiUrl, urlParams, "");
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		} else {
			try {
				JSONObject object = new JSONObject(json);
				// Success and refusal both return the server's "message" text; a missing key falls
				// into the data-error branch.
				if ("1".equals(object.getString("success"))) {
					return new Result(true, object.getString("message"));
				} else {
					return new Result(false, object.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("sxzy", e.getMessage());
				return new Result(false, "服务器返回数据错误");
			}
		}
	}

}
