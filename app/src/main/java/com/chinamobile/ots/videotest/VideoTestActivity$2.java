/*
 * Fetches the video play address with a GET on the activity's requestUrl and reports the outcome
 * to the activity's handler as a message. The response body is turned into text by
 * inputStream2String and travels in a Bundle under "result". A null result, from a non-200 reply
 * or any caught exception, is sent as code 1004, while a body is sent as code 1005, which the
 * handler passes to remoteRequestSuccess.
 */
package com.chinamobile.ots.videotest;

import android.os.Bundle;
import android.os.Message;

import com.chinamobile.ots.videotest.util.OTSLog;
import com.chinamobile.ots.videotest.util.TimesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

class VideoTestActivity$2
  implements Runnable
{
  final VideoTestActivity this$0;
  
  VideoTestActivity$2(VideoTestActivity activity)
  {
    this.this$0 = activity;
  }
  
  public void run()
  {
    OTSLog.i("123456", "VideoTestActivity.myRunnable.run");
    InputStream stream = null;
    String result = null;
    try
    {
      VideoTestActivity.realStatusList.add(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("started_to_ask_for_video_broadcast_address"));
      this.this$0.fragmentCommun.addToDetailList(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("started_to_ask_for_video_broadcast_address"));
      HttpURLConnection connection = (HttpURLConnection)new URL(this.this$0.requestUrl).openConnection();
      connection.setRequestMethod("GET");
      // Only the connect phase is bounded at 5000 ms; no read timeout is set.
      connection.setConnectTimeout(5000);
      connection.connect();
      // Returning here still runs the finally block, so a non-200 status reaches the handler as a
      // 1004 failure with result still null.
      if (connection.getResponseCode() != 200)
      {
        return;
      }
      stream = connection.getInputStream();
      result = this.this$0.inputStream2String(stream);
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
    catch (ProtocolException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Always report the outcome to the handler and release the stream
      Message message = new Message();
      OTSLog.d(VideoTestActivity.TAG, "远程服务端的result:" + result);
      // On failure the KPI string is added to the shared status list before the failure message is
      // sent.
      if (result == null) {
        VideoTestActivity.realStatusList.add(this.this$0.getKpiString());
      }
      if (result == null)
      {
        message.what = 1004;
        this.this$0.mHandler.sendMessage(message);
      }
      else
      {
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        message.setData(bundle);
        message.what = 1005;
        this.this$0.mHandler.sendMessage(message);
      }
      // The stream is closed only after the message is sent, and a failure to close is just
      // printed.
      if (stream != null) {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
