/*
 * Lists the schedules recorded for a given date for the logged-in account. The date string given
 * to the constructor is sent with the account id, and each objectList entry becomes a Schedule of
 * id and name in server order. An empty body, a success flag other than "1", or malformed JSON
 * each give a failed Result carrying a message.
 */
package net.quatenex.szxy.android.b.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleListTask extends AbstractTask<ArrayList<Schedule>> {

    /**
     * This value is sent unchanged as dateStr, including when it is null, since HashMap accepts
     * null values.
     */
    private String dateStr;

    /**
     * This calls the one-argument super constructor, so this task passes no showDialog choice of
     * its own.
     */
    public ScheduleListTask(Context context, String dateStr) {
        super(context);
        this.dateStr = dateStr;
    }

    @Override
    protected Result<ArrayList<Schedule>> doHttpRequest(Object... params) {
        // params[0] must be the LoginedUser, and its website config supplies the base URL.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("accountId", loginedUser.getAccountId());
        params1.put("dateStr", dateStr);
        String result = HttpUtil.requestUrl(loginedUser.getWebsiteConfig().getBaseUrl() + "/clazz/getAppointDayScheduleRecord.htm",
                params1, loginedUser.getAccountId());
        if (StringUtils.isEmpty(result)) {
            return new Result<ArrayList<Schedule>>(false, "连接服务器失败");
        } else {
            try {
                JSONObject json = new JSONObject(result);
                if ("1".equals(json.getString("success"))) {
                    ArrayList<Schedule> schedules = new ArrayList<Schedule>();
                    JSONArray objects = json.getJSONArray("objectList");
                    int len = objects.length();
                    for(int i=0;i<len;i++){
                        JSONObject obj = (JSONObject) objects.get(i);
                        Schedule schedule = new Schedule(obj.getString("scheduleId"),obj.getString("scheduleName"));
                        schedules.add(schedule);
                    }
                    // The returned list may be empty when objectList is an empty array.
                    return new Result<ArrayList<Schedule>>(true, null, schedules);
                } else {
                    return new Result<ArrayList<Schedule>>(false, json.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("sxzy", e.getMessage());
                return new Result<ArrayList<Schedule>>(false, "服务器返回错误");
            }

        }
    }
}
