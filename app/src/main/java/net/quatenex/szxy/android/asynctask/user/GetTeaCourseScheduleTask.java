/*
 * Fetches the current week's timetable for the logged-in teacher. doHttpRequest posts the account
 * id of the LoginedUser in the first Params to getTeaCurrentWeekCourseSchedule.htm, turns each
 * objectList entry into a CourseInfo, and returns the list as the Result value. Failures become
 * Results carrying a fixed text or the server's message.
 */
package net.quatenex.szxy.android.asynctask.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.clazz.CourseInfo;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前登录老师当前周课程表信息
 */
public class GetTeaCourseScheduleTask extends AbstractTask{

	public GetTeaCourseScheduleTask(Context context,boolean isShowProgressDialog){
		super(context,isShowProgressDialog);
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
	
		LoginedUser user = (LoginedUser)params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId",user.getAccountId());
		String url = user.getWebsiteConfig().getEtohUrl() + "/courseSchedule/getTeaCurrentWeekCourseSchedule.htm";
		// The account id goes both in the form fields and as the third argument to the HTTP
		// helper.
		String ret = HttpUtils.requestURLPost(url, paramsMap,user.getAccountId());
		Result result;
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug(ret);
			try {
				JSONObject obj = new JSONObject(ret);
				String success = obj.getString("success");
				if (!"1".equals(success)) {
					result = new Result(false, obj.getString("message"));
				} else {
					ArrayList<CourseInfo> teaCourseList = new ArrayList<CourseInfo>();
					// The reply is parsed again instead of reusing obj; the content is identical.
					// An empty objectList still yields success with an empty list.
					JSONArray objectList = new JSONObject(ret).getJSONArray("objectList");
					CourseInfo teaCourse;
					int n = objectList.length(); 
					for(int i=0; i < n; i++) {
						JSONObject object = (JSONObject) objectList.get(i);
						// Unlike the parent version, className is required here and the
						// teacher-name slot is always "". Example:
						// {"dayOfweek":1,"section":4,"subjectName":"Math","className":"Class 2"}
						// gives CourseInfo(1, 4, "Math", "Class 2", "").
						teaCourse = new CourseInfo(object.getInt("dayOfweek"),object.getInt("section"),object.getString("subjectName"),object.getString("className"),"");

						teaCourseList.add(teaCourse);
					}
					result = new Result(true, null,teaCourseList);
				}
			} catch (JSONException e) {
				// Any missing key or non-integer day or section in any entry makes the whole
				// request fail.
				LogUtils.error("",e);
				result = new Result(false, "服务器返回错误");
			}
		}
		
		return result;
	}

}
