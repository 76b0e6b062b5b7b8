/*
 * Asks the server to add a member to the logged-in account's family group, posting the member's
 * name, phone and relation with the account id. An empty body becomes a connection-failure Result,
 * and a "success" other than "1" carries the server's "message". Malformed JSON becomes a
 * data-error Result. Success carries an empty-string payload.
 */
package net.quatenex.szxy.android.asynctask.FamilyGroup;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteGroupMemberTask extends AbstractTask {
    /**
     * The constructor overwrites all three "" defaults, so a null argument reaches the form map as
     * null, not as an empty string.
     */
    private String memberName = "";
    private String memberPhone = "";
    private String relationship = "";

    /**
     * Arguments are ordered name, relationship, phone, which differs from the field order. A call
     * like (ctx, "A", "mother", "123") sends name "A", relation "mother" and phone "123".
     */
    public InviteGroupMemberTask(Context context, String memberName,
                                 String relationship, String memberPhone) {
        super(context);
        this.memberName = memberName;
        this.relationship = relationship;
        this.memberPhone = memberPhone;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Result result;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("name", this.memberName);
        paramsMap.put("phone", this.memberPhone);
        paramsMap.put("relation", this.relationship);
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/openGroupMember.htm",
                paramsMap, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy",ret);
            JSONObject retObj;
            try {
                retObj = new JSONObject(ret);
                // Returning here keeps the success assignment below from replacing the server's
                // failure message.
                if (!"1".equals(retObj.getString("success"))) {
                    result = new Result(false, retObj.getString("message"));
                    return result;
                }
                result = new Result(true, null, "");
            } catch (JSONException e) {
                Log.e("sxzy","",e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }
}
