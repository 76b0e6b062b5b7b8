/*
 * Posts one class photo record, taken from params[0], to the addClassPhoto endpoint and maps the
 * JSON reply to a Result. An empty reply, a success flag other than "1" and unparseable JSON each
 * give a failed Result with a message.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户新增个人说说异步请求类
 */
public class AddClassPhotoTask extends AbstractTask {

    private LoginedUser loginedUser;
    
    public AddClassPhotoTask(Context context, LoginedUser loginedUser) {
        // Passing false turns off the progress dialog, so AbstractTask shows no fallback toast and
        // the outcome reaches the caller only through the callbacks.
        super(context, false);
        this.loginedUser = loginedUser;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        ClassPhoto classPhoto = (ClassPhoto) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", classPhoto.getId());
        paramsMap.put("userId", classPhoto.getUserId());
        // Numeric fields are sent as their decimal text, so a type of 2 becomes "2"; ownerType is
        // converted the same way.
        paramsMap.put("type", classPhoto.getType() + "");
        paramsMap.put("content", classPhoto.getContent());
        paramsMap.put("classId", classPhoto.getClassId());
        paramsMap.put("userName", classPhoto.getUserName());
        paramsMap.put("ownerType", classPhoto.getOwnerType() + "");
        paramsMap.put("picTip", classPhoto.getPicTip());
        // The photo's userId is sent both as a form field and as the third argument of the
        // request.
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/addClassPhoto.htm", paramsMap, classPhoto.getUserId());

        Result result = null;
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if (!"1".equals(retObj.getString("success"))) {
                    result = new Result(false, retObj.getString("message"));
                } else {
                	// A success carries an empty string as its data, so callers learn only that
                	// the post succeeded.
                	result = new Result(true, null, "");
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }

}
