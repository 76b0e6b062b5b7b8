/*
 * Fetches further exam score records for the logged-in account by sending the examId of the last
 * exam already held, then parses each returned exam and its subject scores into maps. The list
 * given at construction is shared with the caller: it supplies that examId, and new exams are
 * appended to it in place on the background thread. The Result carries only the newly fetched
 * exams.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMoreScoreTask extends BaseRequestTask {
    /**
     * May be null or empty, in which case no examId is sent; entries must hold examId as a String,
     * otherwise the cast below throws and the task yields a null result.
     */
    private final List<HashMap<String, Object>> examList;

    public CheckMoreScoreTask(Context ctx, Boolean shouldRequest, List<HashMap<String, Object>> examList) {
        super(ctx, shouldRequest.booleanValue());
        this.examList = examList;
    }

    /**
     * 获得成绩信息
     */
    @Override
    protected Result request(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();

        Map<String, String> args = new HashMap<String, String>();
        args.put("accountId", loginedUser.getAccountId());

        if (examList != null && !examList.isEmpty()) {
            args.put("examId", (String) examList.get(examList.size() - 1).get("examId"));
        }

        // The device fields are sent only as a group, when both the IMEI and the app version are
        // non-empty.
        if (!StringUtils.isEmpty(loginedUser.getImei()) && !StringUtils.isEmpty(loginedUser.getAppVersion())) {
            args.put("deviceNumber", loginedUser.getImei());
            args.put("appVersion", loginedUser.getAppVersion());
            args.put("platformType", "4");
        }

        String url = loginedUser.getWebsiteConfig().getBaseUrl() + "/examScore/checkMore.htm";

        String response = HttpUtil.post(url, args, loginedUser.getAccountId());
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }

        try {
            JSONObject data = new JSONObject(response);
            // A "success" of "0" or JSON null fails with the server's "error" text if present,
            // e.g. {"success":"0"} gives "连接服务器失败"; a missing "success" key throws from getString
            // and lands in the JSON catch.
            if ("0".equals(data.getString("success")) || data.isNull("success")) {
                return new Result(false, data.has("error") ? data.getString("error") : "连接服务器失败");
            }

            List<HashMap<String, Object>> cExamList = new ArrayList<HashMap<String, Object>>();
            // 如果无数据，直接返回
            if (data.isNull("resultList")) {
                // An absent or null resultList is not an error: the result is success with an
                // empty list, and the shared list is left unchanged.
                return new Result(true, null, cExamList);
            }
            JSONArray examArray = data.getJSONArray("resultList");
            if (examArray != null) {
                for (int i = 0; i < examArray.length(); i++) {
                    JSONObject exam = examArray.getJSONObject(i);
                    // Every exam needs objectList, examId, examName and startTime, and every
                    // subject needs its four fields; one missing key fails the whole page, and
                    // nothing is appended because appending happens only after this loop.
                    JSONArray scoreArray = exam.getJSONArray("objectList");
                    HashMap<String, Object> scoreMap = new HashMap<String, Object>();
                    List<HashMap<String, Object>> subjectList = new ArrayList<HashMap<String, Object>>();
                    for (int j = 0; j < scoreArray.length(); j++) {
                        JSONObject score = scoreArray.getJSONObject(j);
                        HashMap<String, Object> subMap = new HashMap<String, Object>();
                        subMap.put("subjectName", score.getString("subjectName"));
                        subMap.put("score", score.getString("score"));
                        subMap.put("avgScore", score.getString("avgScore"));
                        subMap.put("examScoreType", score.getString("examScoreType"));
                        subjectList.add(subMap);
                    }
                    scoreMap.put("examId", exam.getString("examId"));
                    scoreMap.put("examName", exam.getString("examName"));
                    scoreMap.put("startTime", exam.getString("startTime"));
                    scoreMap.put("subjectList", subjectList);
                    cExamList.add(scoreMap);
                }

                // 追加到列表
                if (examList != null) {
                    examList.addAll(cExamList);
                }
            }

            return new Result(true, null, cExamList);

        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }

}
