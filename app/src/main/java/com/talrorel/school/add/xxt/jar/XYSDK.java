/*
 * Public entry points of the SDK: initSdk downloads the configuration and caches it when newer,
 * and the operation calls read that cache. Each operation call looks up its port by category and
 * id, checks the required parameters, and only proceeds when they pass. It then launches the other
 * app, builds a web URL with the parameters, or requests JSON. Ports come from the cache that
 * initSdk fills asynchronously, so until a response has been stored, lookups find nothing. The
 * environment picks the server URL unless CONFIG_SERVER_URL is set.
 */
package com.talrorel.school.add.xxt.jar;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.volley.VolleyError;
import com.talrorel.school.add.xxt.jar.bean.ConfigBean;
import com.talrorel.school.add.xxt.jar.net.HttpCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 接口分类：1.appOpenXY点击跳转校园加
 *        2.getUrl获取跳转校E加链接
 *        3.getJsonById获取校易家提供常用数据
 */
public class XYSDK {
	
	public static final String TEST_BASEURL = "http://203.0.113.83:11002/share/dock/dockConf.do";//测试服务器地址
	public static final String OFFICIAL_BASEURL = "http://config-server.example/dock/dockConf.do";//正式服务器地址
	/**
	 * When set before initSdk, this overrides both built-in server URLs.
	 */
	public static String CONFIG_SERVER_URL = null;
	
	public static final String PACKAGESTR = "com.talrorel.school.add";
	public static final String ACTIVITYLAUNCH = "com.talrorel.activity.XXTLuanch";
	public static String data = null;
	
	/**
	 * Selects which section of the configuration a port is looked up in.
	 */
	public enum OperationType {
		APPTOAPP,
		NORMAL,
		APPTOH5,
	}
	
	public enum XYEnvironmentType {
		TEST,
		OFFICIAL,
	}

	/**
	 * 
	 * <p>Title: isXiaoYuanInstalled</p>
	 * <p>Description:判断校易家是否安装 </p>
	 * @param context
	 * @return
	 */
	public static boolean isXiaoYuanInstalled(Context context) {
		// Collects every installed package name, then checks whether the target package is among
		// them.
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		if (pName.contains(PACKAGESTR)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @param context
	 * @param enviromentType 测试环境为TEST，正式环境为OFFICIAL
	 * @param provinceCode 省份号
	 */
	public static void initSdk(final Context context, XYEnvironmentType enviromentType, String provinceCode) {
		// Read before the request, so the response is compared with the version cached at call
		// time.
		final int version = ConfigHelper.getVersion(context);
		String url;
		if (enviromentType.equals(XYEnvironmentType.TEST)) {
			url = TEST_BASEURL;
		} else {
			url = OFFICIAL_BASEURL;
		}
		if (CONFIG_SERVER_URL != null) {
			url = CONFIG_SERVER_URL;
		}
		ProtocolUtil.getConfig(context, null, url, provinceCode, new HttpCallBack() {
			
			@Override
			public <T> void onHttpSuccess(JSONObject response, T responseEntity) {
				ConfigBean config = (ConfigBean) responseEntity;
				// Only a response with code "00000" and a version above the cached one replaces
				// the stored JSON. Example: cached 3 and response 4 is saved; response 3 is not.
				if (config.getCode().equals("00000") && config.getVersion() > version) {
					// The raw response JSON is stored, and getConfigBean parses it again on each
					// lookup.
					SharedPreferenceUtil.getInstance(context).putString("configJson", response.toString());
				}
			}
			
			// Failures leave the existing cache unchanged.
			@Override
			public void onHttpError(VolleyError e) {
			}
		});
	}
	
	/**
	 * 点击activity跳转校易家
	 * @param context
	 * @param operationID 配置中APPTOAPP类型的端口
	 * @param params 跳转时携带的参数
	 */
	public static void appOpenXY(Context context, String operationID, Map<String, String> params) {
		// With no cached config or no port for the id, the parameter list is null and the launch
		// still happens.
		if (ConfigHelper.isParamsRight(context, params, ConfigHelper.getParamsByTypeAndId(context, OperationType.APPTOAPP, operationID))) {
			ConfigHelper.appToapp(context, params);
		}
	}
	
	/**
	 * 获取携带跳转校易家时所带参数的URL
	 * @param context
	 * @param operationID 配置中APPTOH5类型的端口
	 * @param params 拼接到URL的参数
	 * @return
	 */
	public static String getUrl(Context context, String operationID, Map<String, String> params) {
		if (ConfigHelper.isParamsRight(context, params, ConfigHelper.getParamsByTypeAndId(context, OperationType.APPTOH5, operationID))) {
			// The validated parameters also become the query string of the port URL.
			return ConfigHelper.getReqUrl(ConfigHelper.getBaseUrl(context, OperationType.APPTOH5, operationID), params);
		}
		return null;
	}
	
	/**
	 * 按配置中NORMAL类型的端口请求数据
	 * @param operationID 配置中NORMAL类型的端口
	 * @param httpCallBack volley返回数据
	 */
	public static void getJsonById(Context context, String operationID, Map<String, String> params, Class<?> clzz, HttpCallBack httpCallBack) {
		if (ConfigHelper.isParamsRight(context, params, ConfigHelper.getParamsByTypeAndId(context, OperationType.NORMAL, operationID))) {
			String url = ConfigHelper.getBaseUrl(context, OperationType.NORMAL, operationID);
			// The same params go into the GET request, and the response reaches httpCallBack
			// parsed as clzz.
			ProtocolUtil.getData(context, null, url, params, clzz, httpCallBack);
		}
	}
}
