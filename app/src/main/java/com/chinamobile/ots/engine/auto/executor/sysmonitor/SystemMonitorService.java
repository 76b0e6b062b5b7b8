/*
 * Android Service that runs one system-monitoring session per start command. onStartCommand fills
 * a SystemMonitorConf from SystemMonitorExternalSettings, names a CSV report under external
 * storage and hands both to a SystemMonitorExecutor while the service runs in the foreground.
 * onDestroy stops that executor thread and uploads the report file. Both callbacks share
 * monitorConfiguration and monitorExecuteObject, so onDestroy relies on onStartCommand having run
 * first.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.util.OTSSystemNotificationUtil;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemMonitorService extends Service
{
      private  SystemMonitorExecutor monitorExecuteObject;
      private SystemMonitorConf monitorConfiguration;
      
      @Override
      public IBinder onBind(Intent intent)
      {
            return null;
      }
      
      /**
       * Builds a JSON array by hand from monitor_parkage; two items give
       * [{"monitorConsumeName":"A","monitorConsumePackageName":"p.a"},{...}], and an empty list
       * gives "[]".
       */
      private String getJsonParam()
      {

            StringBuilder jsonstr = new StringBuilder();
            try
            {
                  jsonstr.append('[');
                  for(SystemMonitorItem v:SystemMonitorExternalSettings.monitor_parkage)
                  {
                        jsonstr.append('{');
                        jsonstr.append("\"monitorConsumeName\":\"").append(v.getMonitorConsumeName()).append("\",");
                        jsonstr.append("\"monitorConsumePackageName\":\"").append(v.getMonitorConsumePackageName()).append("\"");
                        jsonstr.append("},");
                  }
                  // 去掉最后一项后面的逗号
                  if (jsonstr.charAt(jsonstr.length() - 1) == ',')
                  {
                        jsonstr.deleteCharAt(jsonstr.length() - 1);
                  }
                  jsonstr.append(']');
            }
            catch (Exception e){}
            return  jsonstr.toString();
      }
      
      @SuppressLint("NewApi")
      @Override
      public void onCreate()
      {
            super.onCreate();
      }
      
      @Override
      public boolean onUnbind(Intent intent)
      {
            return super.onUnbind(intent);
      }

      @Override
      public int onStartCommand(Intent intent, int flags, int startId)
      {
            //开启一个前台服务，配合onDestroy中的stopForeground(true)使用
            startForeground(R.string.service_started, OTSSystemNotificationUtil.getInstance().getNotification());
            // 获得监控项配置参数
            monitorConfiguration = new SystemMonitorConf();
            // jsonParam is filled only when per-item consumption monitoring is on.
            if (SystemMonitorExternalSettings.isitemconsum)
            {
                  monitorConfiguration.jsonParam = getJsonParam();
            }
            
            // The file name ends with the current time from DateFormater.format4 followed by
            // ".monitor.csv".
            String monitorReportName = "00000000_04001.000_00000000-" + DateFormater.format4(System.currentTimeMillis()) + ".monitor.csv";
            monitorConfiguration.reportFilePath = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_REPORT + File.separator + monitorReportName;			// 监控项结果文件路径
            monitorConfiguration.recordInterval = SystemMonitorExternalSettings.monitor_interval;
                  monitorConfiguration.isconsum = SystemMonitorExternalSettings.isconsum;
                  monitorConfiguration.isdischarge = SystemMonitorExternalSettings.isdischarge;
                  monitorConfiguration.isitemconsum = SystemMonitorExternalSettings.isitemconsum;
                  monitorConfiguration.isvillage = SystemMonitorExternalSettings.isvillage;
            
            //开启监控线程
            monitorExecuteObject = new SystemMonitorExecutor(getApplicationContext(), monitorConfiguration);
            monitorExecuteObject.startMonitorThread();
            
            // START_NOT_STICKY: if the system kills the process, the service is not recreated
            // until another start command arrives.
            return super.START_NOT_STICKY;
      }
      
      @Override
      public void onDestroy()
      {
            super.onDestroy();
            //结束前台服务
            stopForeground(true);
            // Stops the monitor before its report is uploaded.
            monitorExecuteObject.stopMonitorThread();
            String monitor_report_upload_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
            boolean isUploadReportAuto = true;
            boolean isUploadAnyNW = true;
            // Both flags are fixed to true, so the report is always uploaded.
            if(isUploadReportAuto)
            {
                  List<String> reportPaths = new ArrayList<String>();
                  // Only the report from the latest start command is uploaded, taken from
                  // monitorConfiguration.
                  reportPaths.add(monitorConfiguration.reportFilePath);
                  UploadReportManager.getInstance().uploadResult(this.getPackageName(), "manualtask", 
                              reportPaths, monitor_report_upload_path, true, isUploadAnyNW, false);
            }
      }
}
