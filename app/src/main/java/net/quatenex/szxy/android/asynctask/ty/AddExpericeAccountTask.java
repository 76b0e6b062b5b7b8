/*
 * Submits a trial-account application for a student to the server. The constructor captures the
 * phone, school, class, student and parent details, and doHttpRequest posts them as form fields to
 * addExpericeAppointment.htm under the base address of the LoginedUser passed as the first Params
 * element. The JSON reply becomes a Result: success carries the server's message, and an empty
 * reply, a "success" other than "1" or an unparsable reply each give a failed Result.
 */
package net.quatenex.szxy.android.asynctask.ty;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 提交体验号申请任务
 * 
 */
public class AddExpericeAccountTask extends AbstractTask{

	private String phone;// 申请体验号手机号码
	private String schoolId;// 学校编号
	private String classId;// 被选择班级编号
	private String className;// 被选择班级名称
	private String studentName;// 学生名称
	private String studentSexStr;// 学生性别
	private String parentName;// 家长的姓名
	
	public AddExpericeAccountTask(Context context,String phone,
			String schoolId,String classId,String className,String studentName,String studentSexStr,String parentName) {
		super(context);
		this.phone = phone;
		this.schoolId = schoolId;
		this.classId = classId;
		this.className = className;
		this.studentName = studentName;
		this.studentSexStr = studentSexStr;
		this.parentName = parentName;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] must hold a LoginedUser, but it only supplies the base URL; none of its own
		// fields are sent.
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phone", phone);
		paramsMap.put("schoolId", schoolId);
		paramsMap.put("classId", classId);
		paramsMap.put("className", className);
		paramsMap.put("studentName", studentName);
		paramsMap.put("studentSexStr", studentSexStr);
		paramsMap.put("parentName", parentName);
		
		String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		String url = etohUrl + "/sx/addExpericeAppointment.htm";
		String ret = HttpUtils.requestURLPost(url, paramsMap, "");
		Result result;
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug(ret);
			try {
				JSONObject obj = new JSONObject(ret);
				String success = obj.getString("success");
				// Any value other than "1" counts as failure, and the server's "message" is shown.
				// If that key is missing, getString throws and the generic data error below is
				// used instead.
				if (!"1".equals(success)) {
					result = new Result(false, obj.getString("message"));
				} else {
					result = new Result(true,obj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				result = new Result(false, "服务器返回数据错误");
			}
		}
		return result;
	}
}
