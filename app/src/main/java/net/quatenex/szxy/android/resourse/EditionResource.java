/*
 * Builds a lookup table from app version strings such as "4.1.8" to the release-note text shown
 * for that version. The single static method creates a new HashMap on every call, fills it with a
 * fixed series of put calls and returns it, so each caller gets its own mutable map and no state
 * is shared between calls. Each value is a literal Chinese description whose numbered items are
 * separated by line breaks.
 */
package net.quatenex.szxy.android.resourse;

import java.util.HashMap;
import java.util.Map;

/**

* 版本介绍（资源）

*/
public class EditionResource {
    /**
     * Lookups must use the exact version text: get with a version that is not listed, or written
     * differently such as "4.1" instead of "4.1.0", returns null, so callers need a fallback for
     * that case.
     */
    public static Map<String, String> getVersionName2EditionDesMap() {
    	// HashMap keeps no key order, so iterating the result does not list versions from oldest
    	// to newest; a chronological view needs the keys sorted first.
    	HashMap<String, String> editionDesMap = new HashMap<String, String>();
    	// The same variable is reused for every entry, and each put stores the string it points to
    	// at that moment, so reassigning it later leaves earlier entries unchanged.
    	String 	editionDes = "1、整体页面风格改版。 \r\n 2、主页改成家校互动、家长/教师助手，成长乐园三大模块。 " +
    			"\r\n 3.查询订购和应用管理模块，去掉底部4个导航栏。"+
    			"\r\n 4、我的校讯通消息页面，显示系统自动创建群组【班级群组】。" +
    			"\r\n5、家校消息合并到教师说。" +
    			"\r\n6、在主页新增订购资讯、同步课堂模块。 " +
       			"7、修改应用初始化后直接跳转到登录页面。" +
       			"\r\n 8、在成长乐园下面添加最新资讯模块。" +
    			"\r\n 9、查询订购放到家长助手下面以及家校互动模块下老师说中家校成绩模块去掉（老师身份还是显示该模块的）。" +
    			"\r\n 10、聊天页面增加发视频和发文件功能。";
    	editionDesMap.put("3.0.5", editionDes);
    	
    	editionDes = "1、发文件发视频功能优化。 \r\n 2、新增山西校讯通客户端短信答题活动功能。";
    	editionDesMap.put("3.0.5", editionDes);
    	
    	editionDes = "1、接入优满分。 \r\n 2、短信答题主页页面修改。";
    	editionDesMap.put("3.0.6", editionDes);

    	editionDes = "1、遗留问题改进。 \r\n 2、短信答题主页页面修改。";
    	editionDesMap.put("3.0.7", editionDes);
    	
    	editionDes = "1、遗留问题改进。 \r\n" +
    	"2、客户端首页增加活动弹出框。 \r\n" +
    	"3、校园家接入。 \r\n" +
    	"4、页面改版";
    	editionDesMap.put("3.0.8", editionDes);
    	
    	
    	editionDes = "1、教师发送消息时收件人维护提示修改。\r\n" +
    	"2、太原地区元宵节活动下线。\r\n" +
    	"3、个人信息模块显示优化。\r\n" +
    	"4、任务栏校讯通消息提醒，用户名显示修改。 ";
    	editionDesMap.put("3.0.9", editionDes);
    	
    	
    	editionDes = "1、家校互动模块增加了热门话题栏目。\r\n" +
    	"2、圈子模块增加了校外圈的推荐。\r\n" +
    	"3、太原地区清明节活动上线  ";
    	editionDesMap.put("3.1.0", editionDes);
    	
    	editionDes = "1、增加“人人分享”功能，邀请订购用户登录客户端。\r\n" +
    	"2、增加代课教师“发彩信”功能。\r\n" +
    	"3、客户端页面改版，主页面调整为校园、学习、圈子。 \r\n" +
    	"4、其它功能优化。 ";
    	editionDesMap.put("4.0.0", editionDes);
    	
    	editionDes = "1、修改无法发送同事留言等家校消息的Bug。\r\n" +
    	"2、修改部分用户无法访问人人分享链接的Bug。\r\n" +
    	"3、修改版本信息页面自动更新的Bug。 \r\n" +
    	"4、其它功能优化。 ";
    	editionDesMap.put("4.0.1", editionDes);
    	
    	editionDes = "1、修改无法发送同事留言等家校消息的Bug。\r\n" +
    	"2、修改部分用户无法访问人人分享链接的Bug。\r\n" +
    	"3、修改版本信息页面自动更新的Bug。 \r\n" +
    	"4、其它功能优化。 ";
    	// Holds the same text as 4.0.1, because every version key needs its own entry even when
    	// the notes repeat.
    	editionDesMap.put("4.0.2", editionDes);
    	
    	editionDes = "1、新增“人人分享”功能，可以邀请好友体验客户端啦。\r\n" +
    	"2、新增彩信作业、彩信通知、家校沟通更多彩。\r\n" +
    	"3、新增短信验证码登录方式。  ";
    	editionDesMap.put("4.0.3", editionDes);
    	
    	editionDes = "1、新增“人人分享”功能，可以邀请好友体验客户端啦。\r\n" +
    	"2、新增彩信作业、彩信通知、家校沟通更多彩。\r\n" +
    	"3、新增短信验证码登录方式。  ";
    	editionDesMap.put("4.0.4", editionDes);
    	
    	editionDes = "1、成绩查询功能的优化。\r\n" +
    	"2、通讯录点击拔号功能的优化";
    	editionDesMap.put("4.0.5", editionDes);

    	editionDes = "1、家长开放使用人人分享中的更多邀请功能。\r\n" +
    	"2、修复客户端闪退、验证码报错等BUG";
    	editionDesMap.put("4.0.6", editionDes);

    	editionDes = "1、修复客户端闪退、验证码报错等BUG。\r\n" +
    	"2、其他异常问题修复";
    	editionDesMap.put("4.0.7", editionDes);
    	
    	editionDes = "1、更多邀请，增加邀请码分享。\r\n" +
    	"2、增加班级相册功能。\r\n" +
    	"3、客户端分享优化。";
    	editionDesMap.put("4.0.8", editionDes);
    	
    	editionDes = "1、人人分享增加带有邀请码的分享方式。\r\n" +
    	"2、班级相册功能上线。\r\n" +
    	"3、客户端分享优化。\r\n" +
    	"4、优满分全民竞猜活动上线。";
    	editionDesMap.put("4.0.9", editionDes);

    	editionDes = "1、班级相册功能优化。\r\n" +
    	"2、图片信息在班级相册、班级群聊模块内自由分享。";
    	editionDesMap.put("4.1.0", editionDes);

    	editionDes = "1、中考季上线，可以查询中考分数。\r\n" +
    	"2、人人分享－更多邀请功能优化。";
    	editionDesMap.put("4.1.1", editionDes);

    	editionDes = "1、校讯通品牌全面升级和教育\r\n" +
    	"2、抢红包活动上线\r\n" +
    	"3、幼儿教育产品快乐学堂接入";
    	editionDesMap.put("4.1.2", editionDes);

    	editionDes = "上线我的二维码功能，通过扫描二维码订购和教育";
    	editionDesMap.put("4.1.3", editionDes);

    	editionDes = "1、流量大派送活动上线，和教育免费送流量；\r\n" +
    	"2、班级二维码功能上线，扫码直接订购和教育；\r\n" +
    	"3、和教育迎新活动上线，免费千万豪礼大派送！";
    	editionDesMap.put("4.1.4", editionDes);

    	editionDes = "1、教师节活动上线，家长送祝福，和教育送心意！；\r\n" +
    	"2、语音作业功能上线，作业布置更轻松！；\r\n" +
    	"3、优满分百万红师活动上线；\r\n" +
    	"4、流量大放送功能优化";
    	editionDesMap.put("4.1.5", editionDes);

    	editionDes = "1、太原“和教育篮球赛”活动上线，欢迎报名参加！\r\n" +
    	"2、优化班级归属问题！\r\n" +
    	"3、优化版本稳定性，使用更流畅！";
    	editionDesMap.put("4.1.6", editionDes);

    	// From this entry on, items are separated by a bare \n instead of the \r\n used above, so
    	// code that splits descriptions on \r\n would not break these into lines.
    	editionDes = "1.优化篮球赛活动，精彩瞬间随时分享。\n" +
    	"2.优化用户体验，解决部分机型兼容问题。";
    	editionDesMap.put("4.1.7", editionDes);
    	
    	// The lone "\n" lines leave blank lines between the three sections, and the text ends with
    	// a trailing newline.
    	editionDes = "版本优化\n" +
    			"1.老师说功能优化，集成文字、语音、图片等形式，让作业布置更方便！\n" +
    			"2.流量大派送活动升温，和教育携手更多商家送流量！\n" +
    			"3.精彩活动及时参与，随时分享！\n" +
    			"\n" +
    			"bug修复\n" +
    			"1.修复客户端活动轮播图白屏问题\n" +
    			"2.解决部分安卓机型分享至微信等失败问题\n" +
    			"3.解决安卓与ios版本语音作业兼容性问题\n" +
    			"\n" +
    			"敬请期待\n" +
    			"1.客户端亲属邀请即将上线，全家一起关注孩子成长！\n" +
    			"2.今日课堂，为您同步推送教学内容，关爱孩子学习成长！\n" +
    			"3.“一大波”热门精彩应用正在加入和教育！\n";
    	editionDesMap.put("4.1.8", editionDes);
    	
    	editionDes = 
    	"【新增】同步预习、随堂测试、分级阅读、今日关注等专题栏目，实时更新优质内容，和教育与您同步关注孩子学习，助力成绩提升！\n" +
    	"【新增】亲子听书，一款专为儿童设计的有声阅读应用！\n" +
    	"【新增】更多尝鲜应用，欢迎订阅使用！\n" +
    	"【优化】热门圈子推荐，快来与更多老师家长互动讨论吧！";
    	editionDesMap.put("5.0.0", editionDes);
    	// The map is neither cached nor wrapped, so each call rebuilds every entry; callers that
    	// query often can keep the returned map.
    	return editionDesMap;
    }
}
