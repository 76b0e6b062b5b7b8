/*
 * Fetches the logged-in account's colleagues from the server, arranged in groups, and turns the
 * JSON reply into a list of Group objects that each hold their EtohUser members. request takes the
 * LoginedUser from the value of its first KeyValuePair and posts the account id to the
 * colleague-list endpoint. Every outcome becomes a Result: success carries the group list, and
 * failure carries a message.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Group;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColleagueListTask extends BaseRequestTask {

	public ColleagueListTask(Context context, boolean showDialog) {
		super(context, showDialog);
	}

	@Override
	protected Result request(KeyValuePair... params) {
		// params[0] must exist and hold a LoginedUser; an empty array or another value type throws
		// here, before the try block, so it is not turned into a failure Result.
		LoginedUser loginedUser = (LoginedUser)params[0].getValue();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", loginedUser.getAccountId());
		Result result;
		try {
			String responseStr = HttpUtil.post(loginedUser.getWebsiteConfig().getBaseUrl() + "/message/getColleagueList.htm", paramMap, loginedUser.getAccountId());
			// A null or empty reply is reported as a connection failure without any parsing.
			if (StringUtils.isEmpty(responseStr)) {
				result = new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject jo = new JSONObject(responseStr);
					// Only the string "1" counts as success; any other value returns the server's
					// own message field as the failure text.
					if ("1".equals(jo.getString("success"))) {
						List<Group> groups = new ArrayList<Group>();
						JSONArray ja = jo.getJSONArray("objectGroupList");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							Group g = new Group();
							g.setId(j.getString("groupId"));
							g.setName(j.getString("groupName"));
							// Each group needs objectColleagueList, and each colleague needs id,
							// name, phone and headIcon; one missing key throws JSONException, the
							// whole reply becomes a data-error Result, and no partial list is
							// returned.
							JSONArray colleagueArray = j.getJSONArray("objectColleagueList");
							List<EtohUser> colleagueList = new ArrayList<EtohUser>();
							for (int k = 0; k < colleagueArray.length(); k++) {
								JSONObject colleague = colleagueArray.getJSONObject(k);
								EtohUser user = new EtohUser();
								user.setUserId(colleague.getString("id"));
								user.setName(colleague.getString("name"));
								user.setPhone(colleague.getString("phone"));
								user.setHeadIconUrl(colleague.getString("headIcon"));
								colleagueList.add(user);
							}
							g.setTeacherList(colleagueList);
							groups.add(g);
						}
						
						result = new Result(true, null, groups);
					} else {
						result = new Result(false, jo.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("sxzy", e.getMessage());
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			// Exceptions other than JSONException, such as one from the post, become a generic
			// failure Result and are not logged.
			result = new Result(false, "请求异常");
		}
		
		return result;
	}

}
