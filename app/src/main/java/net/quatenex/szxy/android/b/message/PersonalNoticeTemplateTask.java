/*
 * Downloads the account's personal notice templates and returns their text as a list of strings in
 * server order. doRequest posts the account id, taken from the LoginedUser in the first parameter,
 * and keeps only each entry's content field. Empty replies, non-"1" success values, malformed JSON
 * and other exceptions each become a failure Result.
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
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalNoticeTemplateTask extends NetworkRequestTask {

	public PersonalNoticeTemplateTask(Context context, boolean showDialog) {
		super(context, showDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getValue();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", loginedUser.getAccountId());
		Result result;
		try {
			String responseStr = HttpUtil.post(loginedUser.getWebsiteConfig().getBaseUrl() + "/message/getPersonalNoticeTemplateList.htm", paramMap, loginedUser.getAccountId());
			if (StringUtils.isEmpty(responseStr)) {
				result = new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject jo = new JSONObject(responseStr);
					if ("1".equals(jo.getString("success"))) {
						List<String> list = new ArrayList<String>();
						JSONArray ja = jo.getJSONArray("objectList");
						// The array length is read once before the loop; an empty objectList gives
						// a successful Result with an empty list.
						int len = ja.length();
						for (int i=0; i<len; i++) {
							// Each element is cast to JSONObject. A non-object element throws
							// ClassCastException, which is not a JSONException, so it reaches the
							// outer catch and is reported as a generic request failure.
							list.add(((JSONObject)ja.get(i)).getString("content"));
						}
						result = new Result(true, null, list);
					} else {
						// The server's message field is passed through as the failure text.
						result = new Result(false, jo.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("sxzy", e.getMessage());
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			result = new Result(false, "请求异常");
		}
		
		return result;
	}

}
