/*
 * Collects app-wide constants: log tags, broadcast action names, notification ids, intent extra
 * keys, command codes passed between the main screen and its fragments, database naming, file
 * storage paths and feature labels. Most derived values are storage paths: SDCARD is read from
 * Environment once, when the class first loads, and each folder path is built by appending to it.
 * The paths therefore do not follow later changes to external storage.
 */
package net.quatenex.szxy.android.common;

import android.os.Environment;

/**
 * 定义一些常量
 * 
 */
public class Constants {

    // 标记
    public static final String TAG = "sxzy";
    /**
     * Derived from TAG, giving sxzy.service, so service logs can be filtered on their own or
     * together with the rest.
     */
    public static final String TAG_SERVICE = TAG + ".service";

    /** 
     * 新消息广播
     */
    public static final String BROADCAST = "broadcast_new_msg";
    
    public static final int MESSAGE_SEND_TIMEOUTS = 20000;

    /**
     * Three consecutive values; when passed to NotificationManager.notify, a reused id replaces
     * the earlier notification, so they must stay distinct from each other and from any other id
     * the app posts.
     */
    public static final int NOTIFICATION_ICON_ID = 1314312972;
    public static final int NOTIFICATION_WEIXIN_ID = 1314312973;
    public static final int NOTIFICATION_MSG_PUSH = 1314312974;
    
  //公共启动参数
 	public static final String FROM_CHAT = "from_chat";
 	public static final String FROM_PERSONAL_SHARE = "from_personal_share";
 	public static final String FROM_IMAGE = "from_image";
    // 应用名称
    public static final String APP_NAME_SZXY = "数字校园";
    public static final String APP_NAME_JXHL = "和教育";
    public static final String APP_NAME_JXHL_ZJCU = "教育云";
    
    public static final String DEFAULT_CLASS_ID = "11111111111111111111111111111111"; //班级id
    public static final String DEFAULT_TOP_ID = "00000000000000000000000000000000";
    public static final String DEFAULT_USER_ID = "0000000000000000";  //用户id
    /**
     * Shares the value 2 with ACT_TO_CIRCLEFRG_COMMAND, so code that switches on the value alone
     * cannot tell the two apart.
     */
    public static final int ACT_TO_ETOHFRG_COMMAND = 2;
    
    //关系系统课程表与考勤的依赖记录check(1代表选择依赖，0代表不依赖选中根据时间选择校本配置，不选中根据通知记录)
    public static final String INDEPENDENCE_SCHEDULE_RECORD = "0";
    public static final String DEPENDENCE_SCHEDULE_RECORD = "1";
    
    
    
    //未读消息个数
    public static final String NEW_MSG_COUNT = "new_msg_count";
    
    public static final String NEW_NUM_BROADCAST = "broadcast_new_num";
    
    public static final String NEW_SHARE_BROADCAST = "broadcast_new_share";
    
    //家校微信
    public static final String ACTION_NEW_WEIXIN_MESSAGE = "action.new.weixin.message";
    
    public static final int PERSONALTOMSGDETAILCODE = 100;
    public static final int MSGDETAITOPERSONALCODE = 20;
    
    //主界面开启CIRCLEFRG的FRG命令
    public static final int CIRCLEFRG_TO_ACT_COMMAND = 1;
    
    //主界面开启CIRCLEFRG的ACT命令
    public static final int ACT_TO_CIRCLEFRG_COMMAND = 2;
    
    //头像发生更改后CIRCLEFRG里边的动态
    public static final String CHANGE_HEADICON_BROADCAST = "change_headicon_broadcast";
    
    // 不要改数据库命名规则
    public static final String DATABASE_NAME = "szxy";
    public static final int DATABASE_VERSION = 11;
    
    /**
     * ZERO and OK are the texts 0 and 1; OK matches the success flag that the verify-code tasks
     * compare against.
     */
    public static final String ZERO = "0";
    public static final String OK = "1";
    /**
     * Java looks up charset names without regard to case, so these lower-case spellings work with
     * String and Charset APIs.
     */
    public static final String ISO8859_1 = "iso8859-1";
    public static final String UTF8 = "utf-8";
    public static final String PARAM_GROUP_ID = "groupId";
    public static final String SDCARD = Environment.getExternalStorageDirectory()
                                                   .getPath();

    // 文件存储目录
    public static final String UPDATE_APK_PATH = SDCARD + "/szxy/";
    public static final String IMAGE_DOWNLOAD_PATH = SDCARD + "/szxy/szxy_download/";
    public static final String IMAGE_PATH = SDCARD + "/szxy/images/";
    public static final String IMAGE_PATH_TEMP = SDCARD + "/szxy/images/temp/";
    public static final String IMAGE_PATH_PROFILE = SDCARD + "/szxy/images/profile/";
    public static final String VOICE_PATH = SDCARD + "/szxy/voices/";
    public static final String VIDEO_PATH = SDCARD + "/szxy/videos/";
    public static final String FILE_PATH = SDCARD + "/szxy/files/";
    public static final String APK_NAME = "hjy-android.apk";
    /**
     * These include the .jpg extension, while IMAGE_EXT has no dot: abc plus IMAGE_EXT_160 is
     * abc_160.jpg, but abc with IMAGE_EXT needs a dot added to give abc.jpg.
     */
    public static final String IMAGE_EXT_160 = "_160.jpg";
    public static final String IMAGE_EXT_60 = "_60.jpg";
    public static final String IMAGE_SMALL_POSTFIX = "_small";

    public static final String IMAGE_EXT = "jpg";
    public static final String IMAGE_LOGO = "icon_logo_sx.jpg";
    public static final String VOICE_EXT = "amr";

    // 功能名称
    public static final String SEND_NOTICE = "发通知";
    public static final String SEND_HOMEWORK = "发作业";
    public static final String SCHEDULE = "课程表";
    public static final String SEND_SCORE = "发成绩";
    public static final String SEND_DAILYFORMANCE = "日常表现";
    public static final String SEND_COLLEAHUEMESSAGE = "同事留言";
    public static final String CONTACT_TEACHER = "联系教师";
    public static final String KAOQIN_TONGJI = "考勤统计";
    public static final String KAOQIN_CHAXUN = "考勤查询";
    public static final String CHENGJI_CHAXUN = "成绩查询";
    public static final String SEND_WEIXIN = "家校微信";
    public static final String APP_QKCP = "全科测评";

    /**
     * RECORD_MIN_TIME is a long and RECORD_MAX_TIME an int, so comparisons against the minimum
     * widen to long.
     */
    public static final long RECORD_MIN_TIME = 500L;
    public static final int RECORD_MAX_TIME = 60000;

    public static final String COPYRIGHT = "Copyright © " + "2014-2016"
            + " (c) " + "示例通信" + "版权所有.";

    public static final String IS_SELECTED = "is_selected";
    public static final String IS_NEED_POINT = "is_need_point";

    public static final int PARADISE_ITEM_COUNT = 3;
    public static final int MP_MODULE_MINING_MIN_COUNT = 0;
    public static final int MP_MODULE_MINING_DEFAULT_COUNT = 5;

    // 压缩图片设定
    public static final int COMPRESS_BITMAP_SIZE_REQ = 800;
    public static final int COMPRESS_BITMAP_OPTION = 70;
    
    public static final String FROMWHERE = "fromWhere";
    public static final String STRING_1 = "1";
    /**
     * STRING_TURE and TRUE hold the same text, so either passes an equals check against true.
     */
    public static final String STRING_TURE = "true";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    
    public static final String NEW_NUM_COUNT = "new_num_count";
    public static final String FROM_NEW_NUMS = "from_new_nums";
    public static final String FROM_EDIT = "from_edit";
}
