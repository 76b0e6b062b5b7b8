/*
 * Fetches per-schedule attendance statistics for one class on one date. The constructor stores the
 * class id, the schedules to query and the date. doHttpRequest joins the schedule ids into a comma
 * list, posts them with the account id, and pairs each server entry with the schedule at the same
 * index. Each entry's classScheduleDetailList becomes ClassScheduleDetail items of description and
 * count text, and failures produce a Result with a message instead of data.
 */
package net.quatenex.szxy.android.b.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.kaoqin.ClassScheduleDetail;
import net.quatenex.szxy.android.entity.kaoqin.ClassScheduleInfo;
import net.quatenex.szxy.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassScheduleStatTask extends
        AbstractTask<ArrayList<ClassScheduleInfo>> {

    private String classId;
    /**
     * This list is read both to build the request and to label the reply, so its order must match
     * the server's objectList order.
     */
    private ArrayList<Schedule> schedules;
    private String dateStr;

    public ClassScheduleStatTask(Context context, String classId,
            ArrayList<Schedule> schedules, String dateStr, boolean showDialog) {
        super(context, showDialog);
        this.classId = classId;
        this.schedules = schedules;
        this.dateStr = dateStr;
    }

    @Override
    protected Result<ArrayList<ClassScheduleInfo>> doHttpRequest(
            Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("accountId", loginedUser.getAccountId());

        // A null class id is sent as an empty string. The field itself is overwritten, so later
        // runs see the empty value.
        if (classId == null) {
            classId = "";
        }
        String shcids = "";
        StringBuilder shcidsSb = new StringBuilder();
        // Each id is appended with a trailing comma and the last comma is dropped afterwards: ids
        // 5, 7, 9 give "5,7,9", and an empty list leaves shcids as "".
        for (Schedule sch : schedules) {
            shcidsSb.append(sch.getScheduleId());
            shcidsSb.append(",");
        }
        // This length check keeps deleteCharAt from running on an empty builder, which would
        // throw.
        if (shcidsSb.length() > 0) {
            shcids = shcidsSb.deleteCharAt(shcidsSb.length() - 1).toString();
        }

        params1.put("classId", classId);
        params1.put("scheduleIdsStr", shcids);
        params1.put("dateStr", dateStr);
        String result = HttpUtil.requestUrl(
                loginedUser.getWebsiteConfig().getBaseUrl()
                        + "/clazz/getClassEveryScheduleStatistics.htm",
                params1, loginedUser.getAccountId());
        if (StringUtils.isEmpty(result)) {
            return new Result<ArrayList<ClassScheduleInfo>>(false, "连接服务器失败");
        } else {
            try {
                JSONObject json = new JSONObject(result);
                if ("1".equals(json.getString("success"))) {
                    ArrayList<ClassScheduleInfo> classScheduleInfos = new ArrayList<ClassScheduleInfo>();
                    JSONArray objects1 = json.getJSONArray("objectList");
                    int len1 = objects1.length();
                    for (int i = 0; i < len1; i++) {
                        ArrayList<ClassScheduleDetail> classScheduleDetails = new ArrayList<ClassScheduleDetail>();
                        JSONObject obj1 = objects1.getJSONObject(i);
                        JSONArray objects2 = obj1
                                .getJSONArray("classScheduleDetailList");
                        // A success entry with an empty detail list still yields an info object
                        // that has no details.
                        for (int j = 0; j < objects2.length(); j++) {
                            JSONObject obj2 = objects2.getJSONObject(j);
                            ClassScheduleDetail classScheduleDetail = new ClassScheduleDetail(
                                    obj2.getString("description"),
                                    obj2.getString("count"));
                            classScheduleDetails.add(classScheduleDetail);
                        }
                        // Entry i is labelled with schedules.get(i), so the reply is expected to
                        // hold no more entries than schedules, in the same order.
                        ClassScheduleInfo classScheduleInfo = new ClassScheduleInfo(
                                schedules.get(i), classScheduleDetails);
                        classScheduleInfos.add(classScheduleInfo);
                    }
                    return new Result<ArrayList<ClassScheduleInfo>>(true, null,
                            classScheduleInfos);
                } else {
                    return new Result<ArrayList<ClassScheduleInfo>>(false,
                            json.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("sxzy", e.getMessage());
                return new Result<ArrayList<ClassScheduleInfo>>(false, "服务器返回错误");
            }

        }
    }
}
