/*
 * Names the keys under which settings and login state are saved, as string constants;
 * DEFAULT_MSG_SPEED is the one int, a default value rather than a key. The values follow several
 * styles (dotted, underscored and szxy-prefixed), and each must be used exactly as written,
 * because a different spelling is a different key.
 */
package net.quatenex.szxy.android.common;

/**
 * 定义一些常量
 * 
 */
public class PreferenceConstants {

	/** 目前登录的用户的信息 */
	public static final String NOW_LOGINED_USER = "now.logined.user";

	/** 上一个登录的用户的信息 */
	public static final String LAST_LOGIN_USER_INFO = "last.login.user.info";

	/** 系统通知：LogId进行保存 */
	public static final String LOGIN_LOGID = "login.logid";

	/** 登录状态 */
	public static final String HAS_LOGINED_STATE = "has_logined.state";

	/** 当前选择地区 */
	public static final String SELECTED_REGION = "szxy.selectedRegion";

	/** 二级版本中的平台版本号 */
	public static final String SECONDARY_VERSION_CODE = "szxy.secondaryVersionCode";

	/** E通汇-设置更改与否的信息 */
	public static final String MAG_SETTINGS_ETOH = "msg.settings.etoh";
	/**
	 * Its value extends MAG_SETTINGS_ETOH's text with .eduinfo, so a prefix match on the ETOH key
	 * would also hit this one.
	 */
	public static final String MAG_SETTINGS_EDUINFO = "msg.settings.etoh.eduinfo";
	public static final String MAG_SETTINGS_SAFE = "msg.settings.safe";
	/** E通汇-未读消息数 */
	public static final String ETOH_UNREADNUM = "etoh_unreadnum";

	public static final String USER_NUM_ADDED = "user.num.added";

	/** 是否是第一次账号登录退出（第一次退出会显示登录提醒） */
	public static final String HAS_UNSUBSCRIBE = "has_unsubscribe";

	/** 首页认证相关操作 */
	public static final String A_KEY_INVITE = "a.key.invite";
	/** 是否进行认证 */
	public static final String IS_VERIFY_LOGIN = "is.verify.login";
	/**
	 * The value leaves out the YYHJ part of the constant name.
	 */
	public static final String IS_ALERT_YYHJ_NEXT_TIME = "is.alert.next.time";

	/**
	 * Same text as CacheIdConstants.INIT_SYSTEMGROUP_FIRST_SIGN; the two address the same entry
	 * only if they reach one store.
	 */
	public static final String INIT_SYSTEMGROUP_FIRST_SIGN = "init.systemgroup.first.sign";

	// 缓存清理控制标志
	/** 缓存清理推送开关 */
	public static final String CACHE_CLEAN = "cache_clean";
	/** 缓存清理提示图片访问地址 */
	public static final String INIT_IMAGE_URL = "init.image.url";
	/** 缓存清理提示图片访问地址 */
	public static final String ALERT_IMAGE_URL = "alert.image.url";

	/** 第一次安装 */
	public static final String NEW_INSTALL = "new.install";
	public static final String NEW_USER_TO_RECORD_INFO = "new.user.to.record.info";

	/** 是否已分享新图到朋友圈 */
	public static final String HAS_ADD_CHANCE_FOR_SHARE_PHOTO = "has.add.chance.for.share.photo";
	// 消息设置
	/** 新消息声音设置 */
	public static final String NEW_MSG_SOUND = "new_msg_sound";
	/** 新消息震动设置 */
	public static final String NEW_MSG_SHAKE = "new_msg_shake";
	/** 新消息说话提醒语速设置 */
	public static final String NEW_MSG_SPEED = "new_msg_speed";
	/** 默认新消息提醒语速 */
	public static final int DEFAULT_MSG_SPEED = 2;
	// **************网页app参数通知*********************
	/** 新E通汇页 */
	public static final String NEW_ETOH_FRAG = "new.etoh.frag";
	/** 新通讯录页 */
	public static final String NEW_CONTACT_FRAG = "new.contact.frag";
	/** 新朋友圈页 */
	public static final String NEW_CIRCLE_FRAG = "new.circle.frag";

}
