/*
 * Fetches the logged-in user's current-month attendance records from the server and turns them
 * into per-day records. doHttpRequest posts the account id, checks the response's "success" flag,
 * then walks objectList. Each entry becomes a DayScheduleRecord, and its detail list is built from
 * recordList in one of two ways, chosen by schoolSwipeCardType. Every failure becomes a false
 * Result carrying either a fixed message or the server's own message.
 */
package net.quatenex.szxy.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.android.entity.kaoqin.IoTypeEnum;
import net.quatenex.szxy.android.entity.kaoqin.ScheduleRecordDetail;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取学生当月排班考勤记录
 * 
 */
public class ParStudentMonthRecordTask extends AbstractTask<ArrayList<DayScheduleRecord>> {
    /**
     * isShow is only passed to the base class. The task keeps no fields, so all of its input comes
     * from params.
     */
    public ParStudentMonthRecordTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    /**
     * params[0] must be the logged-in user. The result holds one DayScheduleRecord per server
     * entry, in server order.
     */
    @Override
    protected Result<ArrayList<DayScheduleRecord>> doHttpRequest(Object... params) {
        LoginedUser user = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        // The account id is sent both as a form field and as the extra request argument, and the
        // URL is built from the user's website config.
        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/schedule/getParStuCurrentMonthSchedule.htm",
                paramsMap, user.getAccountId());
        // The raw Result type lets typed and untyped results share one variable. Every path
        // assigns it before the return.
        Result result = null;
        // A null or empty response is reported as a connection failure without any parsing.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(ret);
            JSONObject obj;
            try {
                obj = new JSONObject(ret);
                // Only the string "1" counts as success. A missing success key throws
                // JSONException and ends as the generic server-error result.
                if (("1").equals(obj.getString("success"))) {

                    ArrayList<DayScheduleRecord> dayScheduleRecordList = new ArrayList<DayScheduleRecord>();
                    JSONArray objectList = obj.getJSONArray("objectList");
                    int n = objectList.length();
                    for (int i = 0; i < n; i++) {
                        // A new detail list is made for each day, so details from different days
                        // never mix.
                        ArrayList<ScheduleRecordDetail> scheduleRecordDetailList = new ArrayList<ScheduleRecordDetail>();
                        JSONObject ob = objectList.getJSONObject(i);
                        // This value decides how each record's label is built. "1" uses the
                        // server's scheduleType text. "0" derives the label from the numeric
                        // ioType.
                        String schoolSwipeCardType = ob.getString("schoolSwipeCardType");
                        String dateStr = ob.getString("recordDateStr");
                        String stuName = ob.getString("stuName");
                        JSONArray recordList = ob.getJSONArray("recordList");
                        // A schoolSwipeCardType other than "1" or "0" runs neither loop, so that
                        // day is still added, with an empty detail list.
                        if ("1".equals(schoolSwipeCardType)) {
                            for (int j = 0; j < recordList.length(); j++) {
                                JSONObject objectItem = recordList.getJSONObject(j);
                                // recordTimeStr and scheduleType are kept as the server's strings.
                                // A missing key in any record fails the whole month.
                                ScheduleRecordDetail scheduleRecordDetail = new ScheduleRecordDetail(objectItem.getString("recordTimeStr"),
                                        objectItem.getString("scheduleType"));
                                scheduleRecordDetailList.add(scheduleRecordDetail);
                            }
                        } else if ("0".equals(schoolSwipeCardType)) {
                            for (int j = 0; j < recordList.length(); j++) {
                                JSONObject objectItem = recordList.getJSONObject(j);
                                String scheduleType = "";
                                // A non-integer ioType throws JSONException and fails the whole
                                // month. A value matching none of OUT, IN or ADAPT leaves the
                                // label empty instead of failing.
                                int ioType = objectItem.getInt("ioType");
                                if (ioType == IoTypeEnum.OUT.getValue()) {
                                    scheduleType = "离校";
                                } else if (ioType == IoTypeEnum.IN.getValue()) {
                                    scheduleType = "进校";
                                } else if (ioType == IoTypeEnum.ADAPT.getValue()) {
                                    scheduleType = "均可";
                                }
                                ScheduleRecordDetail scheduleRecordDetail = new ScheduleRecordDetail(objectItem.getString("recordTimeStr"),
                                        scheduleType);
                                scheduleRecordDetailList.add(scheduleRecordDetail);
                            }
                        }

                        // The student name and date come from each entry, so every day carries its
                        // own name and no single student is assumed.
                        DayScheduleRecord dayScheduleRecord = new DayScheduleRecord(stuName, dateStr, scheduleRecordDetailList);
                        dayScheduleRecordList.add(dayScheduleRecord);
                    }
                    // The message is null on success. An empty objectList yields an empty list.
                    result = new Result<ArrayList<DayScheduleRecord>>(true, null, dayScheduleRecordList);
                } else {
                    result = new Result(false, obj.getString("message"));
                }
            } catch (JSONException e) {
                // This catch covers malformed JSON and missing or wrongly typed keys at any depth.
                // Any days already parsed are discarded, and only the error result is returned.
                LogUtils.error("", e);
                result = new Result(false, "服务器返回错误");
            }

        }
        return result;
    }

}
