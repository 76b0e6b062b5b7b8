/*
 * Single shared object that reports app facts, such as version code and name, icon, package name,
 * channel id and a secondary version code, by passing the Context most recently given to
 * instance() to AppUtil or the preference store.
 */
package net.quatenex.szxy.android.model;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import net.quatenex.szxy.android.util.AppUtil;

public class SystemConfigModel {
	
	private static final SystemConfigModel systemConfig = new SystemConfigModel();
	
	private Context context;
	
	
	private SystemConfigModel() {
		
	}
	
	/**
	 * The context is overwritten on every call.
	 */
	public static SystemConfigModel instance(Context context) {
		systemConfig.context = context;
		return systemConfig;
	}
	
	/**获取版本号**/
	public int getVersionCode() {
		return AppUtil.getVersionCode(context);
	}
	
	/**获取应用图标**/
	public int getApplicationIcon() {
		return AppUtil.getApplicationIcon(context);
	}
	
	
	/**获取版本名称**/
	public String getVersionName() {
		return AppUtil.getVersionName(context);
	}
	
	
	/**获取应用包名称**/
	public String getPackageName() {
		return AppUtil.getPackageName(context);
	}
	
	/**获取渠道id**/
	public String getChannelId() {
		// Read from the app's manifest meta-data under this key.
		return AppUtil.getAppMetaData(context, "UMENG_CHANNEL");
	}
	
	/**
	 * 获取二级版本号，默认为1
	 */
	public int getSecondaryVersionCode() {
		// Falls back to 1 when the property is unset; the cast is needed because the stored value
		// comes back as an Object.
		int p = (Integer) com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel.instance(context)
				.getSystemProperties("szxy.secondaryVersionCode", 1, Types.INTEGER);
		return p;
	}

}
