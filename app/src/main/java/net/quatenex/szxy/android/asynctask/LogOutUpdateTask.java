/*
 * Reports a logout to the server by posting the user's account id and login-log id to the
 * login-log update endpoint, then maps the JSON reply to a Result. Server rejections carry the
 * server's own message, while an empty reply, unparsable JSON and any other caught exception each
 * give a fixed failure message.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出标识
 */
public class LogOutUpdateTask extends AbstractTask<Object> {


	
	public LogOutUpdateTask(Context context,
			boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Result<Object> doHttpRequest(Object... params) {
		// Expects the LoginedUser as params[0]; the cast and index run outside the try, so bad
		// arguments are thrown rather than returned as a failed Result.
		LoginedUser loginedUser = (LoginedUser)params[0];
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("logId", loginedUser.getLogId());
		Result<Object> result = null;
		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/api/updateLoginLog.htm", paramsMap,loginedUser.getAccountId());
			if (Validators.isEmpty(ret)) {
				result = new Result<Object>(false, "连接服务器失败");
			} else {
				LogUtils.debug(ret);
				JSONObject obj;
				try {
					obj = new JSONObject(ret);
					// Any success value other than "1" is a rejection whose message field is
					// required; if it is absent, the JSONException falls to the parse-error
					// branch.
					if (!"1".equals(obj.getString("success"))) {
						result = new Result<Object>(false, obj.getString("message"));
					} else {
						result = new Result<Object>(true, null);
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result<Object>(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<Object>(false, "请求异常");
		}
		return result;
	}
}
