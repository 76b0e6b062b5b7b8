/*
 * Asks the server for the logged-in user's unaudited order count and total order count, and
 * returns both in one Result. request posts the account id via HttpUtil and packs the two counts
 * into a single comma-separated string.
 */
package net.quatenex.szxy.android.verify2;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UnAuditCountTask extends BaseRequestTask{

	public UnAuditCountTask(Context context) {
		super(context, false);
	}

	@Override
	protected Result request(KeyValuePair... params) {
		// params[0] must be a LoginedUser, and any further params are ignored.
		LoginedUser loginedUser = (LoginedUser)params[0].getValue();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		
		String response = HttpUtil.request(loginedUser.getWebsiteConfig().getUrl() + "/act/getUnAuditCount.htm", paramsMap,loginedUser.getAccountId());
		if (StringUtils.isEmpty(response)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug("sxzy", response);
		try {
			JSONObject resultObj = new JSONObject(response);
			if ("1".equals(resultObj.getString("success"))) {
				// The values are joined as "unAudit,total". With unAuditCount 3 and totalCount 10,
				// the payload is "3,10", so a reader must split on the comma to get both.
				String success = resultObj.getString("unAuditCount") + "," + resultObj.getString("totalCount");
				return new Result(true, "", success);
			}else {
				return new Result(false, resultObj.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
		}
		return new Result(false, "服务器返回数据错误");
	}
}
