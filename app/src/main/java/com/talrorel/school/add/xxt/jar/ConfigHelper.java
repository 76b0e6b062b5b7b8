/*
 * Reads the configuration JSON cached in shared preferences and turns it into port lookups,
 * parameter checks, a launch intent or a request URL. getConfigBean parses the stored JSON again
 * on every call, so each lookup sees whatever the SDK init last saved. getParamsByTypeAndId and
 * getBaseUrl pick the same category section and match a port by id; the first returns the port's
 * parameter list, the second joins the config domain with the port path.
 */
package com.talrorel.school.add.xxt.jar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.talrorel.school.add.xxt.jar.bean.ConfigBean;
import com.talrorel.school.add.xxt.jar.bean.FuncPort;
import com.talrorel.school.add.xxt.jar.bean.Param;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigHelper {
	/**
	 * Version of the cached configuration; it is sent with the config request and compared with
	 * the response's version before the cache is replaced.
	 */
	public static int getVersion(Context context) {
		return SharedPreferenceUtil.getInstance(context).getInt("version");
	}
	
	public static ConfigBean getConfigBean(Context context) {
		Gson gson = new Gson();
		String configJson = SharedPreferenceUtil.getInstance(context).getString("configJson");
		return gson.fromJson(configJson, ConfigBean.class);
	}
	
	public static List<Param> getParamsByTypeAndId(Context context, XYSDK.OperationType type, String id) {
		ConfigBean configBean = getConfigBean(context);
		if (configBean != null) {
			List<FuncPort> funcPorts = null;
			// Each operation category has its own section of ports in the configuration.
			switch (type) {
			case APPTOAPP:
				funcPorts = configBean.getAppToapp().getFuncPorts();
				break;
			case NORMAL:
				funcPorts = configBean.getNormal().getFuncPorts();
				break;
			case APPTOH5:
				funcPorts = configBean.getAppToh5().getFuncPorts();
				break;
			}
			if (funcPorts.size() > 0) {
				for (FuncPort funcPort : funcPorts) {
					// The first port whose id matches wins, so a later port with the same id is
					// never reached.
					if (funcPort.getId().equals(id)) {
						return funcPort.getParams();
					}
				}
			}
		}
		// A null result for no config or no matching id makes isParamsRight accept any parameters.
		return null;
	}
	
	/**
	 * Fails on the first configured parameter that is required but absent from params, showing its
	 * name and description as a toast and in the log. Optional parameters and extra keys are
	 * ignored. Example: confparams [a required, b optional] with params {b} returns false for a.
	 */
	public static boolean isParamsRight(Context context, Map<String, String> params, List<Param> confparams) {
		if (confparams != null && confparams.size() > 0) {
			for (Param param : confparams) {
				if (!params.containsKey(param.getName()) && param.isRequired()) {
					ToastUtil.showToast(context, "请传入key为"+param.getName()+"value解释为"+param.getDesc());
					LogUtil.e("xiaoyuanjia+++++++++++++++++", "请传入key为"+param.getName()+"value解释为"+param.getDesc());
					return false;
				}
			}
		}
		return true;
	}
	
	public static void appToapp(Context context, Map<String, String> params) {
		ComponentName comp = new ComponentName(
				XYSDK.PACKAGESTR, XYSDK.ACTIVITYLAUNCH);
		Intent intent = new Intent();
		intent.setComponent(comp);
		// Every entry is passed as a string extra under its own key.
		if (params != null && params.size() > 0) {
			Set<String> ketSet = params.keySet();
			for (String key : ketSet) {
				intent.putExtra(key, params.get(key));
			}
		}
		// The explicit component starts the other app's launch activity directly.
		context.startActivity(intent);
	}
	
	public static String getBaseUrl(Context context, XYSDK.OperationType type, String id) {
		ConfigBean configBean = getConfigBean(context);
		if (configBean != null) {
			List<FuncPort> funcPorts = null;
			switch (type) {
			case APPTOAPP:
				funcPorts = configBean.getAppToapp().getFuncPorts();
				break;
			case NORMAL:
				funcPorts = configBean.getNormal().getFuncPorts();
				break;
			case APPTOH5:
				funcPorts = configBean.getAppToh5().getFuncPorts();
				break;
			}
			if (funcPorts.size() > 0) {
				for (FuncPort funcPort : funcPorts) {
					if (funcPort.getId().equals(id)) {
						// Example: domain D and port url /p give D/p; String.valueOf turns a null
						// domain into the text null.
						return new StringBuilder(String.valueOf(configBean.getDomain())).append(funcPort.getUrl()).toString(); 
					}
				}
			}
		}
		return null;
	}
	
	public static String getReqUrl(String url, Map<String, String> params) {
		// no configured url for this operation
		if (url == null) {
			return null;
		}
		// Each map entry is appended as an encoded query parameter, so base u with {k: v} becomes
		// u?k=v.
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				uriBuilder.appendQueryParameter(key, params.get(key));
			}
		}
		return uriBuilder.toString();
	}
}
