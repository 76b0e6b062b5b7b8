/*
 * Builds, on each call, a fresh map from version strings such as "4.0.0" to the multi-line release
 * note text for that version. The single static method keeps no state between calls. It points one
 * local builder at a new StringBuilder before each entry, appends that entry's lines, then stores
 * builder.toString() under the version key. Callers look up a version by its exact key string and
 * get back a plain String, or null when no entry has that key. The lines in that String are split
 * by whatever "\r\n" or "\n" sequences the appended text contains.
 */
package net.quatenex.szxy.android.changelog;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields and no instance methods, so callers use the static method without creating an
 * instance.
 */
public class ReleaseNotes {
	/**
	 * Returns a new HashMap every time, so each caller owns its copy and can add or remove entries
	 * without affecting later calls. Every string is rebuilt on each call, so a caller that looks
	 * up often can keep the returned map rather than calling again.
	 */
	public static Map<String, String> buildReleaseNotes() {
		// A HashMap keeps no key order, so iterating the result does not give versions in release
		// order. Sorting the keys as strings matches release order here only because every part of
		// every key is a single digit. For example, "4.1.9" sorts before "5.0.0" because '4' is
		// less than '5'.
		Map<String, String> info = new HashMap<String, String>();
		// The builder only collects the lines of one entry. put stores builder.toString(), an
		// immutable String, so later appends to the builder cannot change a value already in the
		// map.
		StringBuilder builder = new StringBuilder();
		builder.append("1、整体页面风格改版。 \r\n");
		builder.append(" 2、主页改成家校互动、家长/教师助手，成长乐园三大模块。 \r\n");
		builder.append(" 3.查询订购和应用管理模块，去掉底部4个导航栏。\r\n");
		builder.append(" 4、我的校讯通消息页面，显示系统自动创建群组【班级群组】。\r\n");
		builder.append("5、家校消息合并到教师说。\r\n");
		builder.append("6、在主页新增订购资讯、同步课堂模块。 ");
		builder.append("7、修改应用初始化后直接跳转到登录页面。\r\n");
		builder.append(" 8、在成长乐园下面添加最新资讯模块。\r\n");
		builder.append(" 9、查询订购放到家长助手下面以及家校互动模块下老师说中家校成绩模块去掉（老师身份还是显示该模块的）。\r\n");
		builder.append(" 10、聊天页面增加发视频和发文件功能。");
		// Keys are matched with equals on the whole string, so a lookup with "3.0.5 " or "3.05"
		// finds nothing and get returns null.
		info.put("3.0.5", builder.toString());

		// Pointing builder at a new StringBuilder before each entry keeps the entries separate.
		// Reusing the old builder would make this value begin with all the text of the previous
		// entry.
		builder = new StringBuilder();
		builder.append("1、发文件发视频功能优化。 \r\n");
		builder.append(" 2、新增山西校讯通客户端短信答题活动功能。");
		info.put("3.0.5", builder.toString());

		builder = new StringBuilder();
		builder.append("1、接入优满分。 \r\n");
		builder.append(" 2、短信答题主页页面修改。");
		info.put("3.0.6", builder.toString());

		builder = new StringBuilder();
		builder.append("1、遗留问题改进。 \r\n");
		builder.append(" 2、短信答题主页页面修改。");
		info.put("3.0.7", builder.toString());

		builder = new StringBuilder();
		builder.append("1、遗留问题改进。 \r\n");
		builder.append("2、客户端首页增加活动弹出框。 \r\n");
		builder.append("3、校园家接入。 \r\n");
		builder.append("4、页面改版");
		info.put("3.0.8", builder.toString());

		builder = new StringBuilder();
		builder.append("1、教师发送消息时收件人维护提示修改。\r\n");
		builder.append("2、太原地区元宵节活动下线。\r\n");
		builder.append("3、个人信息模块显示优化。\r\n");
		builder.append("4、任务栏校讯通消息提醒，用户名显示修改。 ");
		info.put("3.0.9", builder.toString());

		builder = new StringBuilder();
		builder.append("1、家校互动模块增加了热门话题栏目。\r\n");
		builder.append("2、圈子模块增加了校外圈的推荐。\r\n");
		builder.append("3、太原地区清明节活动上线  ");
		info.put("3.1.0", builder.toString());

		builder = new StringBuilder();
		builder.append("1、增加“人人分享”功能，邀请订购用户登录客户端。\r\n");
		builder.append("2、增加代课教师“发彩信”功能。\r\n");
		builder.append("3、客户端页面改版，主页面调整为校园、学习、圈子。 \r\n");
		builder.append("4、其它功能优化。 ");
		// Every item in this entry except the last ends with "\r\n", so splitting on line breaks
		// gives four lines. The trailing spaces inside the strings stay in the stored text exactly
		// as written.
		info.put("4.0.0", builder.toString());

		builder = new StringBuilder();
		builder.append("1、修改无法发送同事留言等家校消息的Bug。\r\n");
		builder.append("2、修改部分用户无法访问人人分享链接的Bug。\r\n");
		builder.append("3、修改版本信息页面自动更新的Bug。 \r\n");
		builder.append("4、其它功能优化。 ");
		info.put("4.0.1", builder.toString());

		builder = new StringBuilder();
		builder.append("1、修改无法发送同事留言等家校消息的Bug。\r\n");
		builder.append("2、修改部分用户无法访问人人分享链接的Bug。\r\n");
		builder.append("3、修改版本信息页面自动更新的Bug。 \r\n");
		builder.append("4、其它功能优化。 ");
		// This value is character for character the same as the one stored for "4.0.1". They are
		// two separate keys, so editing one entry leaves the other unchanged.
		info.put("4.0.2", builder.toString());

		builder = new StringBuilder();
		builder.append("1、新增“人人分享”功能，可以邀请好友体验客户端啦。\r\n");
		builder.append("2、新增彩信作业、彩信通知、家校沟通更多彩。\r\n");
		builder.append("3、新增短信验证码登录方式。  ");
		info.put("4.0.3", builder.toString());

		builder = new StringBuilder();
		builder.append("1、新增“人人分享”功能，可以邀请好友体验客户端啦。\r\n");
		builder.append("2、新增彩信作业、彩信通知、家校沟通更多彩。\r\n");
		builder.append("3、新增短信验证码登录方式。  ");
		// "4.0.3" and "4.0.4" likewise map to equal text, each built from its own appends.
		info.put("4.0.4", builder.toString());
		
		builder = new StringBuilder();
		builder.append("1、成绩查询功能的优化。\r\n");
		builder.append("2、通讯录点击拔号功能的优化");
		info.put("4.0.5", builder.toString());
		
		builder = new StringBuilder();
		builder.append("1、家长开放使用人人分享中的更多邀请功能。\r\n");
		builder.append("2、修复客户端闪退、验证码报错等BUG");
		info.put("4.0.6", builder.toString());
		
		builder = new StringBuilder();
		builder.append("1、修复客户端闪退、验证码报错等BUG。\r\n");
		builder.append("2、其他异常问题修复");
		info.put("4.0.7", builder.toString());

		builder = new StringBuilder();
		builder.append("1、更多邀请，增加邀请码分享。\r\n");
		builder.append("2、增加班级相册功能。\r\n");
		builder.append("3、客户端分享优化。");
		info.put("4.0.8", builder.toString());

		builder = new StringBuilder();
		builder.append("1、人人分享增加带有邀请码的分享方式。\r\n");
		builder.append("2、班级相册功能上线。\r\n");
		builder.append("3、客户端分享优化。\r\n");
		builder.append("4、优满分全民竞猜活动上线。");
		info.put("4.0.9", builder.toString());

		builder = new StringBuilder();
		builder.append("1、班级相册功能优化。\r\n");
		builder.append("2、图片信息在班级相册、班级群聊模块内自由分享。");
		info.put("4.1.0", builder.toString());
		
		builder = new StringBuilder();
		builder.append("1、中考季上线，可以查询中考分数。\r\n");
		builder.append("2、人人分享－更多邀请功能优化。");
		info.put("4.1.1", builder.toString());
		
		builder = new StringBuilder();
		builder.append("1、校讯通品牌全面升级和教育\r\n");
		builder.append("2、抢红包活动上线\r\n");
		builder.append("3、幼儿教育产品快乐学堂接入");
		info.put("4.1.2", builder.toString());
		
		builder = new StringBuilder();
		builder.append("上线我的二维码功能，通过扫描二维码订购和教育");
		info.put("4.1.3", builder.toString());
		
		builder = new StringBuilder();
		builder.append("1、流量大派送活动上线，和教育免费送流量；\r\n");
		builder.append("2、班级二维码功能上线，扫码直接订购和教育；\r\n");
		builder.append("3、和教育迎新活动上线，免费千万豪礼大派送！");
		info.put("4.1.4", builder.toString());
		
		builder = new StringBuilder();
		builder.append("1、教师节活动上线，家长送祝福，和教育送心意！；\r\n");
		builder.append("2、语音作业功能上线，作业布置更轻松！；\r\n");
		builder.append("3、优满分百万红师活动上线；\r\n");
		builder.append("4、流量大放送功能优化");
		info.put("4.1.5", builder.toString());
		
		builder = new StringBuilder();
		builder.append("1、太原“和教育篮球赛”活动上线，欢迎报名参加！\r\n");
		builder.append("2、优化班级归属问题！\r\n");
		builder.append("3、优化版本稳定性，使用更流畅！");
		info.put("4.1.6", builder.toString());
		
		builder = new StringBuilder();
		// From here on, entries break lines with "\n" alone rather than "\r\n". A caller that
		// splits on "\r\n" would see each of these entries as one line. Splitting on "\n" handles
		// both forms but leaves a trailing "\r" on the lines of older entries.
		builder.append("1.优化篮球赛活动，精彩瞬间随时分享。\n");
		builder.append("2.优化用户体验，解决部分机型兼容问题。");
		info.put("4.1.7", builder.toString());
		
		builder = new StringBuilder();
		// This entry is grouped into three headed sections. The "\n\n" ending each group leaves an
		// empty line before the next heading.
		builder.append("版本优化\n");
		builder.append("1.老师说功能优化，集成文字、语音、图片等形式，让作业布置更方便！\n");
		builder.append("2.流量大派送活动升温，和教育携手更多商家送流量！\n");
		builder.append("3.精彩活动及时参与，随时分享！\n\n");

		builder.append("bug修复\n");
		builder.append("1.修复客户端活动轮播图白屏问题\n");
		builder.append("2.解决部分安卓机型分享至微信等失败问题\n");
		builder.append("3.解决安卓与ios版本语音作业兼容性问题\n\n");

		builder.append("敬请期待\n");
		builder.append("1.客户端亲属邀请即将上线，全家一起关注孩子成长！\n");
		builder.append("2.今日课堂，为您同步推送教学内容，关爱孩子学习成长！\n");
		builder.append("3.“一大波”热门精彩应用正在加入和教育！\n");
		// Unlike most entries, this one ends with a "\n" after its last item, so the stored string
		// ends with a line break unless the caller trims it.
		info.put("4.1.8", builder.toString());
		
		builder = new StringBuilder();
		// From here, items are marked with bracketed tags instead of numbers. The tags are plain
		// text in the string and mean nothing to this code.
		builder.append("【新增】同步预习、随堂测试、分级阅读、今日关注等专题栏目，实时更新优质内容，和教育与您同步关注孩子学习，助力成绩提升！\n");
		builder.append("【新增】亲子听书，一款专为儿童设计的有声阅读应用！\n");
		builder.append("【新增】更多尝鲜应用，欢迎订阅使用！\n");
		builder.append("【优化】热门圈子推荐，快来与更多老师家长互动讨论吧！");
		info.put("5.0.0", builder.toString());
		
		builder = new StringBuilder();
		builder.append("【新增】快乐学堂，同步课程，寓教于乐；\n");
		builder.append("【修复】新版本用户无法通过老师说发信息的问题；\n");
		builder.append("【修复】部分机型用户使用班级相册黑屏的问题。");
		info.put("5.0.1", builder.toString());

		builder = new StringBuilder();
		builder.append("1.班级相册优化\n");
		builder.append("2.优化同事留言，可同时发送给自己\n");
		builder.append("3.接入百度云推，支持消息推送（资讯类消息、活动等）\n");
		builder.append("4.和教育专区接入：E辅导；热门应用接入：快乐学堂和学趣乐园");
		info.put("5.0.2", builder.toString());

		builder = new StringBuilder();
		builder.append("1.教师发通知功能优化\n");
		builder.append("2.班主任增加班级群聊家长禁言功能");
		info.put("5.0.3", builder.toString());

		builder = new StringBuilder();
		// The first line of this entry is an unnumbered heading, so counting lines gives five for
		// four items. The next few entries also open with such a heading.
		builder.append("新年新气象，和教育春节版上线，提前向您拜年啦！\n");
		builder.append("1.［新增］家长课堂、寒假听名著、玩转语文等专题，这个寒假和教育陪你一起过！\n");
		builder.append("2.［新增］春节抢红包活动，最高200元话费等着您！\n");
		builder.append("3.［新增］管理班级群组功能，开启／关闭班级讨论\n");
		builder.append("4.［优化］管理员发通知功能，支持按年级、班级发送");
		info.put("5.0.5", builder.toString());

		builder = new StringBuilder();
		builder.append("开学啦！和教育带您玩转新学期！\n");
		builder.append("1.［新增］教师积分，家校互动全民参与，积分兑换更EASY！");
		info.put("5.0.6", builder.toString());

		builder = new StringBuilder();
		builder.append("开学季，和教育助力新学期！\n");
		builder.append("［活动］共青团山西省委、省教育厅、省环保厅、省少工委联合主办的2016“我的绿色环保梦”主题活动正式开启，还不快来报名参与！\n");
		builder.append("［活动］和教育春季学期优惠购，10元订购1G流量学习包！");
		info.put("5.0.7", builder.toString());

		builder = new StringBuilder();
		builder.append("【活动】和教育流量1+1：一重礼，升级15元资费，立享3G流量；二重礼，1元优惠购100M流量。\n");
		builder.append("【活动】“绿色环保梦”活动火热进行中，和教育用户无需注册，登录即可参加活动！");
		info.put("5.0.8", builder.toString());

		builder = new StringBuilder();
		builder.append("【活动】和教育中考帮，精品视频辅导，直击2016年中考冲刺！");
		info.put("5.0.9", builder.toString());

		builder = new StringBuilder();
		builder.append("【优化】和教育绿色环保活动持续火热进行中！解决部分用户因网络限制投票问题！\n");
		builder.append("【优化】增加和教育用户独立账户安全控制，用户切换登陆环境系统实时提醒！\n");
		builder.append("【新增】和教育用户参与流量1+1活动，用户可编辑短信SJ发送至10657061，直接参与活动！");
		info.put("5.1.0", builder.toString());

		builder = new StringBuilder();
		builder.append("亲爱的和教育用户们，和教育迎来重要更新！\n");
		builder.append("● 界面全新改版，让学习更简单更有效\n");
		builder.append("● 今日关注，每日更新，每天学点小知识\n");
		builder.append("● 同步预习，明日课程早知道，从被动听课到主动听课\n");
		builder.append("● 新增“独家策划”栏目，每期一个你关注的话题，优方法多角度轻松学习\n");
		builder.append("● 新增“活动”栏目，丰富的优惠活动一目了然，不再错过\n");
		builder.append("更多小变化等着你去发现哦！");
		// These lines start with a bullet character, which is also literal text. Numbered, tagged
		// and bulleted styles all coexist in the map, so a caller cannot rely on one item format.
		info.put("6.0.0", builder.toString());

		builder = new StringBuilder();
		builder.append("解决和教育官方域名升级的相关问题！");
		info.put("6.0.1", builder.toString());

		builder = new StringBuilder();
		builder.append("开学季，和教育助力新学期！\n");
		builder.append("［新增］拍照搜题，拍题秒立答，不懂问名师，开学活动期间，名师答疑首单免费哦！\n");
		builder.append("［活动］新生驾到，包年用户1G流量月月送，还不升级领流量？\n");
		builder.append("［优化］修复缺陷，优化性能，新学期，和教育努力做更好！");
		info.put("6.0.2", builder.toString());

		builder = new StringBuilder();
		builder.append("【优化】解决6.0以上系统兼容性问题！");
		info.put("6.0.3", builder.toString());

		builder = new StringBuilder();
		// Both items sit in one append call with an embedded "\n". The result is the same two-line
		// string that two separate appends would produce.
		builder.append("1.修复发作业超时问题\n2.优化多项细节体验");
		info.put("6.0.4", builder.toString());
		
		builder = new StringBuilder();
		builder.append("【优化】bug修复及细节体验优化");
		info.put("6.0.5", builder.toString());
		
		builder = new StringBuilder();
		builder.append("【新增】网络信息安全防护\n");
		builder.append("【优化】bug修复及细节体验优化");
		info.put("6.0.6", builder.toString());
		
		builder = new StringBuilder();
		builder.append("和教育穿新装迎新春！");
		info.put("6.0.7", builder.toString());
		
		builder = new StringBuilder();
		builder.append("【更新】和教育积分活动全面升级！");
		info.put("6.0.8", builder.toString());
		
		builder = new StringBuilder();
		builder.append("【活动】和教育积分系统升级，即将开放兑换啦！\n");
		builder.append("【优化】解决系统兼容性问题。");
		info.put("6.0.9", builder.toString());
		
		builder = new StringBuilder();
        // The indentation changes from here on, but each entry still follows the same new-builder,
        // append, put sequence.
        builder.append("【新增】和教育开放营业厅订购啦！\n");
        builder.append("【活动】“10元购1G”火热进行中！");
        info.put("6.1.0", builder.toString());
        
        builder = new StringBuilder();
        builder.append("【活动】2017我的红色报国梦积分活动优化升级，积极参与话题互动讨论就有机会获得50元话费！\n");
        builder.append("【活动】“10元购1G”开放续订功能，135元和教育包年用户续订可再享一年特权服务！\n");
        builder.append("【更新】开通教育直通车功能，享受更多精彩应用！\n");
        builder.append("【更新】和教育积分系统升级！");
        info.put("6.1.1", builder.toString());
        
        builder = new StringBuilder();
		builder.append("每周上线四款热门应用！\n");
		builder.append("开放注册功能，更多移动用户可享受和教育资讯服务！\n");
		builder.append("修复已知问题！");
		info.put("6.1.2", builder.toString());
        
        builder = new StringBuilder();
        builder.append("修复已知bug并优化体验！");
        info.put("6.1.3", builder.toString());
        
        builder = new StringBuilder();
        builder.append("优化部分页面设计及布局！\n");
        builder.append("新增【消息中心】，消息提醒更清晰！\n");
        builder.append("解决已知bug并优化体验！");
        info.put("6.1.4", builder.toString());
        
        builder = new StringBuilder();
        builder.append("性能以及体验优化！\n");
        builder.append("修复已知缺陷！");
        info.put("6.1.5", builder.toString());
        
        builder = new StringBuilder();
        builder.append("1.新增【和直播】应用，支持订购！\n");
        builder.append("2.体验优化及已知bug修复！");
        info.put("6.1.6", builder.toString());
        
        builder = new StringBuilder();
        builder.append("1.2018“我的绿色环保梦”活动开始啦！");
        info.put("6.1.7", builder.toString());
        
        builder = new StringBuilder();
        builder.append("1.支持营业厅订购增值应用！\n");
        builder.append("2.修复已知bug！");
        info.put("6.1.8", builder.toString());
        
        builder = new StringBuilder();
        builder.append("1.体验优化及bug修复.");
        info.put("6.1.9", builder.toString());
        
        builder = new StringBuilder();
        builder.append("1.2018“我的蓝色科技梦”活动开始啦！");
        info.put("6.2.0", builder.toString());
        
        builder = new StringBuilder();
        builder.append("1.2018“我的红色报国梦”活动开始啦！\n");
        builder.append("2.已知bug修复及体验优化");
        info.put("6.2.1", builder.toString());
        
        builder = new StringBuilder();
        builder.append("1.已知bug修复及体验优化");
        info.put("6.2.2", builder.toString());

        builder = new StringBuilder();
        builder.append("1.修复已知问题，提升app稳定性。 \n");
        // This line begins with a space after the preceding "\n", so it is indented by one
        // character, as some early entries are.
        builder.append(" 2.【名师直播】限时免费体验活动开始啦。");
        info.put("6.2.3", builder.toString());

        builder = new StringBuilder();
        builder.append("1.【名师直播】限时免费体验活动开始啦。");
        info.put("6.2.4", builder.toString());

        builder = new StringBuilder();
        builder.append("1.已知bug修复及体验优化");
        info.put("6.2.5", builder.toString());

        builder = new StringBuilder();
        builder.append("1.已知bug修复及体验优化");
        info.put("6.2.6", builder.toString());
        
        builder = new StringBuilder();
        // This entry contains no line break, so the whole value is a single line.
        builder.append("1.增加“隐私权政策”申明");
        info.put("6.2.7", builder.toString());
        
        builder = new StringBuilder();
        builder.append("1.【隐私权政策】更新");
        info.put("6.2.8", builder.toString());
		// The map is returned directly, with no copy or unmodifiable wrapper, so it stays mutable
		// for the caller and holds one value per distinct key.
		return info;
	}
}
