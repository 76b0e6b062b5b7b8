/*
 * Loads a plugin class from an APK file at runtime and drives a packet-capture test through
 * reflection. Construction resolves the APK path, creates one instance of the loaded class and
 * calls its setup4test with a Bundle built from PcapConfiguration. After that, startPcap invokes
 * executeTest, stopPcap invokes stopTask and clear4Pcap invokes teardown4test. localClass and
 * instance are shared by every method, so loading must have happened before any other call.
 * Callers can block until isTestFinish reports true with waitForPcapEnd, or, when a Handler was
 * given, receive status lists from a polling thread.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.evrerel.monitorlibrary.util.handler.HandlerWorkingManager;
import com.evrerel.monitorlibrary.util.handler.OnHandlerWorking;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class PcapExecuteThread extends Thread { 
	private PcapConfiguration pcapConfiguration;
	private String dexpath;
	private String dexoutputpath;
	/**
	 * Plugin class and its single instance, both set by LoadAPK; every reflective call below goes
	 * through them, and instance stays null if loading fails.
	 */
	private Class<?> localClass;
	private Object instance;
	private Context context;
	/**
	 * Last Bundle passed to setup4test, rebuilt on each setupForPcap call.
	 */
	private Bundle paramBundle4Test;
	/**
	 * Optional; only when it is set does startPcap start the status-polling thread.
	 */
	private Handler handler;

	public PcapExecuteThread(Context context, PcapConfiguration pcapConfiguration,Handler handler) {
		this.context=context;
		this.pcapConfiguration = pcapConfiguration;
		prepare4Pcap();
		this.handler=handler;
	}
	/**
	 * Without a Handler, startPcap runs the test but no status messages are sent.
	 */
	public PcapExecuteThread(Context context,PcapConfiguration pcapConfiguration) {
		this.context=context;
		this.pcapConfiguration = pcapConfiguration;
		prepare4Pcap();
	}

	/**
	 * The report paths must be written to the shared configuration first, because setupForPcap
	 * rebuilds the Bundle from it and calls setup4test again so the plugin receives the new paths.
	 */
	public void updatePcapReportFilePathConfiguration(final String detailReport, final String abstractReport) {
		this.pcapConfiguration.reportDetailFilePath = detailReport;
		this.pcapConfiguration.reportAbstractFilePath = abstractReport;
		new HandlerWorkingManager(new OnHandlerWorking() {
			@Override
			public Object handlerWorking(Object[] obj) {
				setupForPcap();
				return true;
			}
		}).work(-1L, null);
	}

	private void prepare4Pcap() {
		new HandlerWorkingManager(new OnHandlerWorking() {
			@Override
			public Object handlerWorking(Object[] obj) {
				String temp = context.getFilesDir().getAbsolutePath(); // 获取files目录的绝对路径

				// The APK defaults to the app's private files directory; when isUseInnerCapacity
				// is false it is looked for in the capacity directory instead.
				if (!GlobalConf.isUseInnerCapacity) {
					temp = OTSDirManager.getFullPath(OTSDirManager.OTS_CAPACITY_DIR);
				}

				dexpath = temp + File.separator + "OTS_PCAP.apk";// 要加载的jar或dex文件路径
				dexoutputpath = context.getFilesDir() + File.separator;// dex优化路径，一般选择应用程序的私有目录
				// Loading must come before setup, since setupForPcap looks up setup4test on the
				// class that LoadAPK stores.
				LoadAPK(context, dexpath, dexoutputpath);
				setupForPcap();
				return true;
			}
		}).work(-1L, null);
	}
	/**
	 * Builds the Bundle that setup4test receives: report and log paths, server address and port,
	 * package and version name, and a fixed language code of zh. The stop type, task time, package
	 * size and timeout keys are added only for manual tasks, so for other tasks the Bundle has no
	 * isManual key at all.
	 */
	private Bundle getSettings() {
	    Bundle paramBundle4Pcap = new Bundle();  
	    paramBundle4Pcap.putString("taskItemOutputPath", pcapConfiguration.reportAbstractFilePath);
	    paramBundle4Pcap.putString("taskItemOutputDetailReportPath", pcapConfiguration.reportDetailFilePath);
	    paramBundle4Pcap.putString("taskItemLogPath", OTSDirManager.SD_PATH + OTSDirManager.OTS_LOG_DIR);
	    paramBundle4Pcap.putString("OTSCloudServerIP", SagaUrl.IP);
	    paramBundle4Pcap.putString("OTSCloudServerPort",SagaUrl.PORT);
	    paramBundle4Pcap.putString("OTSPackageName", this.context.getPackageName());  
	    paramBundle4Pcap.putString("OTSVersionName", ComponentUtil.getSelfVersionName(this.context));  
	    paramBundle4Pcap.putString("OTSLanguageCode", "zh");
	    if(pcapConfiguration.isManual()){
	        paramBundle4Pcap.putBoolean("isManual", pcapConfiguration.isManual());  
	        paramBundle4Pcap.putString("stopType", pcapConfiguration.getStopType());  
	        paramBundle4Pcap.putString("taskTime", pcapConfiguration.getTaskTime());  
	        paramBundle4Pcap.putString("packageSize", pcapConfiguration.getPackageSize());  
	        paramBundle4Pcap.putString("timeOut", pcapConfiguration.getTimeOut());
	    }
	    return paramBundle4Pcap;
	}
	/**
	 * Blocks the calling thread, polling isTestFinish every 20 ms after an initial 50 ms pause,
	 * with no upper bound; any reflection failure or interrupt is printed and the method returns
	 * as if the test had finished.
	 */
	public void waitForPcapEnd() {
		try {
			Thread.sleep(50);
			Method isFinishMethod = localClass.getMethod("isTestFinish");
			Object o = isFinishMethod.invoke(instance);
			boolean isPcapFinish = (Boolean) o;
			while (!isPcapFinish) {
				Thread.sleep(20);
				isPcapFinish = (Boolean) isFinishMethod.invoke(instance);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same polling, but it stops once more than wait_time milliseconds have passed since the first
	 * check; with wait_time 1000 and a test that never finishes, it returns after roughly 1000 to
	 * 1020 ms without telling the caller which case occurred.
	 */
	public void waitForPcapEnd(long wait_time) {
		try {
			Thread.sleep(50);
			Method isFinishMethod = localClass.getMethod("isTestFinish");
			Object o = isFinishMethod.invoke(instance);
			boolean isPcapFinish = (Boolean) o;
			long start_time = System.currentTimeMillis();
			long end_time = System.currentTimeMillis();
			while (!isPcapFinish && (end_time - start_time <= wait_time)) {
				Thread.sleep(20);
				isPcapFinish = (Boolean) isFinishMethod.invoke(instance);
				if (isPcapFinish) {
					return;
				}
				end_time = System.currentTimeMillis();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The polling thread starts only after executeTest has returned, and only when a Handler was
	 * supplied.
	 */
	public void startPcap() {
		new HandlerWorkingManager(new OnHandlerWorking() {
			@Override
			public Object handlerWorking(Object[] obj) {
				try {
					Method executeTest=localClass.getDeclaredMethod("executeTest");
					// getDeclaredMethod finds non-public methods declared on the class itself, and
					// setAccessible is what allows invoking them.
					executeTest.setAccessible(true);
					executeTest.invoke(instance);
					if(handler!=null){
						checkPcapStatus();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}).work(-1L, null);
		
	}

	/**
	 * Invokes stopTask on the calling thread; failures, including a missing method, are only
	 * printed.
	 */
	public void stopPcap() {
		try {
			Method stopExecute=localClass.getDeclaredMethod("stopTask");
			stopExecute.setAccessible(true);
			stopExecute.invoke(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	public void clear4Pcap() {
		try {
			// getMethod here finds only a public method, unlike the getDeclaredMethod lookups used
			// for setup, execute and stop.
			Method teardown=localClass.getMethod("teardown4test");
			teardown.invoke(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a DexClassLoader over the APK with dexoutputpath as the optimised output directory,
	 * no native library path and the system class loader as parent, then loads the fixed plugin
	 * class and calls its public no-argument constructor. The results are kept in localClass and
	 * instance; prepare4Pcap ignores the return value.
	 */
	private Object LoadAPK(Context context, String dexpath, String dexoutputpath) {
		ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();// 返回系统类加载器
		DexClassLoader localDexClassLoader = new DexClassLoader(dexpath, dexoutputpath, null, localClassLoader);// 创建类加载器
		String className = "com.evrerel.ots_cap.MainActivity";// 要加载类的全名
		try {
			localClass = localDexClassLoader.loadClass(className);// 用自己的类加载器加载类
			Constructor<?> localConstructor = localClass.getConstructor(new Class[] {});
			instance = localConstructor.newInstance(new Object[] {});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return instance;
	}

	/**
	 * Builds the Bundle from the current configuration and passes it with the Context to
	 * setup4test(Context, Bundle), printing the String result; it runs at construction and again
	 * after every report-path update.
	 */
	private void setupForPcap() {
		try {
			Method setupTest=localClass.getDeclaredMethod("setup4test", Context.class,Bundle.class);
			setupTest.setAccessible(true);
			paramBundle4Test = getSettings();
			String setupRes = (String) setupTest.invoke(instance, context,paramBundle4Test);
			System.out.println("--setupRes-->" + setupRes);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts a separate thread that waits 1 s, then once per second asks the plugin whether it is
	 * finished and fetches its status list through checkStatus2, sending each list to the Handler
	 * with what set to 250. The finished flag is read before the status, so the pass that first
	 * sees true still sends one final status list before the loop ends.
	 */
	public void checkPcapStatus(){
		Thread checkstatusthread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Method isFinishMethod = localClass.getMethod("isTestFinish");
					boolean flag=false;
					while(!flag){
						Object o = isFinishMethod.invoke(instance);
						flag=(Boolean) o;
						System.out.println("--flag-22-->"+flag);
						Method checkStatusMethod = localClass.getMethod("checkStatus2");
						Object statuses =  checkStatusMethod.invoke(instance);
						List<String> statusList=(List<String>) statuses;
						Message msg=Message.obtain();
						msg.what=250;
						msg.obj=statusList;
						handler.sendMessage(msg);
						
						Thread.sleep(1000);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} 
				
			}
		});
		checkstatusthread.start();
	}
}
