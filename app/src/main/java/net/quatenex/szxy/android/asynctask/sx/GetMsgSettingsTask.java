/*
 * Reads which message kinds the logged-in account has rejected and reports the two tracked kinds
 * as on/off values. The account id is posted, and the reply's hasRejects flag and rejectTypeArray
 * are reduced to a map. Its keys are oldEtohState and oldSafeSignState, each holding an OnOffEnum
 * value. The map is the payload of a successful Result, while refusals and malformed JSON become
 * failure Results as in the other tasks.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.OnOffEnum;
import net.quatenex.szxy.android.enums.RejectTypeEnum;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消息设置信息任务
 * 
 */
public class GetMsgSettingsTask extends MAbstractTask0 {

    public GetMsgSettingsTask(Context context) {
        super(context);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getTypeForReject.htm", paramsMap,
                loginedUser.getAccountId());

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // The map can come back empty. A hasRejects value other than "0" or "1" skips
                    // both branches yet still yields success, so callers must handle absent keys.
                    Map<String, Integer> typeStateMap = new HashMap<String, Integer>();
                    // 0-未拒绝 1-已拒绝
                    String hasRejects = retObj.getString("hasRejects");
                    // 未拒绝
                    if ("0".equals(hasRejects)) {
                        typeStateMap.put("oldEtohState", OnOffEnum.ON.getValue());
                        typeStateMap.put("oldSafeSignState", OnOffEnum.ON.getValue());
                    }
                    // 已拒绝
                    else if ("1".equals(hasRejects)) {
                        // rejectTypeArray is read only when hasRejects is "1". If it is missing
                        // then, the reply becomes a data error.
                        JSONArray rejectTypeList = retObj.getJSONArray("rejectTypeArray");
                        // Both kinds start on and only a matching entry switches one off. A "1"
                        // flag with an empty array, or with only other reject types, therefore
                        // reports both as on, and repeated entries change nothing.
                        boolean isEtohOn = true;
                        boolean isSafeSignOn = true;

                        for (int i = 0; i < rejectTypeList.length(); i++) {
                            JSONObject j = rejectTypeList.getJSONObject(i);
                            // Types matching neither ETOHMSG nor SAFEMMS are ignored. For example,
                            // an array holding only an ETOHMSG entry gives oldEtohState OFF and
                            // oldSafeSignState ON.
                            int rejectType = j.getInt("rejectType");
                            if (RejectTypeEnum.ETOHMSG.getValue() == rejectType) {
                                isEtohOn = false;
                            } else if (RejectTypeEnum.SAFEMMS.getValue() == rejectType) {
                                isSafeSignOn = false;
                            }
                        }

                        typeStateMap.put("oldEtohState", isEtohOn ? OnOffEnum.ON.getValue() : OnOffEnum.OFF.getValue());
                        typeStateMap.put("oldSafeSignState", isSafeSignOn ? OnOffEnum.ON.getValue() : OnOffEnum.OFF.getValue());
                    }

                    result = new Result(true, null, typeStateMap);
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
