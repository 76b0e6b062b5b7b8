/*
 * Sends the logged-in user's account id to the site's business-plan endpoint and builds a
 * UserService from the JSON reply, returned inside a successful Result. An empty reply becomes a
 * connection-failure Result. A success flag other than "1" returns the server's message. Any
 * JSONException while reading is caught and returned as a data-error Result.
 */
package net.quatenex.szxy.android.task.school;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.FeeService;
import net.quatenex.szxy.android.entity.sx.UserService;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 获取用户和平台设置信息
 *
 */
public class BusinessPlanTask extends NetworkRequestTask {

    /**
     * isProcess is passed to NetworkRequestTask unchanged; its effect is decided there.
     */
    public BusinessPlanTask(Context context, boolean isProcess) {
        super(context, isProcess);
    }

    /**
     * params[0] must be the LoginedUser. Its account id is sent both as a parameter and to
     * HttpUtil.post.
     */
    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        HashMap<String, String> param1 = new HashMap<String, String>();
        param1.put("accountId", loginedUser.getAccountId());
        // The endpoint path is appended directly to the configured site URL.
        String path1 = loginedUser.getWebsiteConfig().getUrl() + "/sx/getBusinessPaln.htm";
        String responseMsg1 = HttpUtil.post(path1, param1, loginedUser.getAccountId());
        // Both null and an empty string count as a failed connection, so no parsing is tried.
        if (StringUtils.isEmpty(responseMsg1)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", responseMsg1);
            try {
                JSONObject object1 = new JSONObject(responseMsg1);
                // Any value other than the string "1" is treated as failure. A missing message key
                // then goes to the catch below.
                if (!"1".equals(object1.getString("success"))) {
                    return new Result(false, object1.getString("message"));
                } else {
                    // All four strings are required. If any one is missing, the whole result
                    // fails, not just that field.
                    String userPhone = object1.getString("userPhone");
                    String schoolName = object1.getString("schoolName");
                    String studentName = object1.getString("studentName");
                    String className = object1.getString("className");
                    List<FeeService> services = new ArrayList<>();

                    // feeServiceList and feeServiceItemList must both be present. Empty arrays
                    // give empty lists.
                    JSONArray jsonServiceArr1 = object1.getJSONArray("feeServiceList");
                    int len = jsonServiceArr1.length();
                    // Services are added in the same order as the array entries.
                    for (int index = 0; index < len; index++) {
                        JSONObject json = jsonServiceArr1.getJSONObject(index);
                        FeeService service = new FeeService();
                        // Every entry needs both name and price, and price is kept as text. One
                        // entry missing either key fails the whole result.
                        service.setName(json.getString("name"));
                        service.setPriceDes(json.getString("price"));
                        services.add(service);
                    }

                    // Only serviceType is read from each item; other fields in it are ignored.
                    List<Integer> serviceTypes = new ArrayList<>();
                    JSONArray jsonTypeArr1 = object1.getJSONArray("feeServiceItemList");
                    int len1 = jsonTypeArr1.length();
                    for (int index = 0; index < len1; index++) {
                        JSONObject json = jsonTypeArr1.getJSONObject(index);
                        // A serviceType that cannot be read as an int throws, which fails the
                        // whole result.
                        serviceTypes.add(json.getInt("serviceType"));
                    }
                    // familyGroup is optional in the response and defaults to 2 when absent.
                    int familyGroup = 2;
                    if (object1.has("familyGroup")) {
                        // A familyGroup that is present but not an int throws instead of falling
                        // back to 2.
                        familyGroup = object1.getInt("familyGroup");
                    }
                    UserService service = new UserService(userPhone, schoolName, studentName, className, services,
                            serviceTypes, familyGroup);
                    // On success the message is null and the UserService is carried as the data.
                    return new Result(true, null, service);
                }

            } catch (JSONException e1) {
                // Only the exception text is logged. The caller gets the fixed data-error message.
                LogUtils.error("sxzy", e1.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
