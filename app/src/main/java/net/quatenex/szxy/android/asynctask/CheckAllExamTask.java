/*
 * Fetches a student's exam scores from the server and reshapes the JSON into lists of maps. The
 * caller's list of exams already loaded has two roles: the examId of its last entry goes out with
 * the request, and a fully parsed page is appended to it. Each exam map holds examId, examName,
 * startTime and a subjectList of per-subject maps.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAllExamTask extends AbstractTask {
    /**
     * The caller owns this list and it is changed here. It may be null, and then no examId is sent
     * and nothing is appended.
     */
    private final List<HashMap<String, Object>> myExamMapList;

    public CheckAllExamTask(Context context , Boolean isShowProgressDialog, List<HashMap<String, Object>> myExamMapList) {
        super(context,isShowProgressDialog);
        this.myExamMapList = myExamMapList;
    }
    @Override
    protected Result doHttpRequest(Params... params) {
        Result result;

        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // With three exams loaded, the examId at index 2 is posted. An empty or null list sends
        // only accountId.
        if (myExamMapList != null && !myExamMapList.isEmpty()) {
            paramsMap.put("examId", (String) myExamMapList.get(myExamMapList.size() - 1).get("examId"));
        }

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/examScore/getParStuAllExamScore.htm",
                paramsMap, loginedUser.getAccountId());

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "返回信息错误");
        } else {
            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // An "error" value of "1" means failure. If the key is absent, getString throws,
                // and the catch reports a server error instead.
                if ("1".equals(obj.getString("error"))) {
                    result = new Result(false, "返回信息错误");
                } else {

                    List<HashMap<String, Object>> examMapList = new ArrayList<HashMap<String, Object>>();
                    // A JSON null or missing resultList counts as success with an empty list, and
                    // the caller's list is left untouched.
                    if (obj.isNull("resultList")) {
                        result = new Result(true, null, examMapList);
                    } else {
                        JSONArray resultList = obj.getJSONArray("resultList");
                        if (resultList != null) {
                            for(int i=0;i<resultList.length();i++){
                                JSONObject innerObj = resultList.getJSONObject(i);
                                // Every exam needs an objectList array, even an empty one;
                                // otherwise the whole response is rejected as a JSON error.
                                JSONArray subjectList= innerObj.getJSONArray("objectList");
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                List<HashMap<String, Object>> ScoreMapList = new ArrayList<HashMap<String, Object>>();
                                for(int j = 0; j <subjectList.length() ; j++ ){
                                    JSONObject scoreObj =subjectList.getJSONObject(j);
                                    HashMap<String, Object> Innermap = new HashMap<String, Object>();
                                    // Each subject entry needs all four fields; a missing one
                                    // throws, and the entire page fails.
                                    Innermap.put("subjectName", scoreObj.getString("subjectName"));
                                    Innermap.put("score", scoreObj.getString("score"));
                                    Innermap.put("avgScore", scoreObj.getString("avgScore"));
                                    Innermap.put("examScoreType", scoreObj.getString("examScoreType"));
                                    ScoreMapList.add(Innermap);
                                }
                                // examId is stored with its JSON type rather than through
                                // getString, unlike the other fields.
                                map.put("examId", innerObj.get("examId"));
                                map.put("examName", innerObj.getString("examName"));
                                map.put("startTime", innerObj.getString("startTime"));
                                map.put("subjectList",ScoreMapList);
                                examMapList.add(map);
                            }

                            // The append happens only after the whole loop has finished. A
                            // JSONException in any exam therefore leaves the caller's list
                            // unchanged, and the returned Result carries just this page.
                            if (myExamMapList != null) {
                                myExamMapList.addAll(examMapList);

                            }
                        }

                        result = new Result(true, null, examMapList);
                    }
                }
            } catch (JSONException e) {
                LogUtils.error("",e);
                result = new Result(false, "服务器返回错误");
            }

        }

        return result;
    }
}
