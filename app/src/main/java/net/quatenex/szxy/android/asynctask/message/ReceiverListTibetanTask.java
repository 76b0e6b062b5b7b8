/*
 * Loads message receivers grouped by class from the getTibetanReceiverList endpoint, sending only
 * the account id. Unlike the class and grade tasks it extends the app's own AbstractTask, takes
 * Params wrappers and returns an untyped Result whose data is a List of Clazz. Each class entry
 * carries an objectParentUserList, and each user in it becomes an EtohUser with id, name, phone
 * and head icon URL, stored in that Clazz's user list. Failures come back as a Result with success
 * false and a message, as in the other two tasks.
 */
package net.quatenex.szxy.android.asynctask.message;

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
 * 接受者列表
 * 
 */
public class ReceiverListTibetanTask extends AbstractTask {

    /**
     * 
     * @param context
     * @param isShowProgressDialog
     *            是否显示进度条
     */
    public ReceiverListTibetanTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // The LoginedUser arrives wrapped, so params[0].getObject() must return it; the cast is
        // outside the try and a wrong type throws.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // 需要提交服务器的参数
        paramsMap.put("accountId", loginedUser.getAccountId());

        Result result;

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/getTibetanReceiverList.htm", paramsMap, loginedUser.getAccountId());
            // A null or empty reply is reported as a connection failure.
            if (StringUtils.isEmpty(ret)) {
                result = new Result(false, "连接服务器失败");
            }
            else {
                LogUtils.debug(ret);
                try {

                    JSONObject obj = new JSONObject(ret);
                    // Only a success value of "1" is treated as success; otherwise the server's
                    // message becomes the error text.
                    if ("1".equals(obj.getString("success"))) {
                        List<Clazz> classList = new ArrayList<Clazz>();
                        JSONArray objectClassList = obj.getJSONArray("objectClassList");
                        for (int i = 0; i < objectClassList.length(); i++) {
                            JSONObject objectClass = objectClassList.getJSONObject(i);
                            Clazz clazz = new Clazz();
                            clazz.setId(objectClass.getString("classId"));
                            clazz.setName(objectClass.getString("className"));
                            
                            // Every class entry must contain objectParentUserList; a missing array
                            // turns the whole reply into a data error.
                            JSONArray objectParentUserList = objectClass.getJSONArray("objectParentUserList");
                            List<EtohUser> parentUserList= new ArrayList<EtohUser>(); 
                            for (int j = 0; j < objectParentUserList.length(); j++) {
                                JSONObject objectParentUser = objectParentUserList.getJSONObject(j);
                                EtohUser parentUser = new EtohUser();
                                //老师科目
                                if("任课教师".equals(objectClass.getString("className"))){
                                	parentUser.setSubject(objectParentUser.getString("subject"));
                                }
                                // id, name, phone and headIcon are required for every user; one
                                // missing key throws JSONException and drops the entire result,
                                // not just that user.
                                parentUser.setUserId(objectParentUser.getString("id"));
                                parentUser.setName(objectParentUser.getString("name"));
                                parentUser.setPhone(objectParentUser.getString("phone"));
                                parentUser.setHeadIconUrl(objectParentUser.getString("headIcon"));
                                parentUserList.add(parentUser);
                            }
                            clazz.setEtohUserList(parentUserList);
                            classList.add(clazz);
                        }
                        // Result is untyped here, so the data it holds is a List<Clazz> that a
                        // caller has to cast back.
                        result = new Result(true, null, classList);
                    }
                    else {
                        result = new Result(false, obj.getString("message"));
                    }
                }
                catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e) {
            result = new Result(false, "请求异常");
        }
        return result;
    }

}
