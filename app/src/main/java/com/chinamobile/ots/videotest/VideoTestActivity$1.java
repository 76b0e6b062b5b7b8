/*
 * Dispatches messages posted to the activity's handler onto activity methods on the handler's
 * thread, so worker threads and timers can trigger UI work by message code alone. Codes 1004 and
 * 1005 carry the outcome of the remote address request; both dismiss the dialog first, and 1005
 * also logs success and passes the bundle's "result" string onward.
 */
package com.chinamobile.ots.videotest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.videotest.util.OTSLog;
import com.chinamobile.ots.videotest.util.TimesUtil;

class VideoTestActivity$1 extends Handler
{
  final VideoTestActivity this$0;
  
  VideoTestActivity$1(VideoTestActivity activity)
  {
    this.this$0 = activity;
  }
  
  public void handleMessage(Message message)
  {
    OTSLog.i("123456", "VideoTestActivity.mHandler.handleMessage.msg.what = " + message.what);
    switch (message.what)
    {
    case 1000: 
      this.this$0.MsgVideoPlaying();
      break;
    case 1001: 
      this.this$0.MsgVideoBuffering();
      break;
    case 1002: 
      this.this$0.stopTask();
      break;
    case 1003: 
      // Code 1003 stops playback only once the play-end flag is set; otherwise it is ignored.
      if (this.this$0.isPlayEnd) {
        this.this$0.stopPlay();
      }
      break;
    case 1004: 
      this.this$0.dialog.cancel();
      this.this$0.remotRequestFailed();
      break;
    case 1005: 
      this.this$0.dialog.cancel();
      // The bundle is filled by the request runnable; a 1005 message without a "result" key would
      // pass null to remoteRequestSuccess.
      Bundle data = message.getData();
      VideoTestActivity.realStatusList.add(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("service_request_is_successful"));
      this.this$0.fragmentCommun.addToDetailList(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("service_request_is_successful"));
      this.this$0.remoteRequestSuccess(data.getString("result"));
      break;
    case 1007: 
      this.this$0.MsgVideoTimeout();
      break;
    case 2000: 
      this.this$0.SetText();
      break;
    default: 
      break;
    }
  }
}
