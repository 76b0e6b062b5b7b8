/*
 * Fetches the logged-in user's classes from the server. doHttpRequest posts the account id and two
 * charge-teacher flags to the class-list endpoint under the user's site base URL. It parses the
 * JSON reply into Clazz objects and wraps either the list or a failure message in a Result.
 * Network, empty-reply and parse failures all come back as failed Results. Only errors raised
 * before the try block propagate as exceptions.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListTask extends AbstractTask<List<Clazz>> {

    public ClassListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    /**
     * params[0] must be a LoginedUser. The cast and the map building sit outside the try, so a
     * missing or wrongly typed argument throws instead of giving a failed Result.
     */
    @Override
    protected Result<List<Clazz>> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // The flags travel as the strings "true" or "false" produced by String.valueOf.
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
        try {
            // The account id is sent twice: once as a form field and once as the third argument of
            // requestURLPost.
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getClassList2.htm",
                    paramsMap, loginedUser.getAccountId());
            // isEmpty is true for both null and "", so either reply is reported as a connection
            // failure.
            if (StringUtils.isEmpty(ret)) {
                return new Result<List<Clazz>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Only a success value reading "1" counts as success; any other value, such as
                    // "0", returns the server's own message. A missing success or message key
                    // throws JSONException and ends in the data-error branch.
                    if ("1".equals(obj.getString("success"))) {

                        List<Clazz> classList = new ArrayList<Clazz>();

                        JSONArray objectClassList = obj.getJSONArray("objectClassList");
                        // An empty objectClassList still gives a successful Result with an empty
                        // list. A missing classId or className in any element aborts the whole
                        // parse, so no partial list is returned.
                        for (int i = 0; i < objectClassList.length(); i++) {
                            JSONObject object = objectClassList.getJSONObject(i);
                            Clazz clazz = new Clazz();
                            clazz.setId(object.getString("classId"));
                            clazz.setName(object.getString("className"));
                            classList.add(clazz);
                        }

                        return new Result<List<Clazz>>(true, null, classList);
                    } else {
                        return new Result<List<Clazz>>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    return new Result<List<Clazz>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Any non-JSON exception inside the try ends here with the generic request-failed
            // message. That includes one from the URL lookup, the post or the debug log.
            return new Result<List<Clazz>>(false, "请求异常");
        }
    }

}
