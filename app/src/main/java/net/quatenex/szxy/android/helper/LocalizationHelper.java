package net.quatenex.szxy.android.helper;

import android.util.Log;

import net.quatenex.szxy.android.localization.BasicResourse;
import net.quatenex.szxy.android.localization.impl.Jxhl;
import net.quatenex.szxy.android.util.LogUtils;

/**
 * The resource class is chosen from the edition name: "Common" loads
 * net.quatenex.szxy.android.localization.impl.Common. A name with no matching class there falls back
 * to Jxhl.
 */
public abstract class LocalizationHelper {
	/**
	 * Set only by the static block. If instantiation there fails, the exception is just logged and
	 * this stays null.
	 */
	private static BasicResourse localRourse = null;
	
	static {
		String className = ApplicationConfigHelper.getCustomEdition();
		Class<? extends BasicResourse> localClass = null;
		try {
			String dynamicClassString = "net.quatenex.szxy.android.localization.impl." + className;
			localClass = (Class<? extends BasicResourse>) Class.forName(dynamicClassString);
			Log.i(LocalizationHelper.class.getName(), "本地资源类为："+dynamicClassString);
		} catch (ClassNotFoundException e) {
			Log.i("LocalizationHelper", className +" not founded, use Jxhl as default");
			localClass = Jxhl.class;
		}
		 try {
			// newInstance needs an accessible no-argument constructor. A failure here goes to the
			// generic handler rather than to the Jxhl fallback, which covers only a class that
			// cannot be found.
			localRourse = localClass.newInstance();
			LogUtils.debug(""+localRourse.showRegionType());
		} catch (Exception e) {
			Log.e("LocalizationHelper", "", e);
		}
		
	}
	
	/**
	 * The private constructor, together with abstract, keeps the class from being instantiated, so
	 * it is used only through its static methods.
	 */
	private LocalizationHelper(){
		
	}
	/**
	 * init启动图
	 * @return
	 */
	public static int getInitReSourse(){
		return localRourse.getInit();
	}
	
	/**
	 * @return 区域ID
	 */
	public static String getRegionId(){
		return localRourse.getRegionId();
	}

	/**
	 * 登录界面背景
	 * @return
	 */
	public static int getLoginBackgroundResourse() {
		return localRourse.getLoginBackground();
	}

	/**
	 * 显示的区域类型
	 * @return
	 */
	public static int showRegionType() {
		return localRourse.showRegionType();
	}

	/**
	 * 应用名称
	 * @return
	 */
	public static String getAppName(){
		return localRourse.getAppName();
	}

	/**
	 * 应用版权
	 * @return
	 */
	public static String getCopyright(){
		return localRourse.getCopyright();
	}

	/**
	 * 是否加载关注微校
	 * @return
	 */
	public static boolean getIsAddWeixin() {
		return localRourse.getIsAddWeixin();
	}

	/**
	 * 是否加载邀请我的
	 * @return
	 */
	public static boolean getIsAddMyFriend() {
		return localRourse.getIsAddMyFriend();
	}


	/**
	 * 是否加载活动
	 * @return
	 */
	public static boolean getIsAddInviteOpen() {
		return localRourse.getIsAddInviteOpen();
	}

	/**
	 * 地址簿是否加载进入应用未登陆的用户的地址簿
	 * @return
	 */
	public static boolean getIsAddressLoadUnloginuser() {
		return localRourse.getIsAddressLoadUnloginuser();
	}
}
