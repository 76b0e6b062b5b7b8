/*
 * Waits, checking once a second, until VideoTestSettings.testTime seconds have passed since
 * startPlayTime, then posts code 1002 so the handler calls stopTask. With testTime 30, the loop
 * exits on the first check at least 30000 ms after play began.
 */
package com.chinamobile.ots.videotest;

import com.chinamobile.ots.videotest.data.VideoTestSettings;
import com.chinamobile.ots.videotest.util.OTSLog;

class VideoTestActivity$MyTestTimeThread
  extends Thread
{
  final VideoTestActivity this$0;
  
  VideoTestActivity$MyTestTimeThread(VideoTestActivity activity)
  {
    this.this$0 = activity;
  }
  
  public void run()
  {
    super.run();
    OTSLog.i("123456", "VideoTestActivity.MyTestTimeThread.run");
    while (System.currentTimeMillis() - this.this$0.startPlayTime < VideoTestSettings.testTime * 1000)
    {
      try
      {
        sleep(1000L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    this.this$0.mHandler.sendEmptyMessage(1002);
  }
}
