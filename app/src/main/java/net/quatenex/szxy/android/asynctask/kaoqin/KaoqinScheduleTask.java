/*
 * Loads the schedule slots recorded for one date and returns them as Schedule objects in server
 * order. The date is fixed at construction and kept in a field, so doHttpRequest needs only the
 * LoginedUser as its first argument. It posts the account id and date to the schedule-record
 * endpoint and converts the JSON reply. An empty reply, a non-success flag or malformed JSON
 * becomes a failed Result with a message.
 */
package net.quatenex.szxy.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指定日期对应的时刻列表
 * 
 */
public class KaoqinScheduleTask extends AbstractTask<ArrayList<Schedule>> {

    /**
     * Sent unchanged as the dateStr form field each time the request runs.
     */
    private String dateStr;

    public KaoqinScheduleTask(Context context, String dateStr) {
        // Uses the single-argument super constructor, so no progress-dialog flag is passed from
        // here.
        super(context);
        this.dateStr = dateStr;
    }

    @Override
    protected Result<ArrayList<Schedule>> doHttpRequest(Object... params) {
        LoginedUser user = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        paramsMap.put("dateStr", dateStr);
        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/clazz/getAppointDayScheduleRecord.htm",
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
                    ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
                    JSONArray objectList = obj.getJSONArray("objectList");
                    int n = objectList.length();
                    // Builds one Schedule per element from scheduleId and scheduleName. A missing
                    // key throws JSONException, which discards the partly built list and returns
                    // the failure result instead.
                    for (int i = 0; i < n; i++) {
                        JSONObject object = (JSONObject) objectList.get(i);
                        Schedule schedule = new Schedule(object.getString("scheduleId"), object.getString("scheduleName"));
                        scheduleList.add(schedule);
                    }
                    // On success the message is null and the payload is the list of slots.
                    result = new Result<ArrayList<Schedule>>(true, null, scheduleList);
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
