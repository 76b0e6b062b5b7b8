/*
 * Builds JSON status messages and posts them to the remote task-state endpoint. Each message
 * combines device identity (model, manufacturer, IMEI, MAC, and an MD5 of model plus IMEI used as
 * the auth key) with a task status log. sendExecuteStatus posts one message. startReportStatusTask
 * starts an ExecuteStatusTask thread that reposts a fixed string every interval ms until
 * stopReportStatusTask raises its stop flag. Every post runs on its own new Timer thread, so
 * callers never wait on the network.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Build;

import com.chinamobile.ots.engine.auto.remotetask.DeviceInfo;
import com.chinamobile.ots.engine.auto.remotetask.DeviceStatusLog;
import com.chinamobile.ots.engine.auto.remotetask.DeviceUtils;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.MD5Builder;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TaskStatusRepoter
{
    // task状态报告线程
    private ExecuteStatusTask statusTask = null;
    private WeakReference<Context>    context;

    public TaskStatusRepoter(Context context)
    {
        this.context = new WeakReference<Context>(context);
    }

    /**
     * Builds the message with getStatusString and hands it to a one-shot background post; the
     * method returns before the request completes.
     */
    public void sendExecuteStatus(String taskName, String executeId, String testState,
            String taskID, String caseID)
    {
        String report_status = getStatusString(taskName, executeId, testState, taskID, caseID);
        reportDeviceStatusInPlan(report_status);
    }

    /**
     * Maps taskName to testInfo and executeId to testType in the status log. The result is a JSON
     * string that can be posted once or reused by the heartbeat thread.
     */
    public String getStatusString(String taskName, String executeId, String testState,
            String taskID, String caseID)
    {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setMfr(Build.MANUFACTURER);
        deviceInfo.setImei(DeviceInfoUtil.getIMEI(context.get()));
        deviceInfo.setMac(DeviceInfoUtil.getMacAddress(context.get()));
        // If MD5 is unavailable, the auth key is left unset and the rest of the message is still
        // built.
        try
        {
            deviceInfo.setAuthKey(MD5Builder.getMD5(Build.MODEL
                    + DeviceInfoUtil.getIMEI(context.get())));
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        DeviceStatusLog deviceStatusLog = new DeviceStatusLog();
        deviceStatusLog.setTestInfo(taskName);
        deviceStatusLog.setTestType(executeId);
        deviceStatusLog.setTestState(testState);
        deviceStatusLog.setTaskID(taskID);
        deviceStatusLog.setCaseID(caseID);
        return DeviceUtils.convertDeviceBeanToJson(deviceInfo, deviceStatusLog);
    }

    /**
     * Only one heartbeat thread is tracked at a time, so call stopReportStatusTask before starting
     * another; otherwise the earlier thread loses its only reference and keeps posting.
     */
    public void startReportStatusTask(String status, int interval)
    {
        statusTask = new ExecuteStatusTask();
        statusTask.setExecuteStatus(status);
        statusTask.setInterval(interval);
        statusTask.start();

    }

    /**
     * This needs a preceding startReportStatusTask, because it dereferences statusTask. The thread
     * stops only after its current sleep, which can take up to one interval.
     */
    public void stopReportStatusTask()
    {
        statusTask.setStop(true);
        statusTask = null;
    }

    public class ExecuteStatusTask extends Thread
    {
        private String  executeStatus = "";
        /**
         * The default is 5000 ms, used when setInterval is not called.
         */
        private int     interval      = 5 * 1000;
        private boolean stop          = false;

        public String getExecuteStatus()
        {
            return executeStatus;
        }

        public void setExecuteStatus(String executeStatus)
        {
            this.executeStatus = executeStatus;
        }

        public int getInterval()
        {
            return interval;
        }

        public void setInterval(int interval)
        {
            this.interval = interval;
        }

        public boolean isStop()
        {
            return stop;
        }

        public void setStop(boolean stop)
        {
            this.stop = stop;
        }

        @Override
        public void run()
        {
            // The thread posts right away and then sleeps, so the first heartbeat goes out as soon
            // as the thread starts.
            while (!stop)
            {
                reportDeviceStatusInPlan(executeStatus);
                try
                {
                    // An interrupted sleep is only logged, and the loop goes on; only the stop
                    // flag ends the thread.
                    Thread.sleep(interval);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 同步信息给主控端
     * 
     * @param deviceStatus
     */
    private void reportDeviceStatusInPlan(final String deviceStatus)
    {
        // A new Timer is created for each message. The task is scheduled with zero delay, so it
        // runs at once on that timer's thread.
        Timer reportDeviceStatusTimer = new Timer();
        TimerTask reportDeviceStatusTask = new TimerTask()
        {
            @Override
            public void run()
            {
                DefaultHttpClient httpclient = null;
                String url = SagaUrl.REMOTE_TASK_STATE_UPLOAD;
                try
                {
                    HttpParams httpParams = new BasicHttpParams();
                    // Connect and socket timeouts of 5000 ms each limit how long a single post can
                    // hang.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                    HttpConnectionParams.setSoTimeout(httpParams, 5000);
                    httpclient = new DefaultHttpClient(httpParams);
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new StringEntity(deviceStatus, "UTF-8"));
                    HttpResponse httpResp = httpclient.execute(httpPost);
                    // The response code is read but not used; no result reaches the caller, and
                    // exceptions are only printed.
                    httpResp.getStatusLine().getStatusCode();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        };
        reportDeviceStatusTimer.schedule(reportDeviceStatusTask, 0);
    }

}
