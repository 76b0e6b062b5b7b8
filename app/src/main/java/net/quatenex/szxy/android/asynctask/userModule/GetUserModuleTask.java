/*
 * Fetches the module ids linked to the logged-in account and returns them in a Result. The user
 * comes from the first Params object. Its account id is posted both as a form field and as the
 * third request argument, to the userModule id-list endpoint under the site's configured base URL.
 * The JSON reply must carry success "1", after which each array element's moduleId is collected.
 * An empty reply, a non-success flag, malformed JSON or any other exception is turned into a
 * failed Result with a message rather than thrown.
 */
package net.quatenex.szxy.android.asynctask.userModule;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserModuleTask extends AbstractTask {
    
    /**
     * Ids are appended here and this same list is handed to the success Result. It is created once
     * per task instance, not per request.
     */
    private List<String> userModuleIdList = new ArrayList<String>();
    
    public GetUserModuleTask(Context context,boolean isShow){
        super(context,isShow);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());

        Result result;
        try {
            String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/userModule/getUserModuleIdListByUserId.htm",
                    paramsMap,user.getAccountId());
            if (Validators.isEmpty(ret)) {
                result = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);

                    // The flag is compared as the string "1". For any other value, the server's
                    // own message is passed through. A missing key makes getString throw
                    // JSONException, which lands in the data-error branch below.
                    if (!"1".equals(obj.getString("success"))) {
                        result = new Result(false, obj.getString("message"));
                    } else {
                        JSONArray jsonArray = new JSONArray();
                        JSONArray userModuleArray = obj.getJSONArray("userModuleIdArray");
                        for(int i=0;i<userModuleArray.length();i++){
                        	// Each element must be an object with a moduleId key. Otherwise the
                        	// whole request fails as a data error, with no partial result.
                        	String userModuleId = (userModuleArray.getJSONObject(i)).getString("moduleId");
                        	userModuleIdList.add(userModuleId);
                        }

                        result = new Result(true, "", userModuleIdList);
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result(false, "请求异常");
        }

        return result;
    }

}
