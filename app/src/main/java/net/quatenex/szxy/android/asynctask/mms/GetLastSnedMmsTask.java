/*
 * Fetches the account's last sent MMS. onHttpRequest posts the account id to the getLastSendMms
 * endpoint on the user's configured base URL and maps the JSON reply to a Result. A success field
 * of "1" gives a successful Result wrapping a fresh SxMmsMessage with id, title and creation time;
 * otherwise the server's message becomes the failure text.
 */
package net.quatenex.szxy.android.asynctask.mms;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxMmsMessage;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLastSnedMmsTask extends MAbstractTask0{

    public GetLastSnedMmsTask(Context context, Boolean isShow){
        super(context);
     }

    @Override
    protected Result onHttpRequest(Params... params){
        // params[0] has to hold a LoginedUser, since its account id and website config drive both
        // the URL and the request's parameters.
        LoginedUser user = (LoginedUser) params[0].getObject();

         Map<String, String> paramsMap = new HashMap<String, String>();
         paramsMap.put("accountId", user.getAccountId());

        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                + "/mms/getLastSendMms.htm", paramsMap, user.getAccountId());
        // StringUtils.isEmpty covers both null and "", so either reply becomes the connect-failure
        // Result.
        if (StringUtils.isEmpty(ret)){
            return new Result(false, "连接服务器失败");
        }

        Result result = null;
        Log.d("sxzy", ret);
        try{
            JSONObject obj = new JSONObject(ret);

            // A missing success key throws JSONException, which lands in the catch and yields the
            // generic server-error Result.
            if (!"1".equals(obj.getString("success"))){
                result = new Result(false, obj.getString("message"));
            } else {
                SxMmsMessage sxMmsMessage = new SxMmsMessage();
                sxMmsMessage.setMmsId(obj.getString("mmsId"));
                sxMmsMessage.setTitle(obj.getString("title"));
                sxMmsMessage.setCreationTime(obj.getString("creationTime"));
                
                result = new Result(true, null, sxMmsMessage);
            }
        } catch (JSONException e){
            Log.e("sxzy", "", e);
            result = new Result(false, "服务器返回错误");
        }

        return result;
    }
}
