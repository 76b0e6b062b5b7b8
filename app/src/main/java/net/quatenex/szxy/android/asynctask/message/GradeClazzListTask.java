/*
 * Fetches the grades and classes the logged-in user may message from the school server and returns
 * every class as one flat list. doHttpRequest builds a form from the account id and two
 * teacher-role flags, posts it to an endpoint under the user's configured base URL, and parses the
 * JSON reply. Each failure path (an empty reply, a server-reported failure, malformed JSON or any
 * other exception) ends in a failed Result with a text message rather than an exception to the
 * caller.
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
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeClazzListTask extends AbstractTask<List<Clazz>> {

    public GradeClazzListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<List<Clazz>> doHttpRequest(Object... params) {
        // params[0] must be the LoginedUser; the index and cast sit outside the try, so a missing
        // or wrong argument throws instead of becoming a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // String.valueOf sends each boolean flag as the text "true" or "false".
        paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));

        Result<List<Clazz>> result;
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getGradeClassList.htm", paramsMap, loginedUser.getAccountId());

            // StringUtils.isEmpty treats both null and "" as no reply, which gives the
            // connection-failure result.
            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<Clazz>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Only the exact value "1" counts as success; anything else takes the server's
                    // own message as the failure text.
                    if ("1".equals(obj.getString("success"))) {
                        List<Clazz> allClassList = new ArrayList<Clazz>();

                        JSONArray objectGradeList = obj.getJSONArray("objectGradeList");
                        // Classes are appended grade by grade in server order, so two grades with
                        // 2 and 3 classes give one list of 5, with no grade grouping left in the
                        // result.
                        for (int i = 0; i < objectGradeList.length(); i++) {
                            JSONObject objectGrade = objectGradeList.getJSONObject(i);
                            ClazzGrade grade = new ClazzGrade();
                            // gradeId and gradeName must still be present: getString throws
                            // JSONException on a missing key, and the whole reply then ends in the
                            // data-error result.
                            grade.setGradeId(objectGrade.getString("gradeId"));
                            grade.setGradeName(objectGrade.getString("gradeName"));

                            List<Clazz> classList = new ArrayList<Clazz>();
                            JSONArray objectClassList = objectGrade.getJSONArray("objectClassList");
                            for (int j = 0; j < objectClassList.length(); j++) {
                                JSONObject objectClass = objectClassList.getJSONObject(j);
                                Clazz clazz = new Clazz();
                                clazz.setId(objectClass.getString("classId"));
                                clazz.setName(objectClass.getString("className"));
                                classList.add(clazz);
                            }

                            allClassList.addAll(classList);
                        }

                        result = new Result<List<Clazz>>(true, null, allClassList);
                    } else {
                        // If a failure reply has no "message" key, getString throws here and the
                        // data-error result below is returned instead.
                        result = new Result<List<Clazz>>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<Clazz>>(false, "服务器返回数据错误");
                }

            }
        } catch (Exception e) {
            // Catches anything else raised inside the try, such as an exception from
            // HttpUtils.requestURLPost or a null website config, and reports it without logging.
            result = new Result<List<Clazz>>(false, "请求异常");
        }

        return result;
    }

}
