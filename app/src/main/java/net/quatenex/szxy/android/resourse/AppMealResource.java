/*
 * Builds the list of service packages shown for a school stage, keyed by an int type. Each call
 * creates a new list and fills it from hard-coded text in one switch branch: type 0 gives two
 * packages, types 1 and 2 give one each, and any other value gives an empty list. Each package is
 * one MealInfo built from an icon, titles, feature text, fee text and two code strings.
 */
package net.quatenex.szxy.android.resourse;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.sx.MealInfo;

/**
 * app资源 套餐介绍
 */
public abstract class AppMealResource {
	
	
	/**
	 * 根据学部得到该学部的套餐，未知学部返回空列表
	 */
	public static ArrayList<MealInfo> getMealInfoBytype(int type){
		// A new list is created on every call, so callers may change it freely, and an unknown
		// type returns an empty list rather than null.
		ArrayList<MealInfo> mealInfoList = new ArrayList<MealInfo>();
		switch (type) {
		case 0: // 幼儿园
			// Feature items are separated by \r\n, while the fee text below uses <br/> and font
			// markup, so keep each style when editing.
			String functionDetail0 = "1、家校互动：幼儿教师可将活动通知、每日食谱及宝宝在园情况，以短信方式送达家长，家长还可以发送/回复短信与教师进行互动交流。\r\n"
					+ "2、平安签到：第一时间将包含宝宝到园/离园刷卡信息的平安短信发送至家长手机。\r\n"
					+ "3、亲情通话（130分钟）：宝宝通过使用园区内的电话和配发的ID卡，在需要的时候与家长取的联系。\r\n"
					+ "4、家长宝典：关注幼儿园成长的家长手机报，提供潜能开发、性格塑造、身体健康等科学实用的家庭教育服务。\r\n"
					+ "5、安全接送管理：通过接送人员进出园区刷卡安检、身份识别、接送信息发送家长、视频监控和语音播报等功能，全方位保证宝宝和园区安全。";

			// The yearly price is nine times the monthly price, since the text bills nine months:
			// 10 × 9 = 90.
			String feeDetail0 = "1、资费<font color='#2eaf10'>10元每月，90元每年</font>（全年按9个月收取费用寒暑假不收费）<br/>"
					+ "2、上行短彩信收取正常通信费用，亲情通话超出部分按市话标准收费。";
			
			MealInfo mealInfo0 = new MealInfo(R.drawable.icon_service1_preschool, "和教育幼教版", "和教育幼教版（套餐一）", "宝宝的安全卫士，家长的贴心顾问", "家校互动、平安签到、亲情通话、家长宝典、安全接送管理", functionDetail0, "10元/月、90元/年", feeDetail0, "10元每月", "90元每年", "BCAF8801", "BCAF8802");
			
			// Package two repeats package one's five items and adds a sixth.
			String functionDetail1 = "1、家校互动：幼儿教师可将活动通知、每日食谱及宝宝在园情况，以短信方式送达家长，家长还可以发送/回复短信与教师进行互动交流。\r\n"
					+ "2、平安签到：第一时间将包含宝宝到园/离园刷卡信息的平安短信发送至家长手机。\r\n"
					+ "3、亲情通话（130分钟）：宝宝通过使用园区内的电话和配发的ID卡，在需要的时候与家长取的联系。\r\n"
					+ "4、家长宝典：关注幼儿园成长的家长手机报，提供潜能开发、性格塑造、身体健康等科学实用的家庭教育服务。\r\n"
					+ "5、安全接送管理：通过接送人员进出园区刷卡安检、身份识别、接送信息发送家长、视频监控和语音播报等功能，全方位保证宝宝和园区安全。\r\n"
					+ "6、宝宝在线视屏监控：家长通过电脑或者手机客户端，观看园区视频，实时了解宝宝在园情况。";

			// Package two follows the same nine-month rule: 15 × 9 = 135.
			String feeDetail1 = "1、资费<font color='#2eaf10'>15元每月，135元每年</font>（全年按9个月收取费用寒暑假不收费）<br/>"
					+ "2、上行短彩信收取正常通信费用，亲情通话超出部分按市话标准收费。";
			
			MealInfo mealInfo1 = new MealInfo(R.drawable.icon_service1_preschool, "和教育幼教版", "和教育幼教版（套餐二）", "宝宝的安全卫士，家长的贴心顾问", "家校互动、平安签到、亲情通话、家长宝典、安全接送管理", functionDetail1, "15元/月、135元/年", feeDetail1, "15元每月", "135元每年", "BCAF8803", "BCAF8804");
			
			// Insertion order sets list order, so package one is at index 0 and package two at
			// index 1.
			mealInfoList.add(mealInfo0);
			mealInfoList.add(mealInfo1);
			
			break;
		case 1: //小学
			String functionDetail10 = "1、家校互动：教师可以将活动通知、家庭作业、考试成绩以及学生在校表现，以短信的方式送达学生和家长；家长还可发送/回复短信与教师进行互动交流。\r\n"
					+ "2、平安签到：智能化的刷卡短信通知系统，第一时间将学生到/离校的平安短信发送至家长手机。\r\n"
					+ "3、亲情通话（130分钟）：通过学校内的和教育电话和配发的ID卡，让孩子在最需要的时候与家长取得联系。\r\n"
					+ "4、语文报：是关注语文学习的教育手机报，为学生提供全方位、专业化语文知识。\r\n"
					+ "5、家长宝典：是关注学生成长的家长手机报，提供学习指导、性格塑造、身体健康等科学实用家庭教育服务。\r\n"
					+ "6、同步课堂：是一个综合性视屏学习网站。通过登录网站获得教育信息及教学内容，主要包括学生专区、家长专区、教师专区、视屏课堂、视屏直播、在线试题等栏目。\r\n"
					+ "7、12580和你做作业（赠送50分钟咨询时长、彩信咨询50次）：是一项语音/彩信互动的家教服务，涵盖语、数、外等各科作业辅导通过拨打0351—9600666或将课业问题以彩信的方式发送至10658088114007，可以与辅导老师一对一交流。服务时间：周一至周四（18：00到21：00）周六、周日（13：00到17：00）寒暑假期间是周一到周五（15：00到18：00），周六、周日国家法定节假日休息。";

			// Unlike the kindergarten fee text, this one adds a third line with per-minute and
			// per-message overage rates.
			String feeDetail10 = "1、资费<font color='#2eaf10'>10元每月，90元每年</font>（全年按9个月收取费用寒暑假不收费）<br/>"
					+ "2、上行短彩信收取正常通信费用，亲情通话超出部分按市话标准收费。<br/>"
					+ "3、拨打12580和你做作业辅导热线，不收取本地通话费和长途费，超出套餐赠送的分钟数和彩信条数后，每分钟0.3元，每条0.5元。";
			
			MealInfo mealInfo10 = new MealInfo(R.drawable.icon_service2_primary, "和教育小学版", "和教育小学版（套餐一）", "孩子的成长摇篮，家长的智慧宝", "家校互动、平安签到、亲情通话、语文报、家长宝典、同步课堂、和你做作业", functionDetail10, "10元/月、90元/年", feeDetail10, "10元每月", "90元每年", "BCAF8809", "BCAF8810");
			
			mealInfoList.add(mealInfo10);
			
			break;
		case 2: //中学
			String functionDetail00 = "1、家校互动：教师可以将活动通知、家庭作业、考试成绩以及学生在校表现，以短信的方式送达学生和家长；家长还可发送/回复短信与教师进行互动交流。\r\n"
					+ "2、平安签到：智能化的刷卡短信通知系统，第一时间将学生到/离校的平安短信发送至家长手机。\r\n"
					+ "3、亲情通话（130分钟）：通过学校内的和教育电话和配发的ID卡，让孩子在最需要的时候与家长取得联系。\r\n"
					+ "4、语文报：是关注语文学习的教育手机报，为学生提供全方位、专业化语文知识。\r\n"
					+ "5、家长宝典：是关注学生成长的家长手机报，提供学习指导、性格塑造、身体健康等科学实用家庭教育服务。\r\n"
					+ "6、同步课堂：是一个综合性视屏学习网站。通过登录网站获得教育信息及教学内容，主要包括学生专区、家长专区、教师专区、视屏课堂、视屏直播、在线试题等栏目。\r\n"
					+ "7、12580和你做作业（赠送50分钟咨询时长、彩信咨询50次）：是一项语音/彩信互动的家教服务，涵盖语、数、外等各科作业辅导通过拨打0351—9600666或将课业问题以彩信的方式发送至10658088114007，可以与辅导老师一对一交流。服务时间：周一至周四（18：00到21：00）周六、周日（13：00到17：00）寒暑假期间是周一到周五（15：00到18：00），周六、周日国家法定节假日休息。";

			String feeDetail00 = "1、资费<font color='#2eaf10'>10元每月，90元每年</font>（全年按9个月收取费用寒暑假不收费）<br/>"
					+ "2、上行短彩信收取正常通信费用，亲情通话超出部分按市话标准收费。<br/>"
					+ "3、拨打12580和你做作业辅导热线，不收取本地通话费和长途费，超出套餐赠送的分钟数和彩信条数后，每分钟0.3元，每条0.5元。";
			
			// The middle school package reuses the primary school text but has its own icon,
			// titles and code strings.
			MealInfo mealInfo00 = new MealInfo(R.drawable.icon_service3_middle, "和教育中学版", "和教育中学版（套餐三）", "孩子的成长摇篮，家长的智慧宝", "家校互动、平安签到、亲情通话、语文报、家长宝典、同步课堂、和你做作业", functionDetail00, "10元/月、90元/年", feeDetail00, "10元每月", "90元每年", "BCAF8815", "BCAF8816");
			
			mealInfoList.add(mealInfo00);
			
			break;
		// Types other than 0, 1 and 2 add nothing, so the empty list is returned.
		default:
			break;
		}
		
		return mealInfoList;
	}

}
