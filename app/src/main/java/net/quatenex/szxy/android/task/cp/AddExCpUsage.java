/*
 * Records one use of a third-party content provider by posting the account, the provider id and
 * the app page to the user's website. On success it returns the new usage record's id as the
 * Result's data. That id is sent under the same key, exCpUsageId, that ModifyExCpUsage posts.
 */
package net.quatenex.szxy.android.task.cp;

import android.content.Context;

import com.selmelia.base.wpcf.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddExCpUsage extends
		NetworkRequestTask {

	private final Context callerContext;

	public AddExCpUsage(Context context, boolean needDialog) {
		super(context, needDialog);
		this.callerContext = context;
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		Map<String, String> requestParams = new HashMap<String, String>();
		
		LoginedUser user = (LoginedUser) params[0].getValue();
		// Parameters are positional: user, then cp id, then app page, and each is cast without a
		// check, so the caller must pass all three in this order.
		String cpId = (String) params[1].getValue();
		String appPage = (String) params[2].getValue();
		requestParams.put("accountId", user.getAccountId());
		requestParams.put("cpId", cpId);
		// platformType is always sent as "4" by this task.
		requestParams.put("platformType", "4");
		// Device number and app version are sent together or not at all; if either is empty, both
		// are left out.
		if(!StringUtils.isEmpty(user.getImei()) && !StringUtils.isEmpty(user.getAppVersion())) {
			requestParams.put("deviceNumber", user.getImei());
			requestParams.put("appVersion", user.getAppVersion());
		}
		requestParams.put("appPage", appPage);
		
		String url = user.getWebsiteConfig().getUrl() + "/extend/addExCpUsage.htm";
		String result = HttpUtil.post(url, requestParams, user.getAccountId());

		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}

		LogUtils.debug("sxzy", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {
				return new Result(false, jsonObject.getString("message"));
			} else {
				// The exCpUsageId from a successful reply becomes the Result's data as a String; a
				// reply without it falls into the data-error branch.
				return new Result(true, null, jsonObject.getString("exCpUsageId"));
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回数据错误");
		}
	}
}
