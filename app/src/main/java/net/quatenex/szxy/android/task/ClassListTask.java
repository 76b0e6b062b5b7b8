/*
 * Fetches the classes linked to the logged-in user's account from the site configured on that user
 * and turns the JSON reply into a list of Clazz objects. doRequest builds the request and treats
 * an empty reply as a connection failure. A success flag of "1" gives a successful Result holding
 * the list, and any other flag gives a failed Result carrying the server's message. Malformed JSON
 * ends in a generic server-error Result.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListTask extends NetworkRequestTask {

    public ClassListTask(Context context, boolean ruleCheck) {
        super(context, ruleCheck);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        // The caller must pass the LoginedUser as the value of the first pair; an empty params
        // array throws here.
        LoginedUser user = (LoginedUser) params[0].getValue();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", user.getAccountId());

        String json = HttpUtil.requestUrl(user.getWebsiteConfig().getUrl() + "/clazz/getClassesByTeacherID.htm", paramMap, user.getAccountId());
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject jobj = new JSONObject(json);
                // Only the exact flag "1" counts as success; any other value takes the message
                // branch.
                if ("1".equals(jobj.getString("success"))) {
                    List<Clazz> classes = new ArrayList<Clazz>();
                    JSONArray array = jobj.getJSONArray("objectList");
                    int length = array.length();
                    // Each element must carry classId, className and teacherId. A missing field
                    // throws JSONException, which discards the whole list rather than skipping
                    // that element.
                    for (int i = 0; i < length; i++) {
                        JSONObject tobj = array.getJSONObject(i);
                        Clazz tclazz = new Clazz();
                        tclazz.setClassId(tobj.getString("classId"));
                        tclazz.setClassName(tobj.getString("className"));
                        tclazz.setTeacherId(tobj.getString("teacherId"));
                        classes.add(tclazz);
                    }
                    // An empty objectList still counts as success and yields an empty list.
                    return new Result(true, null, classes);
                } else {
                    // A reply without a message field throws here and ends in the generic error
                    // below.
                    return new Result(false, jobj.getString("message"));
                }

            } catch (JSONException e) {
                LogUtils.error("sxzy", e.getMessage());
            }
            // Reached only when parsing throws, since both branches above return.
            return new Result(false, "服务器返回错误");
        }
    }
}
