/*
 * Posts the logged-in user's account id, user id and IMEI to the server's save-IMEI endpoint and
 * turns the reply into a Result whose flag follows the server's success field; each failure path
 * that is caught becomes a failed Result with a fixed message.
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

public class ImeiTask extends AbstractTask<Object> {

	public ImeiTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Result<Object> doHttpRequest(Object... params) {
		// params[0] must be a LoginedUser; the cast and index run before the try block, so a
		// missing or wrong argument is thrown rather than returned as a failed Result.
		LoginedUser loginedUser = (LoginedUser) params[0];
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("userId", loginedUser.getUserId());
		paramsMap.put("imei", loginedUser.getImei());
		Result<Object> result = null;
		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/imei/saveImeiExtract.htm", paramsMap,
					loginedUser.getAccountId());
			if (Validators.isEmpty(ret)) {
				result = new Result<Object>(false, "连接服务器失败");
			} else {
				LogUtils.debug(ret);
				JSONObject obj = null;
				try {
					obj = new JSONObject(ret);
					// Only a success value of "1" counts as success, and the message is null in
					// both cases. A missing success key throws JSONException and ends in the
					// parse-error Result.
					result = new Result<Object>("1".equals(obj.getString("success")), null);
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
