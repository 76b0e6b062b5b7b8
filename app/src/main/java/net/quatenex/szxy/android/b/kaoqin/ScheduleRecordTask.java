/*
 * Fetches swipe-card records for students, grouped by student and date. The constructor keeps a
 * history flag that is sent as getHis, and doHttpRequest posts it with the account id. Each
 * objectList entry becomes a ScheduleRecordInfo holding the student name, the date and a list of
 * ScheduleRecordDetail items. How each record's label is produced depends on the entry's
 * schoolSwipeCardType: "1" uses the server's scheduleType text, and "0" maps a numeric ioType to a
 * fixed label. Failures return a Result with a message.
 */
package net.quatenex.szxy.android.b.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.kaoqin.IoTypeEnum;
import net.quatenex.szxy.android.entity.kaoqin.ScheduleRecordDetail;
import net.quatenex.szxy.android.entity.kaoqin.ScheduleRecordInfo;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleRecordTask extends
        AbstractTask<ArrayList<ScheduleRecordInfo>> {

    /**
     * This field is public and mutable. It is read only when doHttpRequest builds the request, so
     * setting it before execution changes the getHis value that is sent.
     */
    public String history;

    public ScheduleRecordTask(Context context, boolean showDialog, String isHistory) {
        super(context, showDialog);
        this.history = isHistory;
    }

    @Override
    protected Result<ArrayList<ScheduleRecordInfo>> doHttpRequest(
            Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("accountId", loginedUser.getAccountId());
        params1.put("getHis",history);
        String result = HttpUtil.requestUrl(
                loginedUser.getWebsiteConfig().getBaseUrl()
                        + "/schedule/getParStuCurrentMonthSchedule.htm",
                params1, loginedUser.getAccountId());
        if (StringUtils.isEmpty(result)) {
            return new Result<ArrayList<ScheduleRecordInfo>>(false, "连接服务器失败");
        } else {
            try {
                JSONObject json = new JSONObject(result);
                if ("1".equals(json.getString("success"))) {
                    ArrayList<ScheduleRecordInfo> records = new ArrayList<ScheduleRecordInfo>();
                    JSONArray objects = json.getJSONArray("objectList");
                    int len = objects.length();
                    for (int i = 0; i < len; i++) {
                        ArrayList<ScheduleRecordDetail> records2 = new ArrayList<ScheduleRecordDetail>();
                        JSONObject obj = objects.getJSONObject(i);
                        // All three fields and recordList must be present in every entry, or the
                        // JSONException handler turns the whole reply into an error.
                        String schoolSwipeCardType = obj.getString("schoolSwipeCardType");
                        String recordDateStr = obj.getString("recordDateStr");
                        String stuName = obj.getString("stuName");
                        JSONArray recordList = obj.getJSONArray("recordList");
                        // Each entry carries its own swipe type, so one reply can mix both label
                        // styles. For any other type, recordList is still read but no details are
                        // added, which gives an info object with an empty list.
                        if ("1".equals(schoolSwipeCardType)) {
                            for (int j=0;j<recordList.length();j++){
                                JSONObject recordObj = recordList.getJSONObject(j);
                                // For type "1", the server's scheduleType string is used as the
                                // label without change.
                                ScheduleRecordDetail recordDetail = new ScheduleRecordDetail(recordObj.getString("recordTimeStr"),
                        recordObj.getString("scheduleType"));
                                records2.add(recordDetail);
                            }
                        } else if ("0".equals(schoolSwipeCardType)) {
                            for (int j=0;j<recordList.length();j++){
                                JSONObject recordObj = recordList.getJSONObject(j);
                                // getInt also accepts a numeric string. A non-numeric ioType
                                // throws JSONException and fails the whole reply.
                                int ioType = recordObj.getInt("ioType");
                                // An ioType that matches none of OUT, IN or ADAPT keeps an empty
                                // label instead of failing.
                                String ioTypeStr = "";
                                if (ioType == IoTypeEnum.OUT.getValue())
                                    ioTypeStr = "离校";
                                else if (ioType == IoTypeEnum.IN.getValue()){
                                    ioTypeStr = "进校";
                                }  else if (ioType == IoTypeEnum.ADAPT.getValue()){
                                    ioTypeStr = "均可";
                                }
                                ScheduleRecordDetail recordDetail = new ScheduleRecordDetail(recordObj.getString("recordTimeStr"),
                                        ioTypeStr);
                                records2.add(recordDetail);
                            }
                        }
                        // Details keep recordList order under each student and date.
                        ScheduleRecordInfo recordInfo = new ScheduleRecordInfo(stuName, recordDateStr, records2);
                        records.add(recordInfo);
                    }
                    return new Result<ArrayList<ScheduleRecordInfo>>(true, null,
                            records);
                } else {
                    return new Result<ArrayList<ScheduleRecordInfo>>(false,
                            json.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("sxzy", e.getMessage());
                return new Result<ArrayList<ScheduleRecordInfo>>(false, "服务器返回错误");
            }

        }
    }
}
