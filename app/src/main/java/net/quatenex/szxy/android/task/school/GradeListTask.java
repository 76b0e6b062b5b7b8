/*
 * Fetches the grades of one school and maps each JSON entry to a ClazzGrade. The school id is
 * fixed at construction. The logged-in user in params[0] supplies the base URL of the endpoint.
 * Three cases give a failed Result: an empty reply, a success field other than "1", or any JSON
 * error. Otherwise a successful Result carries the grades in server order.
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
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 按照学校ID获取年级列表
 *
 */
public class GradeListTask extends NetworkRequestTask {

    /**
     * This is set once by the constructor and sent on every run, so a new school needs a new task
     * instance.
     */
    private String schoolId;

    public GradeListTask(Context context, String schoolId) {
        super(context);
        this.schoolId = schoolId;
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        Map<String, String> param1 = new HashMap<String, String>();
        param1.put("schoolId", schoolId);
        String path1 = loginedUser.getWebsiteConfig().getUrl() + "/sx/getGradesBySchoolId.htm";
        // An empty string is the third argument here, as in the other school list tasks.
        String responseMsg1 = HttpUtil.post(path1, param1, "");
        if (StringUtils.isEmpty(responseMsg1)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", responseMsg1);
            try {
                JSONObject object1 = new JSONObject(responseMsg1);
                if (!"1".equals(object1.getString("success"))) {
                    return new Result(false, object1.getString("message"));
                } else {
                    List<ClazzGrade> clazzGradeList = new ArrayList<ClazzGrade>();

                    // The list is read from the grades key. Each entry must have gradeId and
                    // gradeName, or the whole reply falls into the data-error branch.
                    JSONArray arraZzy = object1.getJSONArray("grades");
                    int len = arraZzy.length();
                    for (int index = 0; index < len; index++) {
                        JSONObject jsonClazz = arraZzy.getJSONObject(index);
                        ClazzGrade clazzGrade = new ClazzGrade();
                        clazzGrade.setGradeId(jsonClazz.getString("gradeId"));
                        clazzGrade.setGradeName(jsonClazz.getString("gradeName"));
                        clazzGradeList.add(clazzGrade);
                    }
                    // An empty grades array yields a successful Result with an empty list.
                    return new Result(true, null, clazzGradeList);
                }

            } catch (JSONException e1) {
                LogUtils.error("sxzy", e1.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
