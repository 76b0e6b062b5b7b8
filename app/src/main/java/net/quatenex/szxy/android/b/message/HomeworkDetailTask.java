/*
 * Loads one homework message by id and returns it as a MsgHomework inside a successful Result. The
 * LoginedUser passed first supplies both the account id and, in its extend field, the message id.
 * The raw reply is logged at debug level before parsing, and JSON errors become a failed Result.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MsgHomework;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDetailTask extends NetworkRequestTask {

	public HomeworkDetailTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();

		// 组装参数
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("accountId", loginedUser.getAccountId());
		// The message id travels in the user's extend field, so the caller must set it there
		// before starting the task.
		parameters.put("messageId", loginedUser.getExtend());

		String json = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl() + "/message/getHomeworkById.htm",
		        parameters, loginedUser.getAccountId());
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug("sxzy", json);

			try {
				JSONObject builder = new JSONObject(json);

				// A string or numeric 1 both match because getString coerces; any other value
				// returns the server's own message.
				if ("1".equals(builder.getString("success"))) {
					JSONObject detail = (JSONObject) builder.get("homework");
					MsgHomework homework = new MsgHomework();
					homework.setSender(detail.getString("sender"));
					homework.setTitle(detail.getString("title"));
					homework.setSendTime(DateUtils2.parseMinute(detail.getString("sendTime")));
					homework.setContent(detail.getString("content"));

					// Voice length and the two URLs are optional: a missing key gives 0 or an
					// empty string rather than failing the parse, unlike sender, title, sendTime
					// and content, which must all be present.
					homework.setVoiceLength(detail.has("voiceLenght") ? detail.getInt("voiceLenght") : 0);
					homework.setVoiceUrl(detail.has("voiceUrl") ? detail.getString("voiceUrl") : "");
					homework.setPicUrl(detail.has("picUrl") ? detail.getString("picUrl") : "");

					return new Result(true, null, homework);
				} else {
					return new Result(false, builder.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("sxzy", e.getMessage());
				return new Result(false, "服务器返回数据错误");
			}
		}
	}

}
