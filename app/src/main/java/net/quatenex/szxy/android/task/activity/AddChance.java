/*
 * Posts the logged-in user's role code and user id to a fixed activity endpoint and turns the JSON
 * reply into a Result. The Result's flag follows the reply's status field, and its message is the
 * server's msg text.
 */
package net.quatenex.szxy.android.task.activity;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.HttpUtils;

import java.util.HashMap;

import net.quatenex.szxy.android.changelog.NoticeUtils;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddChance extends NetworkRequestTask {

	public AddChance(Context context, boolean needDialog) {
		super(context, needDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		// The first parameter must hold a LoginedUser; the cast fails before any request is sent
		// if it doesn't.
		LoginedUser user = (LoginedUser) params[0].getValue();

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("params[roleType]", NoticeUtils.getUserTypeCode(user
				.getUserType())); // 发送者角色类型
		requestParams.put("params[userId]", user.getUserId()); // 发送者id
		String url = "http://www.campus-activity.example/interface/activity/7/add_chance";
		String result = HttpUtils.requestURLPost(url, requestParams);

		// A null or empty body is treated as a connection failure, so no JSON parsing is tried.
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}

		LogUtils.debug("sxzy", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Success is the status field inside the JSON body, not the HTTP status; any other
			// value gives a failed Result that still carries the server's msg.
			if (status == 200) {
				return new Result(true, jsonObject.getString("msg"));
			} else {
				return new Result(false, jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回数据错误");
		}
	}
}
