/*
 * Fetches the teachers of the classes a parent's account belongs to, grouped by class.
 * doHttpRequest posts the account id of the LoginedUser in the first Params to
 * getAllTeacherByParent.htm. It then reads objectClassList: each entry becomes a Clazz with an id
 * and name, and its objectUserList entries become EtohUser objects attached to that Clazz. The
 * resulting list of classes is the Result value. An empty reply, a failure flag, a JSON error or
 * any other exception each give a failed Result with its own message.
 */
package net.quatenex.szxy.android.asynctask.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

/**
 * 获取家长所在班级所有老师信息
 */
public class GetTeacherByParentTask extends AbstractTask{

	public GetTeacherByParentTask(Context context,
			boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		
		Result result;
		// The outer catch turns any other exception, such as one from reading the website config
		// or from the HTTP call, into a generic request error. JSON errors are caught first by the
		// inner block.
		try {
			String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/address/getAllTeacherByParent.htm";
			String ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getAccountId());
			if (StringUtils.isEmpty(ret)) {
				result = new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug(ret);
				try {
					JSONObject obj = new JSONObject(ret);
					String success = obj.getString("success");
					if (!"1".equals(success)) {
						result = new Result(false, obj.getString("message"));
					} else {
						List<Clazz> classList = new ArrayList<Clazz>();
						// Each group entry must have classId, className and objectUserList; if any
						// is missing, the whole response is rejected.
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
								// The group's className, not the user's, decides this. Only users
								// in the group labelled "任课教师" must carry a "subject" key, and
								// users in other groups never get a subject set.
								if("任课教师".equals(objectClass.getString("className"))){
									user.setSubject(objectUser.getString("subject"));
								}
								// All of id, name, phone, ownerType (as an int), sex, accountId
								// and headIcon are required for every user.
								user.setUserId(objectUser.getString("id"));
								user.setName(objectUser.getString("name"));
								user.setPhone(objectUser.getString("phone"));
								user.setOwnerType(objectUser.getInt("ownerType"));
								user.setSex(objectUser.getString("sex"));
								user.setAccountId(objectUser.getString("accountId"));
								user.setHeadIconUrl(objectUser.getString("headIcon"));
								userList.add(user);
								
							}
							clazz.setEtohUserList(userList);
							classList.add(clazz);
						}
						result = new Result(true, null,classList);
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
