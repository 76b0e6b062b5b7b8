/*
 * Fetches the classes returned by the getTibetanClassList endpoint as a background task:
 * doHttpRequest posts the account id and the user's class-head and grade-head teacher flags,
 * parses the JSON reply into Clazz objects and wraps the outcome in a Result. Every failure comes
 * back as a Result with success false and a message string instead of an exception, so the caller
 * only has to check the Result.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListTibetanTask extends AbstractTask<List<Clazz>> {

	public ClassListTibetanTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<List<Clazz>> doHttpRequest(Object... params) {
		
		// params[0] must be a LoginedUser; the cast sits outside the try, so a wrong or missing
		// argument throws instead of becoming a failure Result.
		LoginedUser loginedUser=(LoginedUser) params[0];
		HashMap<String, String> paramsMap = new HashMap<String, String>();
        // 需要提交服务器的参数
        paramsMap.put("accountId", loginedUser.getAccountId());
        // Both flags are sent as the strings "true" or "false" produced by String.valueOf.
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));

        Result<List<Clazz>> result;

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/getTibetanClassList.htm", paramsMap, loginedUser.getAccountId());
            // A null or empty reply is reported as a connection failure before any parsing is
            // tried.
            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<Clazz>>(false, "连接服务器失败");
            }
            else {
                LogUtils.debug(ret);
                try {

                    JSONObject obj = new JSONObject(ret);
                    // Only a success value of "1" counts, since getString turns a numeric 1 into
                    // "1"; any other value makes the server's message field the error text.
                    if ("1".equals(obj.getString("success"))) {
                        List<Clazz> classList = new ArrayList<Clazz>();
                        JSONArray objectClassList = obj.getJSONArray("objectClassList");
                        // An empty objectClassList gives a successful Result with an empty list,
                        // while an entry missing classId or className throws JSONException and
                        // discards the whole list.
                        for (int i = 0; i < objectClassList.length(); i++) {
                            JSONObject object = objectClassList.getJSONObject(i);
                            Clazz clazz = new Clazz();
                            clazz.setId(object.getString("classId"));
                            clazz.setName(object.getString("className"));
                            classList.add(clazz);
                        }
                        result = new Result<List<Clazz>>(true, null, classList);
                    }
                    else {
                        result = new Result<List<Clazz>>(false, obj.getString("message"));
                    }
                }
                catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<Clazz>>(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e) {
            result = new Result<List<Clazz>>(false, "请求异常");
        }
        return result;
    }
}
