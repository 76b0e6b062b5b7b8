/*
 * Loads the receivers the logged-in user can message, grouped by class, from the school server.
 * doHttpRequest posts the account id to an endpoint under the user's configured base URL. Each
 * entry of objectClassList becomes a Clazz holding EtohUser records with id, name, phone and head
 * icon URL. Entries in the group whose name matches a fixed label also get a subject. An empty
 * reply, a server-reported failure, malformed JSON and any other exception each become a failed
 * Result with a message.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverListTask extends AbstractTask {

	public ReceiverListTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// The user is read from the first Params wrapper via getObject(); this runs outside the
		// try, so a bad argument throws to the caller.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());

		Result result;
		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getReceiverList2.htm", paramsMap,
					loginedUser.getAccountId());

			if (StringUtils.isEmpty(ret)) {
				result = new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug(ret);
				try {
					JSONObject obj = new JSONObject(ret);
					// Only the exact string "1" means success; otherwise the server's message is
					// the failure text.
					if ("1".equals(obj.getString("success"))) {

						List<Clazz> classList = new ArrayList<Clazz>();
						JSONArray objectClassList = obj.getJSONArray("objectClassList");
						for (int i = 0; i < objectClassList.length(); i++) {
							JSONObject objectClass = objectClassList.getJSONObject(i);
							Clazz clazz = new Clazz();
							clazz.setId(objectClass.getString("classId"));
							clazz.setName(objectClass.getString("className"));

							// Every class entry must have objectParentUserList, even an empty one,
							// or JSONException turns the whole reply into the data-error result.
							JSONArray objectParentUserList = objectClass.getJSONArray("objectParentUserList");
							List<EtohUser> parentUserList = new ArrayList<EtohUser>();
							for (int j = 0; j < objectParentUserList.length(); j++) {
								JSONObject objectParentUser = objectParentUserList.getJSONObject(j);
								EtohUser parentUser = new EtohUser();

								// The subject is read only for the group whose className equals
								// this literal, so entries in other groups need no "subject" key
								// and leave it unset.
								if ("任课教师".equals(objectClass.getString("className"))) {
									parentUser.setSubject(objectParentUser.getString("subject"));
								}

								parentUser.setUserId(objectParentUser.getString("id"));
								parentUser.setName(objectParentUser.getString("name"));

								// phone and headIcon are required for every user; a missing key
								// fails the whole parse, not just that user.
								parentUser.setPhone(objectParentUser.getString("phone"));
								parentUser.setHeadIconUrl(objectParentUser.getString("headIcon"));
								parentUserList.add(parentUser);
							}

							clazz.setEtohUserList(parentUserList);

							classList.add(clazz);
						}

						// The class list, with each class's users attached, is the payload, and
						// the message is null.
						result = new Result(true, null, classList);
					} else {
						result = new Result(false, obj.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result(false, "服务器返回数据错误");
				}

			}
		} catch (Exception e) {
			// Any other exception from inside the try, such as one from the HTTP call, becomes a
			// generic failure and is not logged.
			result = new Result(false, "请求异常");
		}

		return result;
	}

}
