/*
 * Requests the logged-in user's classes from the getClassList3 endpoint and turns the JSON reply
 * into a Result holding a list of Clazz id/name pairs. The request carries the account id plus the
 * class- and grade-charge-teacher flags. Server refusals, empty replies, malformed JSON and
 * request errors each map to their own failure message instead of an exception.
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

public class ClassListTask2 extends AbstractTask<List<Clazz>> {

    public ClassListTask2(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    /**
     * The caller supplies the LoginedUser as params[0]. Reading it happens before the try, so an
     * empty params array or a different type throws rather than returning a failed Result.
     */
    @Override
    protected Result<List<Clazz>> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // String.valueOf turns each boolean into "true" or "false" for the form body.
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
        try {
            // The base URL comes from the user's website config; the account id is also handed to
            // requestURLPost as its third argument.
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getClassList3.htm",
                    paramsMap, loginedUser.getAccountId());
            // A null or zero-length reply is treated as the server being unreachable.
            if (StringUtils.isEmpty(ret)) {
                return new Result<List<Clazz>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // The success flag is compared as the string "1". Anything else is a
                    // server-side refusal whose message field becomes the error text.
                    if ("1".equals(obj.getString("success"))) {

                        List<Clazz> classList = new ArrayList<Clazz>();

                        JSONArray objectClassList = obj.getJSONArray("objectClassList");
                        // Each element needs both classId and className. If either is missing,
                        // JSONException skips the remaining entries and the result becomes the
                        // data-error message. An empty array yields an empty, successful list.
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
            // This catches failures not covered by the inner JSONException handler, such as an
            // exception from the post itself.
            return new Result<List<Clazz>>(false, "请求异常");
        }
    }

}
