/*
 * Retrieves the classes available to the logged-in teacher as Clazz objects that carry only an id
 * and a name. doRequest takes the LoginedUser from the first parameter. Besides the account id, it
 * sends the user's class-charge and grade-charge flags. Each outcome is wrapped in a Result:
 * success with the class list, or failure with a message.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherClassListTask extends NetworkRequestTask {

	public TeacherClassListTask(Context context, boolean showDialog) {
		super(context, showDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getValue();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", loginedUser.getAccountId());
		// String.valueOf sends the flags as the words "true" or "false". For example, a
		// class-charge teacher who is not grade-charge sends isClassChargeTeacherStr=true and
		// isGradeChargeTeacherStr=false.
		paramMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
		paramMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
		Result result;
		try {
			String responseStr = HttpUtil.post(loginedUser.getWebsiteConfig().getBaseUrl() + "/message/getClassListByTeaType.htm", paramMap, loginedUser.getAccountId());
			// A null or empty reply becomes a connection-failure Result.
			if (StringUtils.isEmpty(responseStr)) {
				result = new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject jo = new JSONObject(responseStr);
					if ("1".equals(jo.getString("success"))) {
						List<Clazz> classList = new ArrayList<Clazz>();
						// Only classId and className are read; the subject fields of each Clazz
						// stay unset.
						JSONArray ja = jo.getJSONArray("objectClassList");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							Clazz item = new Clazz();
							item.setClassId(j.getString("classId"));
							item.setClassName(j.getString("className"));
							classList.add(item);
						}
						result = new Result(true, null, classList);
					} else {
						// Any success value other than "1" returns the server's message as the
						// failure text.
						result = new Result(false, jo.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("sxzy", e.getMessage());
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			// Exceptions other than JSONException, including any from the post, give a generic
			// failure Result without logging.
			result = new Result(false, "请求异常");
		}
		
		return result;
	}

}
