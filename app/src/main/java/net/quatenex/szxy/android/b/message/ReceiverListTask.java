/*
 * Fetches the possible message receivers grouped by class and returns them as a list of Clazz,
 * each holding its EtohUser members. Unlike the other tasks here it extends BaseRequestTask and
 * overrides request rather than doRequest. Only the account id of the LoginedUser passed first is
 * posted; the reply is parsed into groups, then each group's objectParentUserList into users.
 * Connection, parse and other failures end as a failed Result with a message.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverListTask extends BaseRequestTask {

	public ReceiverListTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result request(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();

		// 组装参数
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("accountId", loginedUser.getAccountId());

		Result result = null;

		try {
			String json = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl()
			        + "/message/getReceiverList2.htm", parameters, loginedUser.getAccountId());
			if (StringUtils.isEmpty(json)) {
				return new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject builder = new JSONObject(json);
					if ("1".equals(builder.getString("success"))) {
						List<Clazz> receiverList = new ArrayList<Clazz>();
						Clazz clazz = null;
						EtohUser parentUser = null;
						JSONObject jsonObj = null;

						JSONArray jsonarray = builder.getJSONArray("objectClassList");
						for (int i = 0; i < jsonarray.length(); i++) {
							jsonObj = jsonarray.getJSONObject(i);
							clazz = new Clazz();
							clazz.setClassId(jsonObj.getString("classId"));
							clazz.setClassName(jsonObj.getString("className"));

							JSONArray jsonarray2 = jsonObj.getJSONArray("objectParentUserList");
							JSONObject jsonObj2 = null;
							List<EtohUser> parentUserList = new ArrayList<EtohUser>();
							for (int j = 0; j < jsonarray2.length(); j++) {
								jsonObj2 = jsonarray2.getJSONObject(j);
								parentUser = new EtohUser();
								// The test reads the enclosing group's className, so in the group
								// named exactly "任课教师" every user needs a subject key or the whole
								// parse fails; other groups never read it.
								if ("任课教师".equals(jsonObj.getString("className"))) {
									parentUser.setSubject(jsonObj2.getString("subject"));
								}
								// id, name, phone and headIcon are required for every user; one
								// missing key aborts the entire list with the data-error message.
								parentUser.setUserId(jsonObj2.getString("id"));
								parentUser.setName(jsonObj2.getString("name"));
								parentUser.setPhone(jsonObj2.getString("phone"));
								parentUser.setHeadIconUrl(jsonObj2.getString("headIcon"));

								parentUserList.add(parentUser);
							}
							// Each group gets its own new list, so users from one group never
							// carry into the next.
							clazz.setEtohUserList(parentUserList);
							receiverList.add(clazz);
						}

						result = new Result(true, null, receiverList);
					} else {
						result = new Result(false, builder.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("sxzy", e.getMessage());
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			result = new Result(false, "请求异常");
		}

		return result;
	}

}
