/*
 * Posts a member's name, relation and phone for the logged-in account to the account's base URL
 * plus /sx/openGroupMember.htm and maps the reply to a Result. The three member fields come from
 * the constructor. The LoginedUser comes as the first request parameter and supplies the
 * accountId, which is sent in the form and also as the third argument of HttpUtil.post.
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

public class OpenGroupMemberRequest extends BaseRequestTask {

	private String name;
	private String relation;
	private String phone;
	
	public OpenGroupMemberRequest(Context context,String name,String relation,String phone) {
		super(context);
		this.name=name;
		this.relation=relation;
		this.phone=phone;
	}

	@Override
	protected Result request(KeyValuePair... params) {
		// params[0] must hold a LoginedUser with a website config, or the calls below throw.
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		map.put("name", name);
		map.put("phone", phone);
		map.put("relation", relation);
		String json = HttpUtil.post(loginedUser.getWebsiteConfig()
				.getBaseUrl()
				+ "/sx/openGroupMember.htm", map,loginedUser.getAccountId());

		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}else{
			LogUtils.debug("sxzy", json);
			try {
				JSONObject jsonObj = new JSONObject(json);
				
				// org.json getString throws JSONException when success or message is missing,
				// which lands in the catch; only "1" counts as success.
				if ("1".equals(jsonObj.getString("success"))) {
					return new Result(true, null,"");
				} else {
					return new Result(false, jsonObj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("sxzy", e.getMessage());
				return new Result(false, "服务器返回数据错误");
			}
		}
	}

}
