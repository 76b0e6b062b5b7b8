/*
 * Fetches the course teachers for the logged-in user and maps the reply into Clazz groups of
 * EtohUser entries, wrapped in a Result. request takes only a LoginedUser, sends its account id to
 * the course-teacher endpoint through HttpUtil, and parses the JSON. A null or empty reply, a
 * parse error or an exception inside the try each return a failed Result with a fixed message.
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

/**
 * 课程老师
 *
 */
public class CourseTeacherTask extends BaseRequestTask {

	public CourseTeacherTask(Context context,boolean cancelable) {
		super(context,cancelable);

	}

	@Override
	protected Result request(KeyValuePair... params) {
		// Only params[0] is read, and it must be a LoginedUser. The cast sits outside the try, so
		// a wrong type throws to the caller.
		LoginedUser user= (LoginedUser) params[0].getValue();
		
		HashMap<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId",user.getAccountId());
		Result result=null;
		try {
			String response= HttpUtil.request(user.getWebsiteConfig().getUrl()+"/address/getCourseTeacher.htm", paramsMap,user.getAccountId());
			if(StringUtils.isEmpty(response)){
				result=new Result(false, "连接服务器失败");
			}else{
				try { 
					JSONObject resultObj=new JSONObject(response);
					 if("1".equals(resultObj.getString("success"))){
						 JSONArray teacherArray = resultObj.getJSONArray("objectClassList");
							List<Clazz> classList = new ArrayList<Clazz>();
							// Unlike the classmate and colleague tasks, groups with an empty
							// objectUserList are kept, each as a Clazz with an empty user list.
							for(int i=0;i<teacherArray.length();i++) {
								JSONObject teacherObj = teacherArray.getJSONObject(i);
								Clazz c = new Clazz();
								c.setClassId(teacherObj.getString("classId"));
								c.setClassName(teacherObj.getString("className"));
								JSONArray userlist = teacherObj.getJSONArray("objectUserList");
								List<EtohUser> tempUserList = new ArrayList<EtohUser>();
								for(int j=0;j<userlist.length();j++) {
									JSONObject user1 = userlist.getJSONObject(j);
									EtohUser etohUser = new EtohUser();
									// subject is read only for the group whose className is
									// "任课教师"; users in other groups never have it set here.
									if("任课教师".equals(teacherObj.getString("className"))){
										etohUser.setSubject(user1.getString("subject"));
									}
									etohUser.setUserId(user1.getString("id"));
									etohUser.setName((user1.getString("name")));
									etohUser.setPhone((user1.getString("phone")));
									etohUser.setOwnerType(user1.getInt("ownerType"));
									etohUser.setSex(user1.getString("sex"));
									etohUser.setAccountId(user1.getString("accountId"));
									// headIcon is optional here and becomes an empty string when
									// absent. This task does not read isInvited.
									etohUser.setHeadIconUrl(user1.has("headIcon")?user1.getString("headIcon"):"");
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
