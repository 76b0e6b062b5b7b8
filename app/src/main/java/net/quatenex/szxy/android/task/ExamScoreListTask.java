/*
 * Loads all exam score records for the logged-in account in one request and parses each exam and
 * its subject scores into a list of maps, returned as the Result's data. Unlike
 * CheckMoreScoreTask, it sends no examId or device fields, keeps the list local and judges failure
 * by the "error" key rather than "success".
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

public class ExamScoreListTask extends BaseRequestTask {

    /**
     * The Boolean controls the progress dialog and the default toasts; passing null throws when it
     * is unboxed.
     */
    public ExamScoreListTask(Context ctx, Boolean shouldRequest) {
        super(ctx, shouldRequest.booleanValue());
    }

    @Override
    protected Result request(KeyValuePair... keyValuePairs) {
        LoginedUser loginedUser = (LoginedUser) keyValuePairs[0].getValue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());

        String url = loginedUser.getWebsiteConfig().getBaseUrl() + "/examScore/getParStuAllExamScore.htm";

        String response = HttpUtil.post(url, params, loginedUser.getAccountId());
        // An empty reply and an "error" of "1" give the same failure text, so the message alone
        // does not tell the caller which one occurred.
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "返回信息错误");
        }

        try {
            JSONObject data = new JSONObject(response);
            // The reply must contain an "error" key, otherwise getString throws and the JSON catch
            // returns a failure; any other value, such as "0", goes on to parsing.
            if ("1".equals(data.getString("error"))) {
                return new Result(false, "返回信息错误");
            }

            List<HashMap<String, Object>> examList = new ArrayList<HashMap<String, Object>>();
            // 如果无数据，直接返回
            if (data.isNull("resultList")) {
                return new Result(true, null, examList);
            }
            JSONArray examArray = data.getJSONArray("resultList");
            // getJSONArray throws rather than returning null, so a resultList that is not an array
            // also ends in the catch below.
            if (examArray != null) {
                // Each exam becomes a map with examId, examName, startTime and subjectList. Each
                // subject is a map of four strings. One missing key fails the whole request.
                // examId is kept as a string.
                for (int i = 0; i < examArray.length(); i++) {
                    JSONObject exam = examArray.getJSONObject(i);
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
                    examList.add(scoreMap);
                }
            }

            return new Result(true, null, examList);
        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回错误");
        }
    }

}
