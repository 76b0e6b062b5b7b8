/*
 * Loads a capability class from a dex, apk or jar file with DexClassLoader, creates an instance of
 * it, and runs a test case on that instance by reflection. The constructor resolves the file path
 * and creates the instance. executeCaseAction then calls setup4test with a parameter Bundle.
 * Unless setup reports failure, it calls executeTest and starts a background thread that polls
 * isTestFinish and checkStatus2 once a second, forwards progress to the state notifier, and ends
 * with teardown4test. The synchronized isTaskThreadFinish flag is shared between that thread and
 * callers of waitForThreadEnd, and clear drops all references afterwards.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CaseExecutorImpl {

	private WeakReference<Context> contextWR; // 保存了上下文信息
	private CaseObject caseObject; // 保存了Case的各种执行信息

	/**
	 * LoadAPK sets localClass and instance. If loading throws, both stay null, and every later
	 * reflective call throws and is caught, so setupForTask returns "fail".
	 */
	private Class<?> localClass;
	private Object instance;
	@Deprecated
	private boolean isinterrupt = false; // 暂时保留，无人使用
	private String dexoutputpath;
	private String dexpath;
	private Bundle paramBundle4Test;
	/**
	 * Starts true so waitForThreadEnd returns at once before execution or after a failed setup. It
	 * is set false only when execution begins, and the polling thread sets it back to true.
	 */
	private boolean isTaskThreadFinish = true; // 记录线程是否完成，完成时置为true

	// 一系列对象方法，分别对应用例执行过程
	private Method teardown = null;
	private Method setupTest = null;
	private Method stopExecute = null;
	private Method executeTest = null;
	private Method isFinishMethod = null;
	private Method checkStatus = null;

	// CaseExecutorImpl的构造函数
	// 接收Context和CaseObject两个参数，构造dex路径和输出路径
	// 通过LoadAPK完成APK的加载、实例化并准备执行用例
	public CaseExecutorImpl(Context context, CaseObject caseObject) {
		contextWR = new WeakReference<Context>(context);
		this.caseObject = caseObject;
		isinterrupt = false;
		isTaskThreadFinish = true;
		// The capability file is read from the internal files directory unless
		// GlobalConf.isUseInnerCapacity is false, in which case it comes from the OTS capacity
		// directory. The optimized dex output always goes to the internal files directory.
		String dexpathTemp = context.getFilesDir().getAbsolutePath();
		if (!GlobalConf.isUseInnerCapacity)
			dexpathTemp = OTSDirManager.getFullPath(OTSDirManager.OTS_CAPACITY_DIR);
		dexpath = dexpathTemp + File.separator + caseObject.getCaseCapacityFileName();
		dexoutputpath = context.getFilesDir().getAbsolutePath() + File.separator;
		LoadAPK(context, dexpath, dexoutputpath);
	}

	/**
	 * The engineManager argument is not used.
	 */
	public CaseExecutorImpl(Context context, CaseObject caseObject, AutoEngineManager engineManager) {
		this(context, caseObject);
	}

	// 执行用例
	public void executeCase() {
		executeCaseAction();
	}

	// 准备和执行用例的实现
	public void executeCaseAction() {
		String setupresult = setupForTask();
		// Setup counts as failed when the result is null or contains "fail" in any letter case,
		// for example "FAILED". On that path neither executeTest nor the polling thread runs, so
		// teardown4test is not called either.
		if (setupresult == null
				|| (setupresult != null && setupresult.toLowerCase().contains("fail"))) {
			isinterrupt = true;
			isTaskThreadFinish = true;
			String info = "";
			// For a result such as "timeout|fail", splitting on the pipe keeps "timeout", so info
			// becomes the formatted current time followed by ": timeout".
			if (setupresult != null && setupresult.contains("|fail"))
				info = DateFormater.format11(System.currentTimeMillis()) + ": "
						+ setupresult.split("\\|")[0];
			if (("").equals(info)) {
			} else {
			}
		} else {
			isinterrupt = false;
			// The flag must be false before polling starts so that waitForThreadEnd blocks until
			// the polling thread reports completion.
			isTaskThreadFinish = false;

			executeImp();

			// 轮询检查用例执行状态
			checkExecuteStatus();
		}
	}

	// 为当前任务准备执行 setup4test
	private String setupForTask() {
		// "fail" is returned whenever any step throws, including a missing method, a null
		// localClass, or a non-String return value (ClassCastException).
		String result = "fail";
		try {
			// getDeclaredMethod finds only methods declared on the loaded class itself, not
			// inherited ones. setup4test must take exactly (Context, Bundle).
			setupTest = localClass.getDeclaredMethod("setup4test", new Class[] { Context.class,
					Bundle.class });
			setupTest.setAccessible(true);
			paramBundle4Test = getSettings();
			Object objectInfo = null;
			objectInfo = setupTest.invoke(instance, contextWR.get(), paramBundle4Test);
			result = (String) objectInfo;
			return result;
		} catch (Exception e) {
		}
		return result;
	}

	// 停止用例，反射调用 stopTask
	public void stopTask() {
		try {
			stopExecute = localClass.getDeclaredMethod("stopTask");
			stopExecute.setAccessible(true);
			stopExecute.invoke(instance);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// 调用能力文件的 teardown4test 清理资源
	private void clear4Task() {
		try {
			// Unlike the other lookups, getMethod finds only public methods but also searches
			// superclasses.
			teardown = localClass.getMethod("teardown4test");
			teardown.invoke(instance);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// 获取参数包，包含用例路径、测试手机、网络信息、用例语言等参数
	// 供能力文件准备测试用例时使用
	private Bundle getSettings() {
		Bundle paramBundle = null;

		// 基础用例参数
		paramBundle = new Bundle();
		paramBundle.putString("taskItemChildFileName",
				caseObject.getCaseItem().getChildFileName());
		paramBundle.putString("taskItemParamPath", caseObject.getCaseItem().getCaseParamPath());
		paramBundle.putString("taskItemScriptPath", caseObject.getCaseItem().getCaseScriptPath());
		paramBundle.putString("taskItemOutputPath", caseObject.getCaseAbstractReportFilePathAbsolute()); // 设置了输出路径
		paramBundle.putString("taskItemOutputDetailReportPath",
				caseObject.getCaseDetailReportFilePathAbsolute()); // 设置了输出路径
		paramBundle.putString("taskItemTempPath", caseObject.getCaseTempPath());
		paramBundle.putString("taskItemDataPath", caseObject.getCaseDataPath());
		paramBundle.putString("taskItemLogPath", caseObject.getCaseLogPath());
		paramBundle.putString("OTSPackageName", contextWR.get().getPackageName());
		paramBundle.putString("OTSVersionName",
				ComponentUtil.getSelfVersionName(contextWR.get()));
		paramBundle.putString("baseStandardNum", caseObject.getCaseItem().getBaseStandardNum());
		paramBundle.putString("localPhoneNum", GlobalConf.BasicConfiguration.selfphonenumber);
		paramBundle.putString("targetPhoneNum", GlobalConf.BasicConfiguration.targetphonenumber);

		paramBundle.putString("OTSCloudServerIP", SagaUrl.IP);
		paramBundle.putString("OTSCloudServerPort", SagaUrl.PORT);
		paramBundle.putString("DetailReportPath", OTSDirManager.OTS_REPORT_DIR);
		paramBundle.putString("OTSLanguageCode", caseObject.getLanguage()); // 设置当前测试用例语言
		// 不同测试用例有不同语言
		// 测试手机信息
		EnvironmentInfo.ThirdPartUserInfo thirdPartInfo = null;
		try {
			thirdPartInfo = EnvironmentInfo.getInstance().getThirdPartUserInfo();
		} catch (Exception e) {
		}
		// If the third-party info is unavailable, these five keys are left out entirely. When it
		// is present, empty values are replaced by "N/A".
		if (thirdPartInfo != null) {
			paramBundle.putString("TestPhoneNumber", TextUtils.isEmpty(thirdPartInfo.getPhoneNum()) ? "N/A"
					: thirdPartInfo.getPhoneNum());
			paramBundle.putString("TestProvince", TextUtils.isEmpty(thirdPartInfo.getProvince()) ? "N/A"
					: thirdPartInfo.getProvince());
			paramBundle.putString("TestDistrict", TextUtils.isEmpty(thirdPartInfo.getDistrict()) ? "N/A"
					: thirdPartInfo.getDistrict());
			paramBundle.putString("TestDescription",
					TextUtils.isEmpty(thirdPartInfo.getDescription()) ? "N/A"
							: thirdPartInfo.getDescription());
			paramBundle.putString("UserRole",
					TextUtils.isEmpty(thirdPartInfo.getUserRole()) ? "N/A"
							: thirdPartInfo.getUserRole());
		}

		// 是否支持双卡双待
		boolean dual = false;
		// DualStandby is put only when the lookup succeeds. On an exception the key is absent
		// rather than false.
		try {
			dual = EnvironmentInfo.getInstance().getNetworkInfo().isDualStandby();
			paramBundle.putBoolean("DualStandby", dual);
		} catch (Exception e) {
		}

		return paramBundle;
	}

	// 执行测试
	private void executeImp() {
		try {
			executeTest = localClass.getDeclaredMethod("executeTest");
			executeTest.setAccessible(true);
			// executeTest runs synchronously on the caller's thread, so polling starts only after
			// it returns.
			executeTest.invoke(instance);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载APK，完成类载入和实例化
	private void LoadAPK(Context context, String dexpath, String dexoutputpath) {
		// A dex or apk file gets the system class loader as parent. A .jar gets the app's class
		// loader, so its classes can resolve the host app's classes.
		ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();
		if (dexpath.endsWith(".jar")) {
			localClassLoader = context.getClassLoader();
		}
		DexClassLoader localDexClassLoader = new DexClassLoader(dexpath, dexoutputpath, null,
				localClassLoader);
		Constructor<?> localConstructor;
		try {
			localClass = localDexClassLoader.loadClass(caseObject.getCaseCapacityClassName());
			// The capability class needs a public no-argument constructor.
			localConstructor = localClass.getConstructor();
			instance = localConstructor.newInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 轮询检查用例执行状态，结束后调用 clear4Task
	private void checkExecuteStatus() {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {

				boolean testFinished = false;
				List<String> result = null;

				// 睡眠1秒，防止任务未启动就立刻检查其执行状态
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				try {
					isFinishMethod = localClass.getMethod("isTestFinish");
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				while (!testFinished) {
					try {
						// Any failure here ends the loop, including a null isFinishMethod or a
						// non-Boolean result. This guarantees teardown4test still runs.
						testFinished = (Boolean) isFinishMethod.invoke(instance);
					} catch (Exception e1) {
						e1.printStackTrace();
						testFinished = true;
					}
					// The flag turns true on the last iteration, before the final checkStatus2
					// call and before teardown4test. waitForThreadEnd can therefore return while
					// teardown is still running.
					setTaskThreadFinish(testFinished);
					try {
						checkStatus = localClass.getMethod("checkStatus2");
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					try {
						// If checkStatus2 fails, result keeps the previous iteration's list, or
						// null on the first pass, and that value is still sent.
						result = (List<String>) checkStatus.invoke(instance);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Progress is sent on every iteration, including one last time after the test
					// reports finished.
					sendEventChange(result);
					try {
						Thread.sleep(1000); // 1秒检测一次，以便能够及时回传
					} catch (InterruptedException e) {
					}
				}
				// 线程执行完毕
				clear4Task();
			}
		});
		th.start();
	}

	// 对外提供用例执行状态
	public synchronized boolean isTaskThreadFinish() {
		return isTaskThreadFinish;
	}

	private synchronized void setTaskThreadFinish(boolean isTaskThreadFinish) {
		this.isTaskThreadFinish = isTaskThreadFinish;
	}

	// 发送用例执行状态
	private void sendEventChange(List<String> result) {
		// The cast succeeds only for an ArrayList or null. A ClassCastException here would escape
		// the polling loop before teardown4test runs.
		AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseProgress(caseObject,
				(ArrayList<String>) result);
	}

	// 等待上述线程结束
	public void waitForThreadEnd() {
		// Checks once a second with no timeout. Interrupts are swallowed, so the loop ends only
		// when the flag turns true.
		while (true) {
			if (isTaskThreadFinish()) {
				break;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	// 清理各种资源量
	public void clear() {
		// After clear the executor cannot run a case again, because the class, instance and case
		// data are dropped and caseObject.clear() has been called.
		localClass = null;
		instance = null;
		paramBundle4Test = null;
		if (caseObject != null) {
			caseObject.clear();
			caseObject = null;
		}
		teardown = null;
		setupTest = null;
		stopExecute = null;
		executeTest = null;
		isFinishMethod = null;
		checkStatus = null;
	}

}
