/*
 * Samples the device environment on a timer and writes each reading into the shared
 * EnvironmentInfo singleton. init must run first: it stores the Context, creates the battery
 * receiver and fills the device and component info. start then registers the battery broadcast and
 * the signal listener, and schedules a TimerTask that copies cell, SIM, RAM, battery, CPU, signal
 * and network readings into EnvironmentInfo once per sample period. stop cancels the timer and
 * unregisters both listeners, and reStartSampleWithPeriod calls stop and then start to apply a new
 * period. The battery receiver caches the latest percentage string, and the task reads it on each
 * run.
 */
package com.chinamobile.ots.monitor.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.device.DeviceInfoManager;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.CPUUtil;
import com.chinamobile.ots.util.common.CellUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileSizeFormatter;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.signalInfo.manager.SignalInfoManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 环境信息监控管理类
 * */
public class EnvironmentMonitorManager {
	//采样间隔周期
	private long samplePeriod=10*1000;
	
	/**
	 * Set only by init; start and the sampling task dereference it, so calling start before init
	 * fails on a null Context.
	 */
	private Context context = null;
	/*设置和获取当前的Context*/
	private Context getContext() {
		return context;
	}
	private void setContext(Context context) {
		this.context = context;
	}
	//定时器
	private Timer timer=null;
	private Timer getTimer(){
		return timer;
	}
	private void setTimer(Timer timer){
		this.timer=timer;
	}
	
	//电池信息监视器(广播)
	private BatteryReceiver batteryReceiver=null;
	
	/*设置和获取当前的BatteryReceiver*/
	private BatteryReceiver getBatteryReceiver() {
		return batteryReceiver;
	}
	private void setBatteryReceiver(BatteryReceiver batteryReceiver) {
		this.batteryReceiver = batteryReceiver;
	}
	
	/*设置和获取当前的环境采样周期*/
	private long getSamplePeriod() {
		return samplePeriod;
	}
	private void setSamplePeriod(long samplePeriod) {
		this.samplePeriod = samplePeriod;
	}
	/**
	 * 得到一个EnvironmentMonitorManager实例（单例模式）
	 * */
	private EnvironmentMonitorManager(){
		
	}
	
	public static EnvironmentMonitorManager getInstance(){
		return EnvironmentMonitorContainer.instance;
	}
	/**
	 * Holder class: the JVM creates the single instance once, when getInstance first loads this
	 * class, and the private constructor prevents any other instance.
	 */
	private static class EnvironmentMonitorContainer{
		private static EnvironmentMonitorManager instance=new EnvironmentMonitorManager();
	}
	
	/**
	 * 以参数samplePeriod值为周期进行环境采样，
	 * 可在环境采样过程中调用本方法，进行环境采样周期的动态调整，
	 * 同时，可使用本方法继续开启环境采样。
	 * @param samplePeriod 采样周期，单位为毫秒
	 * */
	public void reStartSampleWithPeriod(long samplePeriod){
		// The period is stored before stop and start because start reads it when it schedules the
		// new timer.
		this.setSamplePeriod(samplePeriod);
		this.stop();
		this.start();
	}
	/**
	 * 初始化
	 * */
	public EnvironmentMonitorManager init(Context context){
		//初始化Context引用
		EnvironmentMonitorManager.getInstance().setContext(context);
		//初始化电池广播接收者
		EnvironmentMonitorManager.getInstance().setBatteryReceiver(new BatteryReceiver());
		//初始化设备基本信息
		DeviceBean device = DeviceInfoManager.getInstance().initDeviceBean(context);
		// Storing the device bean here means the sampling task rebuilds it only if it is still
		// null.
		EnvironmentInfo.getInstance().setDeviceInfo(device);
		//初始化测试组件的信息
		EnvironmentInfo.getInstance().getOtsInfo().setOtsRevision(ComponentUtil.getSelfRevision(context));
		EnvironmentInfo.getInstance().getOtsInfo().setOtsVersion(ComponentUtil.getSelfVersionName(context));
		EnvironmentInfo.getInstance().getOtsInfo().setOtsPackageName(context.getPackageName());
		//初始化信号监控器
		SignalInfoManager.getInstance().init(context);
		
		return EnvironmentMonitorManager.getInstance();
	}
	
	/**
	 * 开始采样
	 * */
	public void start(){
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// at once; until the first delivery the receiver reports N/A.
		EnvironmentMonitorManager.getInstance().getContext()
		.registerReceiver(EnvironmentMonitorManager.getInstance().getBatteryReceiver(),
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		SignalInfoManager.getInstance().register();
		//初始化网络相关信息收集器
		NetworkStandbyUtil.getInstance().init(context);
		
		// Any previous timer is cancelled first so only one timer stays scheduled; a cancelled
		// Timer cannot take new tasks, hence the new instance.
		if(EnvironmentMonitorManager.getInstance().getTimer()!=null){
			EnvironmentMonitorManager.getInstance().getTimer().cancel();
			EnvironmentMonitorManager.getInstance().setTimer(null);
		}
		EnvironmentMonitorManager.getInstance().setTimer(new Timer());
		// The first sample comes after 10 ms, then one every samplePeriod milliseconds (10 000 by
		// default), on the Timer's own background thread.
		EnvironmentMonitorManager.getInstance().getTimer()
		.schedule(new EnvironmenMonitorTask(), 10, EnvironmentMonitorManager.this.getSamplePeriod());
		
	}
	/**
	 * 停止采样
	 * */
	public void stop(){
		//先停止定时器采样动作
		if(EnvironmentMonitorManager.getInstance().getTimer()!=null){
			EnvironmentMonitorManager.getInstance().getTimer().cancel();
			EnvironmentMonitorManager.getInstance().setTimer(null);
		}
		//移除电量传感器
		try{
			// unregisterReceiver throws when the receiver is not registered, for example after an
			// earlier stop; the exception is swallowed so stop can be called repeatedly.
			EnvironmentMonitorManager.getInstance().getContext()
			.unregisterReceiver(EnvironmentMonitorManager.getInstance().getBatteryReceiver());
		}catch(Exception ex){}
		//移除信号传感器
		SignalInfoManager.getInstance().unregister();
	}
	
	/**
	 * 环境信息采样的任务代码
	 * */
	private class EnvironmenMonitorTask extends TimerTask{
		/**
		 * Each run overwrites the EnvironmentInfo fields in place, so readers see only the latest
		 * sample, not a history.
		 */
		@Override
		public void run() {
			//采样小区信息
			EnvironmentInfo.getInstance().getCellInfo().setBid(CellUtil.getBID(context));
			EnvironmentInfo.getInstance().getCellInfo().setCi(CellUtil.getCi(context));
			EnvironmentInfo.getInstance().getCellInfo().setCid(CellUtil.getCid(context));
			EnvironmentInfo.getInstance().getCellInfo().setLac(CellUtil.getLac(context));
			EnvironmentInfo.getInstance().getCellInfo().setPci(CellUtil.getPci(context));
			EnvironmentInfo.getInstance().getCellInfo().setTac(CellUtil.getTac(context));
			//采样sim的IMSI信息
			EnvironmentInfo.getInstance().getSimInfo().setImsi(SIMUtil.getIMSI(context));
			//采样设备信息
			if(EnvironmentInfo.getInstance().getDeviceInfo()==null){
				// Fetches the device bean if init's copy is missing, because the RAM, battery and
				// CPU setters below need a non-null bean.
				EnvironmentInfo.getInstance().setDeviceInfo(DeviceInfoManager.getInstance().getDeviceBean(context));
			}
			EnvironmentInfo.getInstance().getDeviceInfo().setFreeRAM(FileSizeFormatter.formatFileSize(context, DeviceInfoUtil.getAvailRAMMemory(context)));
			EnvironmentInfo.getInstance().getDeviceInfo().setOccupyRAM(FileSizeFormatter.formatFileSize(context, DeviceInfoUtil.getOccupyRAMMemory(context)));
			// Battery comes from the receiver's cached string, not from a fresh query.
			EnvironmentInfo.getInstance().getDeviceInfo().setBattery(EnvironmentMonitorManager.getInstance().getBatteryReceiver().getPower());
			EnvironmentInfo.getInstance().getDeviceInfo().setCpuPercent(CPUUtil.getCPUPercent());
			//采样信号强度信息
			EnvironmentInfo.getInstance().getSignalInfo().setCdmaRSSI(SignalInfoManager.getInstance().getCDMASignal().getCDMA_RSSI());
			EnvironmentInfo.getInstance().getSignalInfo().setGsmRSSI(SignalInfoManager.getInstance().getGSMSignal().getGSM_RSSI());
			EnvironmentInfo.getInstance().getSignalInfo().setLteRSRP(SignalInfoManager.getInstance().getLTESignal().getLTE_RSRP());
			EnvironmentInfo.getInstance().getSignalInfo().setLteSINR(SignalInfoManager.getInstance().getLTESignal().getLTE_SNR());
			//采样网络相关信息
			EnvironmentInfo.getInstance().setNetworkInfo(NetworkStandbyUtil.getInstance().getNetworkInfo());
		}
	}
	
	/**
	 * 电量传感器，通过广播更新电量信息
	 * */
	private class BatteryReceiver extends BroadcastReceiver {
		//电量百分比
		private String power="N/A";
		//获取电量
		public String getPower(){
			return power;
		}
		/**
		 * Computes rawLevel*100/scale with integer division: level 45 of scale 50 gives 4500/50 =
		 * 90, stored as "90%"; a missing level or a scale of zero leaves -1, giving "-1%".
		 */
		@Override
		public void onReceive(Context context, Intent startintent) {
			String action=startintent.getAction();
			if(Intent.ACTION_BATTERY_CHANGED.equals(action))//电池电量变化
			{   
				int rawLevel = startintent.getIntExtra("level", -1);  
                int scale = startintent.getIntExtra("scale", -1);  
                int level = -1;  
                if (rawLevel >= 0 && scale > 0) {  
                    level = (rawLevel * 100) / scale;  
                }  
                power=level+"%";
			}else{
				power="N/A";
			}
		}
	}


	
}
