/*
 * Fetches one group's details for the logged-in user and returns them as a MessageGroupMember.
 * doRequest reads the LoginedUser from the first parameter, sends its account id and its extend
 * value as the group id to the group lookup endpoint, and turns the JSON reply into a Result. An
 * empty reply, a success flag other than "1", and unparsable JSON each give a failed Result with a
 * message.
 */
package net.quatenex.szxy.android.b.group;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MessageGroupMember;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoTask extends NetworkRequestTask {
	public GroupInfoTask(Context context, boolean showDialog) {
		super(context, showDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {

		LoginedUser loginedUser = (LoginedUser) params[0].getValue();

		Map<String, String> params1 = new HashMap<String, String>();
		String myAccountId = loginedUser.getAccountId();
		// The returned group also gets this same extend value as its group id.
		String groupId = loginedUser.getExtend();// 获取公众号id

		params1.put("accountId", myAccountId);
		params1.put("groupId", groupId);
		String infoResult = HttpUtil.requestUrl(loginedUser.getWebsiteConfig().getBaseUrl()
				+ "/group/getMpGroupById.htm", params1, myAccountId);
		if (StringUtils.isEmpty(infoResult)) {
			return new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug("sxzy", infoResult);

			try {
				JSONObject json = new JSONObject(infoResult);
				// A missing key among success, name, memberhash, type or isMuzzled throws
				// JSONException, so the caller gets the data-error result and never a partly
				// filled group.
				if ("1".equals(json.getString("success"))) {
					MessageGroupMember group = new MessageGroupMember();
					group.setGroupId(groupId);
					group.setName(json.getString("name"));
					group.setMemberHash(json.getString("memberhash"));
					group.setType(json.getInt("type"));
					group.setMuzzled(json.getInt("isMuzzled"));
					return new Result(true, null, group);
				} else {
					return new Result(false, json.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("sxzy", e.getMessage());
				return new Result(false, "服务器返回数据错误");
			}

		}
	}
}
