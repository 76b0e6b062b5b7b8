/*
 * Looks up how many times one user has praised another. onHttpRequest takes a ClassSharePraise
 * from the first Params rather than a LoginedUser. It posts the praising user's ID and the top
 * user's ID, and uses the top user's ID as the third request argument. On success both returned
 * integers are packed into an ExtendEntry; otherwise the Result carries an error text.
 */
package net.quatenex.szxy.android.asynctask.extend;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.ExtendEntry;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 类描述:获取点赞次数
 */
public class GetPraiseTimesTask extends MAbstractTask0 {

    public GetPraiseTimesTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result onHttpRequest(Params... params) {

        Result result = null;
        ClassSharePraise classSharePraise = (ClassSharePraise)params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        // The praising user goes into praiseUserId and the top user into topUserId, so swapping
        // them changes the count that is looked up.
        paramsMap.put("praiseUserId", classSharePraise.getUserId());
        paramsMap.put("topUserId", classSharePraise.getTopUserId());
        // 请求地址的前缀由 headIconUrl 字段携带
        String ret = HttpUtils.requestURLPost(classSharePraise.getHeadIconUrl()
            + "/classCircle/getPraiseTimesByUserIds.htm", paramsMap, classSharePraise.getTopUserId());

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    ExtendEntry extendEntry = new ExtendEntry();
                    // Both integers are required, and a missing or non-numeric key throws and ends
                    // in the data-error Result.
                    int praiseTimes = retObj.getInt("praiseTimes");
                    int topUserType = retObj.getInt("topUserType");
                    // The praise count goes into entry1 and the top user's type into entry2, so
                    // readers of the ExtendEntry depend on this order.
                    extendEntry.setEntry1(praiseTimes);
                    extendEntry.setEntry2(topUserType);
                    result = new Result(true, null, extendEntry);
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
