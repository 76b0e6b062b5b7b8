/*
 * Loads a monitoring class from an APK at runtime and drives it entirely through reflection. The
 * constructor queues a preparation job on a worker that picks the APK location, builds a
 * DexClassLoader, instantiates com.evrerel.monitor.CasesMonitor and passes it a settings Bundle
 * built from the SystemMonitorConf through setup4monitor. startMonitor invokes executemonitor on a
 * second worker and starts a polling thread that reads checkStatus and stores KPI lines until
 * isMonitorFinish reports true. stopMonitor, both waitForMonitorEnd methods and clear4Monitor call
 * the loaded object's stop, finish and teardown methods; clear4Monitor also quits both workers.
 * localClass and instance are shared by every step, so each reflective call depends on the
 * preparation job having completed first.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;
import android.os.Bundle;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.db.util.UserBehaviorMonitor;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.evrerel.monitorlibrary.util.handler.HandlerWorkingManager;
import com.evrerel.monitorlibrary.util.handler.OnHandlerWorking;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

public class SystemMonitorExecuteThread extends Thread
{
      /**
       * Each worker is created by the method it is named after and is quit and cleared by
       * clear4Monitor.
       */
      private HandlerWorkingManager prepare4Monitor_worker;
      private HandlerWorkingManager startMonitor_worker;
      
      /***下面的成员变量是为动态加载而设置的***/
      private Class<?> localClass;
      private Object instance;
      private String dexpath;
      private String dexoutputpath;
      /**
       * Passed to recordBeginningAction when the monitor starts; stays empty unless the
       * three-argument constructor is used.
       */
      private String monitorTypeID = "";
      /**
       * Set by startMonitor and used as the timestamp on every KPI row inserted by the polling
       * thread.
       */
      private long startTime = 0l;
      /**
       * Read once at construction, so a later change in CaseExecutorConf does not affect this
       * instance.
       */
      private boolean isRecordToDB = false;
      //配置参数
      private SystemMonitorConf monitorConfiguration;
      private UserBehaviorMonitor monitorBehavior;
      private Bundle paramBundle4Test;
      private Context context;
      
      /**
       * prepare4Monitor runs last because its job reads context and monitorConfiguration, which
       * must already be assigned.
       */
      public SystemMonitorExecuteThread(Context context,SystemMonitorConf monitorConfiguration)
      {
            this.context = context;
            this.monitorConfiguration = monitorConfiguration;
            isRecordToDB = CaseExecutorConf.getInstance().isRecordToDB();
            monitorBehavior = new UserBehaviorMonitor(context,isRecordToDB);
            prepare4Monitor();
      }
      
      public SystemMonitorExecuteThread(Context context,SystemMonitorConf monitorConfiguration,String monitorTypeID)
      {
            this(context,monitorConfiguration);
            // Assigned after the chained constructor has already queued preparation; that is
            // enough because only startMonitor reads this field.
            this.monitorTypeID = monitorTypeID;
      }
      
      // 更新监控项结果文件路径
      public void updateMonitorReportFilePathConfiguration(String reportFilePath)
      {
            // getSettings copies the path into the setup Bundle, so a change made after
            // setupForMonitor has run reaches only the DB record written by clear4Monitor.
            monitorConfiguration.reportFilePath = reportFilePath;
      }
      
      private void prepare4Monitor()
      {
            prepare4Monitor_worker = new HandlerWorkingManager(new OnHandlerWorking()
            {
                  
                  @Override
                  public Object handlerWorking(Object[] objs)
                  {
                        
                        // The APK is taken from the internal files directory by default, or from
                        // the OTS capacity directory when GlobalConf.isUseInnerCapacity is false.
                        String temp = context.getFilesDir().getAbsolutePath();
                        if(!GlobalConf.isUseInnerCapacity)
                        {
                              temp = OTSDirManager.getFullPath(OTSDirManager.OTS_CAPACITY_DIR);
                        }
                        dexpath = temp+ File.separator + "OTS_Monitor.apk";
                        // The optimized dex output always goes to the internal files directory,
                        // whichever directory holds the APK.
                        dexoutputpath = context.getFilesDir().getAbsolutePath() + File.separator;
                        
                        /**** 辅助程序需要实现的方法 !!!! ****/
                        LoadAPK(context, dexpath, dexoutputpath);// 测试项加载
                        // Must follow LoadAPK; if loading failed, localClass is null and
                        // setupForMonitor skips the call.
                        setupForMonitor();// 调用接口函数
                        
                        return true;
                  }           
            });
            prepare4Monitor_worker.work(-1, false,null);
      }

      private Bundle getSettings()
      {
            // Collects the monitor settings from SystemMonitorConf plus the app package name,
            // version, cloud server address and language code.
            Bundle paramBundle4Monitor = new Bundle();
            paramBundle4Monitor.putInt("MonitorRecordInterval", monitorConfiguration.recordInterval);
            paramBundle4Monitor.putInt("MonitorExecuteFrequency", monitorConfiguration.writeReportInterval);
            paramBundle4Monitor.putInt("MonitorDataStoreTime", monitorConfiguration.dataStoreTime);
            paramBundle4Monitor.putString("MonitorReportOutputPath", monitorConfiguration.reportFilePath);
            paramBundle4Monitor.putString("MonitorParamJson", monitorConfiguration.jsonParam);
            paramBundle4Monitor.putBoolean("MonitorIsConsum", monitorConfiguration.isconsum);
            paramBundle4Monitor.putBoolean("MonitorIsDischarge", monitorConfiguration.isdischarge);
            paramBundle4Monitor.putBoolean("MonitorIsItemconsum",monitorConfiguration.isitemconsum);
            paramBundle4Monitor.putBoolean("MonitorIsVillage",monitorConfiguration.isvillage);
            paramBundle4Monitor.putString("OTSPackagename", context.getPackageName());
            paramBundle4Monitor.putString("OTSCloudServerIP", SagaUrl.IP);
            paramBundle4Monitor.putString("OTSCloudServerPort", SagaUrl.PORT);
            paramBundle4Monitor.putString("OTSVersionName",ComponentUtil.getSelfVersionName(context));
            paramBundle4Monitor.putString("OTSLanguageCode",monitorConfiguration.languageCode);
            return paramBundle4Monitor;
      }
      
      /**
       * Blocks with no time limit: after a 50 ms pause it polls isMonitorFinish every 20 ms; any
       * exception, including a null result failing the Boolean unboxing, ends the wait silently
       * and no teardown is done.
       */
      public void waitForMonitorEnd()
      {
            if(localClass!=null)
            {
                  Method isFinishMethod = null;
                  boolean isfinish = false;
                  try
                  {
                        Thread.sleep(50);
                        isFinishMethod = localClass.getMethod("isMonitorFinish");
                        isfinish = (Boolean)isFinishMethod.invoke(instance);
                        while(!isfinish)
                        {
                              Thread.sleep(20);
                              isfinish = (Boolean)isFinishMethod.invoke(instance);
                        }
                  }
                  catch(Exception e)
                  {
                        e.printStackTrace();
                  } 
            }
      }
      
      /**
       * Bounded wait that always calls clear4Monitor afterwards, whether or not the monitor
       * finished, unless an exception is thrown before that call.
       */
      public void waitForMonitorEnd(long wait_time)
      {
            if(localClass!=null)
            {
                  Method isFinishMethod = null;
                  boolean isfinish = false;
                  try
                  {
                        Thread.sleep(50);
                        isFinishMethod = localClass.getMethod("isMonitorFinish");
                        isfinish = (Boolean)isFinishMethod.invoke(instance);
                        long start_time = System.currentTimeMillis();
                        long end_time = System.currentTimeMillis();
                        
                        // The clock starts after the first check; with wait_time 5000, polling
                        // goes on while 5000 ms or less have passed, about 5020 ms at most plus
                        // call time, and a negative wait_time skips the loop entirely.
                        while(!isfinish && (end_time-start_time<=wait_time))
                        {
                              Thread.sleep(20);
                              isfinish = (Boolean)isFinishMethod.invoke(instance);
                              if(isfinish)
                              {
                                    break;
                              }
                              end_time = System.currentTimeMillis();
                        }
                        // 结束监控
                        this.clear4Monitor();
                  }
                  catch(Exception e)
                  {
                        e.printStackTrace();
                  } 
            }
      }
      
      /***
       * 开始监控
       */
      public void startMonitor()
      {
            // Recorded before the worker starts, so every KPI row carries the start of the
            // session.
            startTime = System.currentTimeMillis();
            if(isRecordToDB)monitorBehavior.recordBeginningAction(monitorTypeID);
            
            startMonitor_worker = new HandlerWorkingManager(new OnHandlerWorking()
            {

                  @Override
                  public Object handlerWorking(Object[] objs)
                  {
                        try
                        {
                              // getDeclaredMethod with setAccessible also reaches a non-public
                              // executemonitor, but only one declared directly on the loaded class
                              // and not an inherited one.
                              Method executeTest = localClass.getDeclaredMethod("executemonitor");
                              executeTest.setAccessible(true);
                              executeTest.invoke(instance);
                        }
                        catch (Exception e)
                        {
                              e.printStackTrace();
                        }
                        return true;
                  }
            });
            startMonitor_worker.work(-1, true,null);
            
            // The status poller starts right after the job is submitted, not after executemonitor
            // returns.
            checkMonitorStatus();
      }
      
      /***
       * 停止监控
       */
      public void stopMonitor()
      {
            try
            {
                  // Throws inside the try when loading failed, because localClass is still null.
                  Method stopExecute = localClass.getDeclaredMethod("stopMonitor");
                  stopExecute.setAccessible(true);
                  stopExecute.invoke(instance);
            }
            catch (Exception e)
            {
                  e.printStackTrace();
            }
      }
      
      /**
       * Also called by the timed waitForMonitorEnd; the workers are set to null after quitting, so
       * a repeat call skips them, and the DB ending record uses the current reportFilePath.
       */
      public void clear4Monitor()
      {
            try
            {
                  // getMethod finds only a public teardown4monitor, unlike the getDeclaredMethod
                  // lookups used for setup, execute and stop.
                  Method teardown = localClass.getMethod("teardown4monitor");
                  teardown.invoke(instance);
            }
            catch(Exception e)
            {
                  e.printStackTrace();
            }
            
            if(prepare4Monitor_worker != null)
            {
                  prepare4Monitor_worker.quite();
                  prepare4Monitor_worker = null;
            }
            if(startMonitor_worker != null)
            {
                  startMonitor_worker.quite();
                  startMonitor_worker = null;
            }
            
            if(isRecordToDB)monitorBehavior.recordEndingActionIntoDB(new String[]{monitorConfiguration.reportFilePath});
      }
      
      /***
       * 测试程序加载
       */
      private Object LoadAPK(Context context, String dexpath, String dexoutputpath)
      {
            // The system class loader is the parent, so class lookups from the APK delegate to it
            // first rather than to this app's own loader.
            ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();
            // Passing null as the library path gives the loaded classes no native library search
            // path.
            DexClassLoader loader = new DexClassLoader(dexpath, dexoutputpath, null, localClassLoader); 
            try
            {
                  localClass = loader.loadClass("com.evrerel.monitor.CasesMonitor");
                  Constructor<?> localConstructor = localClass.getConstructor();
                  instance = localConstructor.newInstance();
            }
            catch (Exception ex)
            {
                  ex.printStackTrace();
            }
            // Returns null if loading failed; prepare4Monitor ignores the return value and relies
            // on the fields instead.
            return instance;
      }
      
      /**
       * setup接口函数保存整个测试过程中要进行的初始化操作
       */
      private void setupForMonitor()
      {
            if(localClass!=null)
            {
                  try
                  {
                        // The loaded class must declare setup4monitor(Context, Bundle) itself for
                        // this lookup to succeed.
                        Method setupTest = localClass.getDeclaredMethod("setup4monitor",Context.class,Bundle.class);
                        setupTest.setAccessible(true);
                        // The Bundle is kept in paramBundle4Test.
                        paramBundle4Test = getSettings();
                        // The String returned by setup4monitor is not used afterwards.
                        String s = (String)setupTest.invoke(instance,context,paramBundle4Test);
                  }
                  catch (Exception e)
                  {
                        e.printStackTrace();
                  }
            }
      }
      
      @SuppressWarnings("unchecked")
      public void checkMonitorStatus()
      {
            if(localClass!=null)
            {
                  // A separate thread, so checkMonitorStatus returns at once to startMonitor.
                  Thread t = new Thread(new Runnable() 
                  {
                        @Override
                        public void run()
                        {
                              try
                              {
                                    boolean flag = false;
                                    Thread.sleep(1000);
                                    Method isFinishMethod = localClass.getMethod("isMonitorFinish");
                                    while(!flag)
                                    {
                                          // The finish flag is read before checkStatus, so one
                                          // last status pass still runs after the monitor reports
                                          // it has finished.
                                          flag =  (Boolean) isFinishMethod.invoke(instance);
                                          Method teardown = localClass.getMethod("checkStatus");
                                          List<String> strs = (List<String>)teardown.invoke(instance);
                                          // Status lines are read on every pass but stored only
                                          // when DB recording is on.
                                          if(strs!=null && isRecordToDB)
                                          {
                                                for(String s : strs)
                                                {
                                                      if(s.contains("$kpi"))
                                                      {
                                                            // The marker is escaped for the regex split and the
                                                            // text before the first "$kpi" is kept; for example
                                                            // "cpu=12$kpi" stores "cpu=12".
                                                            monitorBehavior.insertKpiToDB(s.split("\\$kpi", -1)[0],startTime);
                                                      }
                                                }
                                          }
                                          
                                          // Polls once a second, after an initial 1 s delay.
                                          Thread.sleep(1000);
                                    }
                              }
                              catch(Exception e)
                              {
                                    e.printStackTrace();
                              }
                        }
                  });
                  t.start();
            }
      }

}
