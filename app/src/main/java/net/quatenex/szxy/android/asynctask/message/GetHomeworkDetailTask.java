/*
 * Fetches the details of one homework message for the logged-in user and builds a MsgHomework from
 * the JSON reply. The message id is read from the user's extend value, so the caller must set it
 * before running the task. A reply whose success field is not "1" returns the server's own message
 * as the failure text.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MsgHomework;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeworkDetailTask extends MAbstractTask0 {

	public GetHomeworkDetailTask(Context context, boolean isShow) {
		super(context, isShow);
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		// The first Params must wrap the logged-in user, which supplies the account id, the
		// message id and the base URL.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		// 请求服务器
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		// The message id comes from getExtend, not from a constructor argument.
		paramsMap.put("messageId", loginedUser.getExtend());

		String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
				+ "/message/getHomeworkById.htm", paramsMap, loginedUser.getAccountId());
		Result result;
		// A null or empty response is reported as a connection failure.
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", ret);
			try {
				JSONObject retObj = new JSONObject(ret);
				String success = retObj.getString("success");
				// Any success value other than "1" is a failure whose text comes from the reply's
				// message field.
				if (!"1".equals(success)) {
					result = new Result(false, retObj.getString("message"));
				} else {
					JSONObject homeworkObj = (JSONObject) retObj.get("homework");

					MsgHomework msgHomework = new MsgHomework();
					msgHomework.setSender(homeworkObj.getString("sender"));
					msgHomework.setTitle(homeworkObj.getString("title"));

					// sendTime arrives as a string and is parsed by DateUtils2.parseMinute rather
					// than read from a millisecond field.
					msgHomework.setSendTime(DateUtils2.parseMinute(homeworkObj
							.getString("sendTime")));

					msgHomework.setContent(homeworkObj.getString("content"));
					// The voice length is read from the voiceLenght key and defaults to 0 when
					// absent; the voice and picture URLs default to empty strings.
					msgHomework
							.setVoiceLength(homeworkObj.has("voiceLenght") ? homeworkObj
									.getInt("voiceLenght") : 0);
					msgHomework.setVoiceUrl(homeworkObj.has("voiceUrl") ? homeworkObj
							.getString("voiceUrl") : "");
					msgHomework.setPicUrl(homeworkObj.has("picUrl")?homeworkObj.getString("picUrl"):"");

					result = new Result(true, null, msgHomework);
				}

			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				// A missing required key, such as homework or title, or a wrong value type ends
				// here with a generic data error.
				result = new Result(false, "服务器返回数据错误");
			}
		}

		return result;
	}

}
