/*
 * Fetches the blessing messages for the logged-in account and maps each JSON element to an
 * MpGroupMessageDto. onHttpRequest reads a LoginedUser from the first Params and posts its account
 * ID to the user's own configured base URL. The reply is wrapped in a Result: the list on success,
 * otherwise the server's message or a fixed error text for no response or bad JSON.
 */
package net.quatenex.szxy.android.asynctask.extend;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MpGroupMessageDto;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 类描述:获取号群祝福信息列表
 */
public class GetMpGroupBlessMsgTask extends MAbstractTask0 {

    public GetMpGroupBlessMsgTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result onHttpRequest(Params... params) {

        Result result = null;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        // The base URL comes from the user's WebsiteConfig rather than the edition config, and the
        // account ID is passed both as a form field and as the third argument.
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
            + "/extend/getMpGroupBlessMsgList.htm", paramsMap, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                // Only the string "1" counts as success, and any other value returns the server's
                // message.
                if ("1".equals(retObj.getString("success"))) {
                    List<MpGroupMessageDto> mpGroupMessageList = new ArrayList<MpGroupMessageDto>();
                    JSONArray mpGroupBlessMsgArray = retObj.getJSONArray("mpGroupBlessMsgArray");
                    for (int i = 0; i < mpGroupBlessMsgArray.length(); i++) {
                        JSONObject obj = mpGroupBlessMsgArray.getJSONObject(i);
                        MpGroupMessageDto mpGroupMessageDto = new MpGroupMessageDto();
                        // content and creationTime are required, and creationTime must match the
                        // millisecond pattern. A failure in any element throws JSONException and
                        // drops the entire list.
                        mpGroupMessageDto.setContent(obj.getString("content"));
                        mpGroupMessageDto.setCreationTime(DateUtils2.parse(
                            obj.getString("creationTime"), "yyyy-MM-dd HH:mm:ss.SSS"));
                        // headIcon and fromUserName are optional, and an absent key becomes an
                        // empty string instead of an exception.
                        mpGroupMessageDto
                            .setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
                        mpGroupMessageDto.setFromUserName(obj.has("fromUserName") ? obj
                            .getString("fromUserName") : "");
                        mpGroupMessageList.add(mpGroupMessageDto);
                    }
                    result = new Result(true, null, mpGroupMessageList);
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
