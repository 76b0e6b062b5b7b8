/*
 * Posts a user's advice text to the server and turns the reply into a Result. An empty reply, a
 * "success" value other than "1", unparsable JSON or any thrown exception all produce a failed
 * Result with a message.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAdviceTask extends AbstractTask {

	private String content;

	public AddAdviceTask(Context context, String content) {
		super(context);

		this.content = content;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		Result result;

		// The first Params must wrap a LoginedUser, whose account id is sent both as a form field
		// and alongside the request.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("content", content);

		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/system/addAdvice.htm",
					paramsMap, loginedUser.getAccountId());

			if (Validators.isEmpty(ret)) {
				result = new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug(ret);
				try {
					JSONObject obj = new JSONObject(ret);
					// Both branches return the server's "message", so a reply without that key
					// fails through the JSONException branch.
					if (!"1".equals(obj.getString("success"))) {
						result = new Result(false, obj.getString("message"));
					} else {
						result = new Result(true, obj.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result(false, "请求异常");
		}

		return result;
	}
}
