/*
 * Sends one appointment request built from the nine values given to the constructor, and turns the
 * server's JSON reply into a Result. The call runs through NetworkRequestTask, so doRequest is
 * reached only when the device reports a network. An empty reply gives a connection-failure
 * Result. A reply that cannot be parsed gives a data-error Result. Otherwise the server's message
 * is passed back, with success set from the "success" flag.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加预约
 */
public class AddAppointmentTask extends NetworkRequestTask {

    /**
     * Form values are stored at construction and sent unchanged, each under a key equal to its
     * field name; a null value goes into the map as null.
     */
    private String phone;
    private String bossProduct;
    private String schoolId;
    private String classId;
    private String className;
    private String studentName;
    private String studentSexStr;
    private String parentName;
    private String relation;

    public AddAppointmentTask(Context context, String phone,
            String bossProduct, String schoolId, String classId,
            String className, String studentName, String studentSexStr,
            String parentName, String relation) {
        super(context);
        this.phone = phone;
        this.bossProduct = bossProduct;
        this.schoolId = schoolId;
        this.classId = classId;
        this.className = className;
        this.studentName = studentName;
        this.studentSexStr = studentSexStr;
        this.parentName = parentName;
        this.relation = relation;
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        // params[0] must be a KeyValuePair whose value is the LoginedUser; its website config
        // gives the base URL.
        LoginedUser user = (LoginedUser) params[0].getValue();

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("phone", phone);
        param.put("bossProduct", bossProduct);
        param.put("schoolId", schoolId);
        param.put("classId", classId);
        param.put("className", className);
        param.put("studentName", studentName);
        param.put("studentSexStr", studentSexStr);
        param.put("parentName", parentName);
        param.put("relation", relation);

        // The third argument is an empty string here, where the other tasks pass the account id.
        String retString = HttpUtil.request(user.getWebsiteConfig().getUrl()
                + "/sx/addAppointment.htm", param, "");

        if (StringUtils.isEmpty(retString)) {
            return new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(retString);
                // The flag is compared as text, so only "1" (or the number 1 read as a string)
                // means success; a missing success or message key throws and falls into the catch
                // below.
                if ("1".equals(jsonObject.getString("success"))) {
                    return new Result(true, jsonObject.getString("message"));
                } else {
                    return new Result(false, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("sxzy", e.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }

}
