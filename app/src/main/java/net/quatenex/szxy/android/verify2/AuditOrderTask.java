/*
 * Sends an audit decision for one order to the server and reports the server's reply as a Result.
 * The LoginedUser is fixed at construction and supplies the base URL and account id. Each request
 * call takes a Verify whose id and state become the orderId and state parameters.
 */
package net.quatenex.szxy.android.verify2;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.verify.Verify;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditOrderTask extends BaseRequestTask{

	private LoginedUser user;
	
	/**
	 * The task is always created non-cancelable, because false is passed to the base class.
	 */
	public AuditOrderTask(Context context,LoginedUser user) {
		super(context, false);
		this.user = user;
	}

	@Override
	protected Result request(KeyValuePair... params) {
		// params[0] must be a Verify. Its state is sent as is, so the caller sets the desired
		// state before running the task.
		Verify verify = (Verify)params[0].getValue();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("orderId", verify.getId());
		paramsMap.put("state", verify.getState());
		paramsMap.put("accountId", user.getAccountId());
		
		String response = HttpUtil.request(user.getWebsiteConfig().getUrl() + "/act/auditOrder.htm", paramsMap,user.getAccountId());
		if (StringUtils.isEmpty(response)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug("sxzy", response);
		try {
			JSONObject resultObj = new JSONObject(response);
			if ("1".equals(resultObj.getString("success"))) {
				// Both the success and the failure Result carry the server's message text.
				return new Result(true, resultObj.getString("message"));
			}else {
				return new Result(false, resultObj.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
		}
		return new Result(false, "服务器返回数据错误");
	}
}
