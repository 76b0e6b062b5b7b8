/*
 * Fetches the parents and colleagues for the logged-in user and maps them into Clazz groups of
 * EtohUser entries inside a Result. request sends the account id, the user's class-charge and
 * course-charge teacher flags, and optionally a last-login time to the parent and colleague
 * endpoint via HttpUtil, then parses the JSON reply. Failures inside the try come back as failed
 * Results with fixed messages.
 */
package net.quatenex.szxy.android.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class ParentColleagueTask extends BaseRequestTask {
	
	public ParentColleagueTask(Context context,boolean cancelable) {
		super(context,cancelable);

	}

	@Override
	protected Result request(KeyValuePair... params) {
		// params[0] must be a LoginedUser, and an optional params[1] must be a String last-login
		// time. Both casts run before the try, so a wrong type throws to the caller.
		LoginedUser user= (LoginedUser) params[0].getValue();
		String lastLoginTime = null;
		if (params.length > 1) {
			lastLoginTime = (String) params[1].getValue();
		}
		
		HashMap<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId",user.getAccountId());
		// The two boolean flags are sent in string form, "true" or "false", by concatenating them
		// with an empty string.
		paramsMap.put("isClassChargeTeacherStr", user.isClassChargeTeacher()+"");
		paramsMap.put("isCourseChargeTeacherStr", user.isCourseChargeTeacher()+"");
		// With a last-login time, both lastLogintime and needInviteInfo=true are sent; without
		// one, neither key appears.
		if(lastLoginTime != null) {
			paramsMap.put("lastLogintime", lastLoginTime);
			paramsMap.put("needInviteInfo", "true");
		}
		Result result=null;
		try {
			String response= HttpUtil.request(user.getWebsiteConfig().getUrl()+"/address/getAllParentAndColleague.htm", paramsMap,user.getAccountId());
			if(StringUtils.isEmpty(response)){
				result=new Result(false, "连接服务器失败");
			}else{
				try {
					JSONObject resultObj=new JSONObject(response);
					 if("1".equals(resultObj.getString("success"))){
						 JSONArray classmateArray = resultObj.getJSONArray("objectClassList");
							List<Clazz> classList = new ArrayList<Clazz>();
							for(int i=0;i<classmateArray.length();i++) {
								JSONObject classmateObj = classmateArray.getJSONObject(i);
								Clazz c = new Clazz();
								c.setClassId(classmateObj.getString("classId"));
								c.setClassName(classmateObj.getString("className"));
								JSONArray userlist = classmateObj.getJSONArray("objectUserList");
								// Empty groups are skipped, so only groups with at least one user
								// reach the result list.
								if(userlist.length() == 0) {
									continue;
								}
								
								List<EtohUser> tempUserList = new ArrayList<EtohUser>();
								for(int j=0;j<userlist.length();j++) {
									JSONObject user1 = userlist.getJSONObject(j);
									EtohUser etohUser = new EtohUser();
									etohUser.setUserId((user1.getString("id")));
									etohUser.setName(user1.getString("name"));
									etohUser.setPhone((user1.getString("phone")));
									etohUser.setOwnerType(user1.getInt("ownerType"));
									etohUser.setSex((user1.getString("sex")));
									etohUser.setAccountId(user1.getString("accountId"));
									// headIcon and isInvited are optional: a missing headIcon
									// becomes "" and a missing isInvited becomes false. id, name,
									// phone, ownerType, sex and accountId are required.
									etohUser.setHeadIconUrl((user1.has("headIcon")?user1.getString("headIcon"):""));
									etohUser.setInvited(user1.has("isInvited")?user1.getBoolean("isInvited"):false);
									tempUserList.add(etohUser);
								}
								c.setEtohUserList(tempUserList);
								classList.add(c);
							}
							result= new Result(true, null,classList);
					 } else{
						 result=new Result(false, resultObj.getString("message")); 
					 }
				} catch (JSONException e) {
					LogUtils.error("sxzy", e.getMessage());
					result=new Result(false, "服务器返回数据错误");
				}    
			}
		} catch (Exception e) {
			result=new Result(false, "请求异常");
		}
		return result;
	}
}
