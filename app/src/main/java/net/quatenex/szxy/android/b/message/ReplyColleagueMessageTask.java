/*
 * Posts a reply to a colleague message and reports the server's outcome. The caller passes four
 * parameters in fixed order: the LoginedUser, then the message id, reply content and title as
 * strings. On success the Result carries the server's message text rather than data; failures
 * return either the server message or a fixed local one.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyColleagueMessageTask extends NetworkRequestTask {

	public ReplyColleagueMessageTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		// Positions 1 to 3 must hold strings; a missing position or other type throws here,
		// outside the try, instead of producing a failed Result.
		String messageId = (String) params[1].getValue();
		String content = (String) params[2].getValue();
		String title = (String) params[3].getValue();

		// 封装发送内容
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("accountId", loginedUser.getAccountId());
		parameters.put("messageId", messageId);

		parameters.put("content", content);
		parameters.put("title", title);

		Result result = null;
		try {
			String json = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl()
			        + "/message/replyColleagueMessage.htm", parameters, loginedUser.getAccountId());
			if (StringUtils.isEmpty(json)) {
				return new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject builder = new JSONObject(json);
					// Both branches read "message", so a success reply without that key becomes a
					// data-error Result.
					if ("1".equals(builder.getString("success"))) {
						result = new Result(true, builder.getString("message"));
					} else {
						result = new Result(false, builder.getString("message"));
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
