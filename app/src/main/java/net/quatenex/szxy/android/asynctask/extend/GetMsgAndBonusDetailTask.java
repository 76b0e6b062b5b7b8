/*
 * Loads the detail of one blessing message together with its bonus state. The caller stores the
 * message ID in the LoginedUser's extend field before running. onHttpRequest posts that ID with
 * the account ID and builds a single MpGroupMessageDto from the top-level reply fields, all of
 * which are required. The Result carries that DTO on success, or an error text otherwise.
 */
package net.quatenex.szxy.android.asynctask.extend;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MpGroupMessageDto;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 类描述:获取祝福信息和红包详情
 */
public class GetMsgAndBonusDetailTask extends MAbstractTask0 {

    public GetMsgAndBonusDetailTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result onHttpRequest(Params... params) {

        Result result = null;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // msgId is read from getExtend(), so that field must already hold the target message's ID
        // when the task runs.
        paramsMap.put("msgId", loginedUser.getExtend());

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
            + "/extend/getMsgAndBonusDetail.htm", paramsMap, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // The reply is flat: the message fields sit next to success and are not nested
                    // in an array or object.
                    MpGroupMessageDto mpGroupMessageDto = new MpGroupMessageDto();
                    mpGroupMessageDto.setId(retObj.getString("msgId"));
                    mpGroupMessageDto.setHeadIcon(retObj.getString("fromUserHeadIcon"));
                    mpGroupMessageDto.setFromUserName(retObj.getString("fromUserName"));
                    mpGroupMessageDto.setContent(retObj.getString("content"));
                    // With org.json, hasGetBonus may be a boolean or the string "true" or "false".
                    // Any other value throws and ends in the data-error Result.
                    mpGroupMessageDto.setHasGetBonus(retObj.getBoolean("hasGetBonus"));
                    result = new Result(true, null, mpGroupMessageDto);
                } else {
                    result = new Result(false, retObj.getString("message"));
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }
}
