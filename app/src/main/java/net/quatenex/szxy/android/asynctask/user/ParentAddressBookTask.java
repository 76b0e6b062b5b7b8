/*
 * Builds a parent's address book. doHttpRequest posts the account id, and optionally a last login
 * time, to the classmate-parent-and-teacher endpoint. It then converts objectClassList into Clazz
 * groups, each holding EtohUser contacts. Groups with an empty user array are dropped, so the
 * Result data lists only non-empty groups.
 */
package net.quatenex.szxy.android.asynctask.user;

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

public class ParentAddressBookTask extends AbstractTask {

	public ParentAddressBookTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {

		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		// A second Params is optional; when present it must hold a String, and it also turns on
		// invite info in the request.
		String lastLogintime = null;
		if (params.length > 1)
			lastLogintime = (String) params[1].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());

		// Both keys are added together, so needInviteInfo is sent only when a last login time was
		// given.
		if (lastLogintime != null) {
			paramsMap.put("lastLogintime", lastLogintime);
			paramsMap.put("needInviteInfo", "true");
		}

		Result retResult;
		// The Params casts above sit outside this try, so a wrong Params type still throws;
		// failures from here on become failed Results.
		try {
			String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/address/getClassmateParentAndTeacher.htm", paramsMap,
					loginedUser.getAccountId());

			if (StringUtils.isEmpty(result)) {
				retResult = new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug(result);
				try {
					JSONObject jobject = new JSONObject(result);
					if ("1".equals(jobject.getString("success"))) {
						List<Clazz> classList = new ArrayList<Clazz>();
						JSONArray objectClassList = jobject.getJSONArray("objectClassList");
						for (int i = 0; i < objectClassList.length(); i++) {
							JSONObject objectClass = objectClassList.getJSONObject(i);
							Clazz clazz = new Clazz();
							clazz.setId(objectClass.getString("classId"));
							clazz.setName(objectClass.getString("className"));
							JSONArray objectUserList = objectClass.getJSONArray("objectUserList");
							// Example: three groups where the second has an empty objectUserList
							// give a two-element classList.
							if (objectUserList.length() != 0) {
								List<EtohUser> userList = new ArrayList<EtohUser>();
								for (int j = 0; j < objectUserList.length(); j++) {
									JSONObject objectUser = objectUserList.getJSONObject(j);
									EtohUser user = new EtohUser();
									// Only the subject-teacher group reads a subject, and the
									// classmate-parents group gets an empty one; users of any
									// other group leave subject unset.
									if ("任课教师".equals(objectClass.getString("className"))) {
										user.setSubject(objectUser.getString("subject"));
									}
									if ("同班同学的家长".equals(objectClass.getString("className"))) {
										user.setSubject("");
									}
									user.setUserId(objectUser.getString("id"));
									user.setName(objectUser.getString("name"));
									user.setPhone(objectUser.getString("phone"));
									user.setOwnerType(objectUser.getInt("ownerType"));
									user.setSex(objectUser.getString("sex"));
									user.setAccountId(objectUser.getString("accountId"));
									// headIcon is required here, so a contact without it throws
									// JSONException and fails the whole reply.
									user.setHeadIconUrl(objectUser.getString("headIcon"));
									// isInvited is optional and defaults to false when the key is
									// absent.
									user.setInvited(objectUser.has("isInvited") ? objectUser.getBoolean("isInvited") : false);
									userList.add(user);
								}
								clazz.setEtohUserList(userList);
								classList.add(clazz);
							}
						}
						retResult = new Result(true, null, classList);
					} else {
						retResult = new Result(false, jobject.getString("message"));
					}

				} catch (JSONException e) {
					// Any missing required key in any group or contact discards the whole list,
					// not just that entry.
					LogUtils.error(e);
					retResult = new Result(false, "服务器返回数据错误");
				}
			}
		}catch(Exception e){
			// Catches runtime exceptions from the request or parsing, which would otherwise leave
			// the method, and maps them to a generic failure.
			retResult = new Result(false, "请求异常");
		}

		return retResult;
	}

}
