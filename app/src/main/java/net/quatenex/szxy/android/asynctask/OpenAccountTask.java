/*
 * Submits an account-opening appointment: the nine values given to the constructor are posted as
 * form fields to the addAppointment endpoint, and the JSON reply becomes a Result. Only the base
 * URL is taken from the LoginedUser passed as the first Params object. No account id is sent,
 * because the third argument to HttpUtils is "". Both success and failure carry the server's
 * "message" text.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 开户预约
 * 
 * 
 */
public class OpenAccountTask extends MAbstractTask0 {

    /**
     * Held only to be posted; each field's name is also the request parameter name it is sent
     * under.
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

    public OpenAccountTask(Context context, String phone, String bossProduct, String schoolId, String classId,
            String className,
            String studentName, String studentSexStr, String parentName, String relation){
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
    protected Result onHttpRequest(Params... params) {
        Result result;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", phone);
        paramsMap.put("bossProduct", bossProduct);
        paramsMap.put("schoolId", schoolId);
        paramsMap.put("classId", classId);
        paramsMap.put("className", className);
        paramsMap.put("studentName", studentName);
        paramsMap.put("studentSexStr", studentSexStr);
        paramsMap.put("parentName", parentName);
        paramsMap.put("relation", relation);
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/addAppointment.htm",
                        paramsMap, "");

        // 需要判断返回 ret 不为 空
        if (StringUtils.isEmpty(ret)) {
            // A null or empty response is reported as a connection failure without attempting to
            // parse it.
            result = new Result(false, "连接服务器失败");
            return result;
        }
        LogUtils.debug(ret);
        // 解析返回的消息
        try {
            JSONObject obj = new JSONObject(ret);
            String success = obj.getString("success");
            if ("1".equals(success)) {
                // A success reply must still contain "message"; if it is absent, getString throws
                // JSONException and the success turns into the data-error Result.
                String msg = obj.getString("message");
                // 返回成功的信息处理
                result = new Result(true, msg);
            } else {
                String msg = obj.getString("message");
                result = new Result(false, msg);
            }

        } catch (JSONException e) {
            LogUtils.error(e);
            result = new Result(false, "服务器返回数据错误");
        }
        return result;
    }
}
