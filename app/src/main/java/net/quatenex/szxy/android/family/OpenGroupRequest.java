/*
 * Posts the allParentPay value given to the constructor, together with the account id of the
 * LoginedUser passed as the first request parameter, to the account's base URL plus
 * /sx/openGroup.htm. Success is reported only when the success field reads "1", with an empty
 * third Result argument; otherwise the server's message is returned.
 */
package net.quatenex.szxy.android.family;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenGroupRequest extends BaseRequestTask {

	private String allParentPay;
	
	public OpenGroupRequest(Context context,String allParentPay) {
		super(context);
		this.allParentPay=allParentPay;
	}

	@Override
	protected Result request(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		map.put("allParentPay", allParentPay);
		String json = HttpUtil.post(loginedUser.getWebsiteConfig()
				.getBaseUrl()
				+ "/sx/openGroup.htm", map,loginedUser.getAccountId());

		// StringUtils.isEmpty treats both null and "" as a failed connection.
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}else{
			LogUtils.debug("sxzy", json);
			try {
				JSONObject jsonObj = new JSONObject(json);
				
				if ("1".equals(jsonObj.getString("success"))) {
					return new Result(true, null,"");
				} else {
					return new Result(false, jsonObj.getString("message"));
				}
			} catch (JSONException e) {
				// Reached for malformed JSON and also when success or message is absent, since
				// org.json getString throws for missing keys.
				LogUtils.error("sxzy", e.getMessage());
				return new Result(false, "服务器返回数据错误");
			}
		}
	}

}
