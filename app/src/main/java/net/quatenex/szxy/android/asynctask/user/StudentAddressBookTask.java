/*
 * Fetches the logged-in account's address book by HTTP POST and turns the JSON reply into a list
 * of Clazz groups, each holding its EtohUser contacts. doHttpRequest reads the LoginedUser from
 * the first Params, posts its account id, and wraps either the parsed list or an error message in
 * a Result. Each failure stage yields its own message instead of throwing.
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

public class StudentAddressBookTask extends AbstractTask {
	
	public StudentAddressBookTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}
	

	@Override
	protected Result doHttpRequest(Params... params) {
		// Needs at least one Params whose object is a LoginedUser; an empty array or another type
		// throws here, outside the try block.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		Result result = null;
		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/address/getCourseTeacher.htm", paramsMap, loginedUser.getAccountId());
			// A null or empty reply body is reported as a connection failure.
			if (StringUtils.isEmpty(ret)) {
				result = new Result(false, "连接服务器失败");
			}
			else {
				LogUtils.debug(ret);
				try {
					JSONObject obj = new JSONObject(ret);
					// The success flag is compared as the string "1"; any other value returns the
					// server's message field.
					if ("1".equals(obj.getString("success"))) {
						List<Clazz> classList = new ArrayList<Clazz>();
						JSONArray objectClassList = obj.getJSONArray("objectClassList");
						for (int i = 0; i < objectClassList.length(); i++) {
							JSONObject objectClass = objectClassList.getJSONObject(i);
							Clazz clazz = new Clazz();
							clazz.setId(objectClass.getString("classId"));
							clazz.setName(objectClass.getString("className"));
							
							JSONArray objectUserList = objectClass.getJSONArray("objectUserList");
							List<EtohUser> userList = new ArrayList<EtohUser>();
							for (int j = 0; j < objectUserList.length(); j++) {
								JSONObject objectUser = objectUserList.getJSONObject(j);
								EtohUser user = new EtohUser();
								// Subject is read only for the group whose class name is exactly
								// 任课教师; users in other groups leave it unset.
								if("任课教师".equals(objectClass.getString("className"))){
									user.setSubject(objectUser.getString("subject"));
								}
								user.setUserId(objectUser.getString("id"));
								user.setName(objectUser.getString("name"));
								user.setPhone(objectUser.getString("phone"));
								user.setOwnerType(objectUser.getInt("ownerType"));
								user.setSex(objectUser.getString("sex"));
								user.setAccountId(objectUser.getString("accountId"));
								// headIcon is optional and defaults to an empty string, unlike the
								// other fields, whose absence throws JSONException.
								user.setHeadIconUrl(objectUser.has("headIcon") ? objectUser.getString("headIcon") : "");
								userList.add(user);
							}
							clazz.setEtohUserList(userList);
							
							classList.add(clazz);
						}
						result = new Result(true, null, classList);
					}
					else {
						result = new Result(false, obj.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			result = new Result(false, "请求异常");
		}
		return result;
	}

}
