/*
 * Handles taps on a grid of feature modules. Each tapped item's view carries its ModuleType as a
 * tag; onItemClick first records one more use of that module for the logged-in user through
 * ModuleMiningModel, then checks the type against a chain of separate conditions and starts the
 * activity mapped to it with one shared Intent. One module instead launches an external app by
 * package name, or downloads its APK when that app is not installed. A type with no mapping is
 * still counted but opens nothing.
 */
package net.quatenex.szxy.android.listener.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.quatenex.szxy.android.activity.AddressBookActivity;
import net.quatenex.szxy.android.activity.ParAttendanceActivity;
import net.quatenex.szxy.android.activity.ScheduleActivity;
import net.quatenex.szxy.android.activity.TeaAttendanceActivity;
import net.quatenex.szxy.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.android.activity.message.SendColleagueMessageActivity;
import net.quatenex.szxy.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.android.activity.message.SendHomeworkActivity;
import net.quatenex.szxy.android.activity.message.SendScoreActivity;
import net.quatenex.szxy.android.activity.message.SendTibetanSmsActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.model.ModuleMiningModel;
import net.quatenex.szxy.android.model.StartActivityModel;
import net.quatenex.szxy.android.util.UpdateManagerUtils;

/**
 * 教育ETOH  GridView 点击处理
 *
 */
public class EtohGridviewItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * getObject() must return the LoginedUser whose module usage is recorded on each tap.
	 */
	private Params params;
	
	/**
	 * Used to get the ModuleMiningModel instance, to start activities and to check for and launch
	 * the external app.
	 */
	private Context context;
	
	public EtohGridviewItemClickListener(Params params, Context context){
		this.params = params;
		this.context = context;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 通过Tag标示moduleType
        ModuleType moduleType = (ModuleType) view.getTag();
        // Read on every tap because usage is counted per account, and the count is written before
        // any navigation so it is kept even when no screen opens.
        LoginedUser loginedUser = (LoginedUser) params.getObject();

        // 记住登录账户，某个模块的使用次数
        ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);

        // Whichever branch matches reuses this Intent; FLAG_ACTIVITY_NO_USER_ACTION stops the
        // current activity from getting onUserLeaveHint for this switch.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        
        // 发送作业/发送通知/发送奖惩
        if (moduleType == ModuleType.SEND_HOMEWORK) {
            intent.setClass(context, SendHomeworkActivity.class);
            context.startActivity(intent);
        }
        // These are separate ifs rather than else-ifs, but enum constants compare by identity, so
        // at most one branch fires per tap.
        if (moduleType == ModuleType.SEND_NOTICE) {
            intent.setClass(context, SendClassNoticeActivity.class);
            context.startActivity(intent);
        }
        if (moduleType == ModuleType.DAIRLY_PERFORMANCE) {
            intent.setClass(context, SendDailyPerformanceActivity.class);
            context.startActivity(intent);
        }
        if (moduleType == ModuleType.SEND_SCORE) {
            intent.setClass(context, SendScoreActivity.class);
            context.startActivity(intent);
        }
        if (moduleType == ModuleType.COLLEAGUE_MESSAGE) {
            intent.setClass(context, SendColleagueMessageActivity.class);
            context.startActivity(intent);
        }
        
        if (moduleType == ModuleType.SCHEDULE) {//课表
            intent.setClass(context, ScheduleActivity.class);
            context.startActivity(intent);
        }
        
        if (moduleType == ModuleType.ATTENDANCE_STATISTICS) {//查看全班考勤
            intent.setClass(context, TeaAttendanceActivity.class);
            context.startActivity(intent);
        }
        
        if (moduleType == ModuleType.ATTENDANCE_SEARCH) {//查看班级考勤
            intent.setClass(context, ParAttendanceActivity.class);
            context.startActivity(intent);
        }
        
        // CONTACT_TEACHER opens the same SendDailyPerformanceActivity as DAIRLY_PERFORMANCE.
        if (moduleType == ModuleType.CONTACT_TEACHER) {//与老师沟通
            intent.setClass(context, SendDailyPerformanceActivity.class);
            context.startActivity(intent);
        }
        
        if (moduleType == ModuleType.SEND_TIBETAN_SMS) {//发送短信
            intent.setClass(context, SendTibetanSmsActivity.class);
            context.startActivity(intent);
        }
        
        if(moduleType==ModuleType.SEND_WEIXIN) {
        	// SEND_WEIXIN opens AddressBookActivity rather than a dedicated sending screen.
        	intent.setClass(context, AddressBookActivity.class);
            context.startActivity(intent);
        }
        
        if (moduleType == ModuleType.APP_QKCP) {//青课测评
        	
        	// This branch does not use the shared Intent: if the package is installed it is
        	// started directly with null as the last argument, otherwise downloadAndInstallApk is
        	// called with a fixed download address and null.
        	boolean installed =StartActivityModel.isAppInstalled("com.linghong.activity",context);
        	if(installed){  
        		StartActivityModel.startApp(context, "com.linghong.activity", null);
            }else{  
            	UpdateManagerUtils.downloadAndInstallApk(context,"http://apps.example/AllSbuject_Nx_Apk.apk", null);
            }  
        }
	}

}
