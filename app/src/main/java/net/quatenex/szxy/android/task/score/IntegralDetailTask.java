/*
 * Fetches the logged-in account's integral (score) records for one year and month. It builds a
 * ScoreSummary holding the server's total and one ScoreDetail per record. params[0] must be the
 * LoginedUser, and params[1] and params[2] the year and month as Integers. Three cases give a
 * failed Result: an empty reply, a success field other than "1" (carrying the server message), or
 * a JSON error. Otherwise each record's reason, time and score are copied in server order, and the
 * time is reformatted on the way.
 */
package net.quatenex.szxy.android.task.score;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.score.ScoreDetail;
import net.quatenex.szxy.android.entity.score.ScoreSummary;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取指定年月的积分数据
 *
 *
 */
public class IntegralDetailTask extends BaseRequestTask {

    public IntegralDetailTask(Context context, Boolean progress) {
        super(context, progress);
    }

    @Override
    protected Result request(KeyValuePair... params) {

        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        // Year and month are unboxed from Integer values, so a null in either slot throws
        // NullPointerException before any request is sent.
        int intYear = (Integer) params[1].getValue();
        int intMonth = (Integer) params[2].getValue();

        Map<String, String> param10 = new HashMap<>();
        param10.put("accountId", loginedUser.getAccountId());
        // Both are sent as plain decimal text with no zero padding, e.g. month 3 becomes "3".
        param10.put("year", intYear + "");
        param10.put("month", intMonth + "");

        String path10 = loginedUser.getWebsiteConfig().getUrl() + "/user/getUserIntegral.htm";
        // The account id is passed as HttpUtil.post's third argument, as in the other
        // account-specific tasks.
        String responseMsg10 = HttpUtil.post(path10, param10, loginedUser.getAccountId());
        if (StringUtils.isEmpty(responseMsg10)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", responseMsg10);
            try {
                JSONObject object10 = new JSONObject(responseMsg10);
                if (!"1".equals(object10.getString("success"))) {
                    return new Result(false, object10.getString("message"));
                } else {
                    ScoreSummary scoreSummary = new ScoreSummary();
                    List<ScoreDetail> details = new ArrayList<ScoreDetail>();
                    // total is the server's own figure, read apart from the records, so it need
                    // not equal the sum of their score values.
                    int total = object10.getInt("total");
                    JSONArray arr = object10.getJSONArray("result");
                    int len = arr.length();
                    for (int index = 0; index < len; index++) {
                        JSONObject jsonDetail = arr.getJSONObject(index);
                        ScoreDetail detail = new ScoreDetail();
                        // The server's reason text is stored as the detail's score rule.
                        detail.setScoreRule(jsonDetail.getString("reason"));
                        //先解析，后转化
                        Date date10 = DateUtils2.parse(jsonDetail.getString("time"), "yyyy-MM-dd HH:mm:ss.SSS");
                        // The time must match the pattern with milliseconds. Formatting then drops
                        // them, e.g. a value ending in 10:05:07.250 is stored ending in 10:05:07.
                        detail.setCreationTime(DateUtils2.format2(date10, "yyyy-MM-dd HH:mm:ss"));
                        // score is read as an int, so a missing or non-numeric value fails the
                        // whole month rather than one record.
                        detail.setAddedScore(jsonDetail.getInt("score"));
                        details.add(detail);
                    }
                    scoreSummary.setTotalScore(total);
                    scoreSummary.setDetails(details);
                    // An empty result array still gives success, with the total and an empty
                    // detail list.
                    return new Result(true, null, scoreSummary);
                }

            } catch (JSONException e10) {
                LogUtils.error("sxzy", e10.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }

    }
}
