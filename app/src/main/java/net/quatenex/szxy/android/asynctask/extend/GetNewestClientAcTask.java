/*
 * Asks the server for the name of the newest client activity. User fields are added only in the
 * logged-in edition, and the request goes to the current edition's configured base URL. On success
 * the Result holds just that name as a String; otherwise it holds the server's message or a fixed
 * error text.
 */
package net.quatenex.szxy.android.asynctask.extend;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取最新客户端活动
 * 
 */
public class GetNewestClientAcTask extends MAbstractTask0 {

	public GetNewestClientAcTask(Context context, boolean isShow) {
		super(context, isShow);
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		Result result = null;
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (ApplicationConfigHelper.isLoginedEdition(context)) {
			paramsMap.put("accountId", loginedUser.getAccountId());
			// This uses the same region rule as the activity list: more than five characters are
			// cut to the first four, and anything else becomes "1401".
			paramsMap.put(
					"regionId",
					loginedUser.getRegionId().length() > 5 ? loginedUser.getRegionId().substring(0, 4) : "1401");
			paramsMap.put("schoolId", loginedUser.getSchoolId());
			paramsMap.put("userType", loginedUser.getUserType().getValue() + "");
		}
		WebsiteConfigs model = new WebsiteConfigs();
		WebsiteConfig websiteConfig = model.findConfig(ApplicationConfigHelper.getCustomEdition());
		// Unlike the list task, null is passed as the third argument instead of the account ID.
		// loginedUser is therefore dereferenced only inside the logged-in branch.
		String ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/extend/getNewestClientActivity.htm", paramsMap, null);
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", ret);
			try {
				JSONObject retObj = new JSONObject(ret);
				if ("1".equals(retObj.getString("success"))) {

					// Only the activity name is returned, so the caller receives a String and not
					// a ClientActivity.
					String newestClientAcName = retObj.getString("newestClientAcName");
					result = new Result(true, null, newestClientAcName);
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
