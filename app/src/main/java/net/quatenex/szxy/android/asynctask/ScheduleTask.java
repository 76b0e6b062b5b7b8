/*
 * Loads the current attendance records for the logged-in account: posts the account id to the
 * schedule endpoint and converts the objectList array of the reply into a list of Schedule entries
 * carried by a successful Result.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生当前考勤记录加载task
 */
public class ScheduleTask extends AbstractTask {

	public ScheduleTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// Only params[0] is read, as the LoginedUser.
		LoginedUser user = (LoginedUser) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", user.getAccountId());
		String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/schedule/getParStuCurrentSchedule.htm", paramsMap, user.getAccountId());
		Result result = null;
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug(ret);
			JSONObject obj;
			try {
				obj = new JSONObject(ret);
				if (!"1".equals(obj.getString("success"))) {
					result = new Result(false, obj.getString("message"));
				} else {
					ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
					// objectList is read from the top level of the reply, beside success, not from
					// inside message.
					JSONObject msg = new JSONObject(ret);
					JSONArray objectList = msg.getJSONArray("objectList");
					int n = objectList.length();
					// Each element needs recordTime and an integer ioType, stored through
					// setIoFlag; one missing or malformed entry fails the whole load with the
					// parse-error Result. An empty array still succeeds with an empty list.
					for (int i = 0; i < n; i++) {
						JSONObject object = (JSONObject) objectList.get(i);
						Schedule schedule = new Schedule();
						schedule.setRecordTime(object.getString("recordTime"));
						schedule.setIoFlag(object.getInt("ioType"));
						
						scheduleList.add(schedule);
					}

					result = new Result(true, null,scheduleList);
				}
			} catch (JSONException e) {
				LogUtils.error("", e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;

	}
}
