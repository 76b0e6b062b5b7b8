/*
 * Posts the logined user's account id and the relation given at construction to the server's
 * modifyRelation API, then turns the JSON reply into a Result. params[0] must hold the
 * LoginedUser. An empty reply, a success field other than "1", and unparsable JSON or a missing
 * success key each give a failed Result with its own message.
 */
package net.quatenex.szxy.android.contacts;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改亲属关系
 */
public class ModifyRelationTask extends BaseRequestTask {

	private String relation;

	/**
	 * relation is sent as given under the key relation; nothing here checks it.
	 */
	public ModifyRelationTask(Context context, Boolean showProgress,
			String relation) {
		super(context, showProgress);
		this.relation = relation;
	}

	@Override
	protected Result request(KeyValuePair... params) {
		// Any other value type in params[0] throws ClassCastException here.
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("accountId", loginedUser.getAccountId());
		urlParams.put("relation", relation);

        String apiUrl = loginedUser.getWebsiteConfig().getServerUrl() + "/api/modifyRelation.htm";
        // The account id goes both in the form fields and as the third argument.
        String json = HttpUtil.requestUrl(apiUrl, urlParams, loginedUser.getAccountId());
        // Null and an empty string both count as a failed connection.
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", json);
            try {
                JSONObject object = new JSONObject(json);
                // Success carries an empty string as data. Any other success value reports the
                // fixed text 修改失败 and drops the server's message.
                if ("1".equals(object.getString("success"))) {
                    return new Result(true, null, "");
                } else {
                    return new Result(false, "修改失败");
                }
            } catch (JSONException e) {
                LogUtils.error("sxzy", e.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }

}
