/*
 * Fetches the classes of one grade in one school and turns the server's JSON reply into a list of
 * Clazz objects. The school and grade ids are fixed when the task is built. The logged-in user
 * arrives as the first request parameter, and its website config supplies the base URL. Three
 * cases end in a failed Result: an empty reply, a success field other than "1", or a JSON parse
 * error. Otherwise the Result carries the classes in the order the server sent them.
 */
package net.quatenex.szxy.android.task.school;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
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

/**
 * @Description: 班级列表接口
 *
 */
public class ClazzListTask extends NetworkRequestTask {

    private String schoolId;
    private String gradeId;

    public ClazzListTask(Context context, String schoolId, String gradeId) {
        super(context);
        this.schoolId = schoolId;
        this.gradeId = gradeId;
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        // Only params[0] is read, and it must hold a LoginedUser. Otherwise the cast throws
        // ClassCastException, and calling with no params throws ArrayIndexOutOfBoundsException.
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        Map<String, String> param1 = new HashMap<String, String>();
        param1.put("schoolId", schoolId);
        param1.put("gradeId", gradeId);
        String path1 = loginedUser.getWebsiteConfig().getUrl() + "/sx/getClazzByGradeId.htm";
        // An empty string is passed as the third argument of HttpUtil.post.
        String responseMsg1 = HttpUtil.post(path1, param1, "");
        if (StringUtils.isEmpty(responseMsg1)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", responseMsg1);
            try {
                JSONObject object1 = new JSONObject(responseMsg1);
                // Any value other than the string "1" ends the request with the server's own
                // message as the failure text.
                if (!"1".equals(object1.getString("success"))) {
                    return new Result(false, object1.getString("message"));
                } else {
                    List<Clazz> clazzList = new ArrayList<Clazz>();

                    // A missing clazzArray key, or an entry without classId or className, throws
                    // JSONException, so the whole reply becomes the data-error Result and no
                    // partial list is returned.
                    JSONArray arraZzy = object1.getJSONArray("clazzArray");
                    int len = arraZzy.length();
                    for (int index = 0; index < len; index++) {
                        JSONObject jsonClazz = arraZzy.getJSONObject(index);
                        Clazz clazz = new Clazz();
                        clazz.setClassId(jsonClazz.getString("classId"));
                        clazz.setClassName(jsonClazz.getString("className"));
                        clazzList.add(clazz);
                    }
                    // An empty clazzArray still gives a successful Result, holding an empty list.
                    return new Result(true, null, clazzList);
                }

            } catch (JSONException e1) {
                LogUtils.error("sxzy", e1.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
