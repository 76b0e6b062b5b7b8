/*
 * Polls the activity's isrefresh flag, posting code 2000 every 500 ms so the handler runs SetText,
 * then posts one last 2000 after the flag clears so the final state is shown. An interrupt is only
 * printed and polling continues.
 */
package com.chinamobile.ots.videotest;

import android.os.Message;

import com.chinamobile.ots.videotest.util.OTSLog;

class VideoTestActivity$5
  implements Runnable
{
  final VideoTestActivity this$0;
  
  VideoTestActivity$5(VideoTestActivity activity)
  {
    this.this$0 = activity;
  }
  
  private void sendSms()
  {
    OTSLog.i("123456", "VideoTestActivity.onResume.sendSms");
    Message message = new Message();
    message.what = 2000;
    this.this$0.mHandler.sendMessage(message);
  }
  
  public void run()
  {
    OTSLog.i("123456", "VideoTestActivity.onResume.run");
    while (this.this$0.isrefresh)
    {
      sendSms();
      try
      {
        Thread.sleep(500L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    sendSms();
  }
}
