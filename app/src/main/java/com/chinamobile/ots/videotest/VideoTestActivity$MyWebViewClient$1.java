/*
 * Handler owned by the WebView client that runs executeJavaScriptCode on the activity, through the
 * client's this$0, for every message whatever its code.
 */
package com.chinamobile.ots.videotest;

import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.videotest.util.OTSLog;

class VideoTestActivity$MyWebViewClient$1
  extends Handler
{
  final VideoTestActivity$MyWebViewClient this$1;
  
  VideoTestActivity$MyWebViewClient$1(VideoTestActivity$MyWebViewClient client)
  {
    this.this$1 = client;
  }
  
  public void handleMessage(Message message)
  {
    OTSLog.i("123456", "VideoTestActivity.MyWebViewClient.checkVideoHandler.handleMessage");
    this.this$1.this$0.executeJavaScriptCode();
  }
}
