/*
 * Wraps the inherited GET request helper for two uses: fetching the configuration, tagged with the
 * province code and the currently cached version and parsed as ConfigBean, and fetching data for a
 * port into a class chosen by the caller.
 */
package com.talrorel.school.add.xxt.jar;

import android.content.Context;

import com.talrorel.school.add.xxt.jar.bean.ConfigBean;
import com.talrorel.school.add.xxt.jar.net.BaseProtocol;
import com.talrorel.school.add.xxt.jar.net.HttpCallBack;

import java.util.HashMap;
import java.util.Map;

public class ProtocolUtil extends BaseProtocol {
	public static void getConfig(Context context, String tag, String url, String provinceCode, HttpCallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("provinceCode", provinceCode);
		// The version is sent as decimal text, so 3 becomes "3".
		params.put("version", new StringBuilder().append(ConfigHelper.getVersion(context)).toString());
		sentGetStringRequest(context, tag, url, params, ConfigBean.class, callBack);
	}
	
	public static void getData(Context context, String tag, String url, Map<String, String> params, Class<?> clzz, HttpCallBack callBack) {
		sentGetStringRequest(context, tag, url, params, clzz, callBack);
	}
}
