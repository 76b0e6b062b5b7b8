/*
 * Fetches one class's attendance statistics for a date, split by schedule slot, and pairs each
 * returned block with the Schedule it belongs to. The class id, slot list and date come from the
 * constructor. doHttpRequest joins the slot ids into a comma-separated field and posts them with
 * the account id. It then builds one ClassScheduleStatistic per element of the reply, each holding
 * the description and count rows of that slot. Empty replies, a non-success flag and malformed
 * JSON become failed Results with a message.
 */
package net.quatenex.szxy.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.kaoqin.ClassScheduleDetail;
import net.quatenex.szxy.android.entity.kaoqin.ClassScheduleStatistic;
import net.quatenex.szxy.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级每日考勤统计
 * 
 */
public class KaoqinStatisticsTask extends AbstractTask<ArrayList<ClassScheduleStatistic>> {

    private String classId;
    /**
     * The order of this list decides how reply entries are matched to slots, because results are
     * paired by index rather than by id.
     */
    private ArrayList<Schedule> scheduleList;
    private String dateStr;

    public KaoqinStatisticsTask(Context context, String classId, ArrayList<Schedule> scheduleList, String dateStr, boolean isShow) {
        super(context, isShow);
        this.classId = classId;
        this.scheduleList = scheduleList;
        this.dateStr = dateStr;

    }

    @Override
    protected Result<ArrayList<ClassScheduleStatistic>> doHttpRequest(Object... params) {
        LoginedUser user = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        // A missing class id is sent as an empty string. The field itself is overwritten, so later
        // runs of the same task instance also see "".
        if (classId == null) {
            classId = "";
        }
        // Joins the ids with commas and then drops the trailing comma: ids 3 and 7 give "3,7," and
        // then "3,7". An empty list leaves the string empty, while a null list throws here.
        StringBuilder sb = new StringBuilder();
        for (Schedule sc : scheduleList) {
            sb.append(sc.getScheduleId());
            sb.append(",");
        }
        String scheduleIdsStr = "";
        if (sb.length() > 0) {
            scheduleIdsStr = sb.deleteCharAt(sb.length() - 1).toString();
        }
        paramsMap.put("classId", classId);
        paramsMap.put("scheduleIdsStr", scheduleIdsStr);
        paramsMap.put("dateStr", dateStr);
        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/clazz/getClassEveryScheduleStatistics.htm",
                paramsMap, user.getAccountId());
        Result result = null;
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(ret);
            JSONObject obj;
            try {
                obj = new JSONObject(ret);
                if (("1").equals(obj.getString("success"))) {

                    ArrayList<ClassScheduleStatistic> scStatisticsList = new ArrayList<ClassScheduleStatistic>();
                    JSONArray objectList = obj.getJSONArray("objectList");
                    int n = objectList.length();
                    for (int i = 0; i < n; i++) {
                        ArrayList<ClassScheduleDetail> classScheduleDetailList = new ArrayList<ClassScheduleDetail>();
                        JSONObject ob = objectList.getJSONObject(i);
                        JSONArray cd = ob.getJSONArray("classScheduleDetailList");

                        for (int j = 0; j < cd.length(); j++) {
                            JSONObject objectItem = cd.getJSONObject(j);
                            // count is read with getString, so a numeric count arrives in its text
                            // form.
                            ClassScheduleDetail classScheduleDetail = new ClassScheduleDetail(objectItem.getString("description"),
                                    objectItem.getString("count"));
                            classScheduleDetailList.add(classScheduleDetail);
                        }

                        // Pairing assumes the server returns blocks in the same order as
                        // scheduleIdsStr. If there are more blocks than scheduleList holds, get(i)
                        // throws IndexOutOfBoundsException, which the JSONException handler below
                        // does not catch.
                        ClassScheduleStatistic classScheduleStatistic = new ClassScheduleStatistic(scheduleList.get(i),
                                classScheduleDetailList);
                        scStatisticsList.add(classScheduleStatistic);
                    }
                    // On success the message is null and the payload is one statistic per returned
                    // block.
                    result = new Result<ArrayList<ClassScheduleStatistic>>(true, null, scStatisticsList);
                } else {
                    result = new Result(false, obj.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("", e);
                result = new Result(false, "服务器返回错误");
            }

        }
        return result;
    }

}
