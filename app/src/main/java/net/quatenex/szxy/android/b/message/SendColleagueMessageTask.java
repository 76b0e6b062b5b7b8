/*
 * Sends a message to chosen colleagues and returns the server's reply text. Six parameters are
 * read by position: the LoginedUser, the receiver-id string, the signature, the content, and two
 * Booleans for saving as a template and for also sending to oneself. These become form fields
 * alongside a fixed platformType of "4", and the server's success flag decides the Result.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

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

public class SendColleagueMessageTask extends NetworkRequestTask {

	public SendColleagueMessageTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		String receiverIds = (String) params[1].getValue();
		String smsSign = (String) params[2].getValue();
		String content = (String) params[3].getValue();
		// Both Booleans must be non-null, since toString is called on them while the form is built
		// outside the try; they go out as "true" or "false".
		Boolean isSaveTemplate = (Boolean) params[4].getValue();
		Boolean isSendSelf = (Boolean) params[5].getValue();

		// 封装发送内容
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("accountId", loginedUser.getAccountId());
		parameters.put("receiverIdsStr", receiverIds);
		// An empty or null signature is omitted from the form rather than sent.
		if (!Validators.isEmpty(smsSign)) {
			parameters.put("smsSign", smsSign);
		}
		parameters.put("content", content);
		parameters.put("isSaveTemplateStr", isSaveTemplate.toString());
		parameters.put("isSendSelf", isSendSelf.toString());
		parameters.put("platformType", "4");

		Result result = null;
		try {
			String json = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl() + "/message/sendColleagueMessage.htm",
			        parameters, loginedUser.getAccountId());
			if (StringUtils.isEmpty(json)) {
				return new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject builder = new JSONObject(json);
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
