/*
 * Fetches the logged-in user's class-based contact groups from the server and turns the JSON reply
 * into a list of Clazz groups, each holding EtohUser entries, wrapped in a Result. request reads a
 * LoginedUser and an optional last-login time from its params. It sends them with HttpUtil to the
 * classmate, parent and teacher address endpoint, then maps each group and its users. Network and
 * parsing failures inside the try come back as a failed Result with a fixed message instead of an
 * exception.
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

public class ClassmateParentTeacherTask extends BaseRequestTask {
	
	public ClassmateParentTeacherTask(Context context,boolean cancelable) {
		super(context,cancelable);

	}

	@Override
	protected Result request(KeyValuePair... params) {
		// params[0] must hold a LoginedUser. This cast and the optional params[1] cast sit outside
		// the try, so a wrong type or empty params throws out of request instead of producing a
		// failed Result.
		LoginedUser user= (LoginedUser) params[0].getValue();
		String lastLoginTime = null;
		if (params.length > 1) {
			lastLoginTime = (String) params[1].getValue();
		}
		
		HashMap<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId",user.getAccountId());
		// lastLogintime and needInviteInfo=true are sent together, and only when a second param
		// was given. The isInvited field read below is optional and defaults to false when the
		// reply lacks it.
		if(lastLoginTime != null) {
			paramsMap.put("lastLogintime", lastLoginTime);
			paramsMap.put("needInviteInfo", "true");
		}
		Result result=null;
		try {
			String response= HttpUtil.request(user.getWebsiteConfig().getUrl()+"/address/getClassmateParentAndTeacher.htm", paramsMap,user.getAccountId());
			// A null or empty reply is reported as a connection failure, and no parsing is
			// attempted.
			if(StringUtils.isEmpty(response)){
				result=new Result(false, "连接服务器失败");
			}else{
				try {
					JSONObject resultObj=new JSONObject(response);
					 // Only a success value of "1" counts as success. Any other value returns the
					 // server's message as a failed Result.
					 if("1".equals(resultObj.getString("success"))){
						 JSONArray classmateArray = resultObj.getJSONArray("objectClassList");
							List<Clazz> classList = new ArrayList<Clazz>();
							for(int i=0;i<classmateArray.length();i++) {
								JSONObject classmateObj = classmateArray.getJSONObject(i);
								Clazz c = new Clazz();
								c.setClassId(classmateObj.getString("classId"));
								c.setClassName(classmateObj.getString("className"));
								JSONArray userlist = classmateObj.getJSONArray("objectUserList");
								// Groups with no users are dropped. A reply with three classes,
								// one of them empty, yields a list of two Clazz entries.
								if(userlist.length()==0){
									continue;
								}
								
								List<EtohUser> tempUserList = new ArrayList<EtohUser>();
								for(int j=0;j<userlist.length();j++) {
									JSONObject user1 = userlist.getJSONObject(j);
									EtohUser etohUser = new EtohUser();
									// The group's className decides how subject is filled: the
									// "任课教师" group reads each user's subject, the "同班同学的家长" group
									// sets it to empty, and other groups leave it unset.
									if("任课教师".equals(classmateObj.getString("className"))){
										etohUser.setSubject(user1.getString("subject"));
									}
									if("同班同学的家长".equals(classmateObj.getString("className"))){
										etohUser.setSubject("");
									}
									etohUser.setUserId(user1.getString("id"));
									etohUser.setName((user1.getString("name")));
									etohUser.setPhone((user1.getString("phone")));
									etohUser.setOwnerType(user1.getInt("ownerType"));
									etohUser.setSex(user1.getString("sex"));
									etohUser.setAccountId(user1.getString("accountId"));
									// headIcon is read without a has check. A user missing it
									// raises JSONException, and the whole reply becomes the
									// data-error Result.
									etohUser.setHeadIconUrl(user1.getString("headIcon"));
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
