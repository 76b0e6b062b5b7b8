package com.chinamobile.ots.videotest;

import com.chinamobile.ots.videotest.util.OTSLog;
import com.chinamobile.ots.videotest.util.TimesUtil;

import java.util.TimerTask;

class VideoTestActivity$MyLogTask
  extends TimerTask
{
  final VideoTestActivity this$0;
  
  VideoTestActivity$MyLogTask(VideoTestActivity activity)
  {
    this.this$0 = activity;
  }
  
  /**
   * Adds at most one status line per run to both realStatusList and the fragment's detail list.
   */
  public void run()
  {
    OTSLog.i("123456", "VideoTestActivity.MyLogTask.run");
    // A buffering line needs both isBuffer and start_buffere.
    if ((this.this$0.isBuffer) && (this.this$0.start_buffere))
    {
      VideoTestActivity.realStatusList.add(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("in_the_video_buffer") + "......." + this.this$0.getMessageEnd());
      this.this$0.fragmentCommun.addToDetailList(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("in_the_video_buffer") + "......." + this.this$0.getMessageEnd());
    }
    OTSLog.d(VideoTestActivity.TAG, "the is Buffer:" + this.this$0.isBuffer);
    // A playback line needs the video not ended, not paused, and neither buffer flag set. Any
    // other state adds nothing.
    if ((!this.this$0.isPlayEnd) && (!this.this$0.isPause) && (!this.this$0.isBuffer) && (!this.this$0.start_buffere))
    {
      VideoTestActivity.realStatusList.add(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("in_the_video_playback") + "......." + this.this$0.getMessageEnd());
      this.this$0.fragmentCommun.addToDetailList(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("in_the_video_playback") + "......." + this.this$0.getMessageEnd());
    }
  }
}
