/*
 * Posts an account id and a usage record id, under the key AddExCpUsage reads from its reply, to
 * the modifyExCpUsage endpoint on the user's website. It reports success or failure with the
 * server's message.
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

public class ModifyExCpUsage extends
		NetworkRequestTask {

	private final Context callerContext;

	public ModifyExCpUsage(Context context, boolean needDialog) {
		super(context, needDialog);
		this.callerContext = context;
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		Map<String, String> requestParams = new HashMap<String, String>();
		
		LoginedUser user = (LoginedUser) params[0].getValue();
		// The second parameter must hold the usage id as a String, and the first the user whose
		// WebsiteConfig gives the base URL.
		String exCpUsageId = (String) params[1].getValue();
		requestParams.put("accountId", user.getAccountId());
		requestParams.put("exCpUsageId", exCpUsageId);
		
		String url = user.getWebsiteConfig().getUrl() + "/extend/modifyExCpUsage.htm";
		String result = HttpUtil.post(url, requestParams, user.getAccountId());

		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}

		LogUtils.debug("sxzy", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Both branches read message, so even a successful reply without it ends in the
			// data-error Result.
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {
				return new Result(false, jsonObject.getString("message"));
			} else {
				return new Result(true, jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回数据错误");
		}
	}
}
