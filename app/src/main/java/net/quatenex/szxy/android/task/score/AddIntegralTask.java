/*
 * Reports an integral (score) event for the logged-in account to the server and returns a fixed
 * success or failure text. params[0] must hold the LoginedUser and params[1] the integral type
 * code. The request always sends account, type and platform type. It adds device number and app
 * version only when both are known. Only then, and only for the USE_CP type, does it also add the
 * optional cpId given to the constructor.
 */
package net.quatenex.szxy.android.task.score;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 添加用户积分
 *
 *
 */
public class AddIntegralTask extends NetworkRequestTask {
    private final Context context8;
    /**
     * This stays null unless the three-argument constructor set it, in which case it is sent only
     * under the conditions in doRequest.
     */
    private String cpId;

    public AddIntegralTask(Context context8, boolean progress) {
        super(context8, progress);
        this.context8 = context8;
    }

    /**
     * 带 cpId，积分类型为使用CP时一并上报
     */
    public AddIntegralTask(Context context8, boolean progress, String cpId) {
        super(context8, progress);
        this.context8 = context8;
        this.cpId = cpId;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected Result doRequest(KeyValuePair... params) {

        Map<String, String> addParam = new HashMap<>();
        LoginedUser loginedUser8 = (LoginedUser) params[0].getValue();
        // params[1] must hold an Integer. The (int) cast unboxes it, so a null value throws
        // NullPointerException.
        int integralType = (int) params[1].getValue();
        addParam.put("accountId", loginedUser8.getAccountId());
        addParam.put("integralType", integralType + "");
        // platformType is always the fixed text "4".
        addParam.put("platformType", "4");
        // Device number and app version are sent only when both are non-empty. If either is
        // missing, neither is sent, and cpId is dropped as well, because its check is nested
        // inside this block.
        if (!StringUtils.isEmpty(loginedUser8.getImei()) && !StringUtils.isEmpty(loginedUser8.getAppVersion())) {
            addParam.put("deviceNumber", loginedUser8.getImei());
            addParam.put("appVersion", loginedUser8.getAppVersion());
            if (!Validators.isEmpty(cpId)) {
                // cpId is added only when integralType equals the USE_CP code. For example, a task
                // built with a cpId but run with another type sends no cpId.
                if (integralType == IntegralActivityEnum.USE_CP.getCode()) {
                    addParam.put("cpId", cpId);
                }
            }
        }
        String url8 = loginedUser8.getWebsiteConfig().getUrl() + "/user/addUserIntegral.htm";
        String responseMsg8 = HttpUtil.post(url8, addParam, loginedUser8.getAccountId());
        if (StringUtils.isEmpty(responseMsg8)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", responseMsg8);
            try {
                JSONObject object8 = new JSONObject(responseMsg8);
                // A failure returns a fixed text, not the server's message, so the server's reason
                // never reaches the caller.
                if (!"1".equals(object8.getString("success"))) {
                    return new Result(false, "添加积分失败！");
                }
                // Success carries a fixed confirmation string as the Result's data, not anything
                // from the reply.
                return new Result(true, null, "添加积分成功！");
            } catch (JSONException e8) {
                LogUtils.error("sxzy", e8.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
