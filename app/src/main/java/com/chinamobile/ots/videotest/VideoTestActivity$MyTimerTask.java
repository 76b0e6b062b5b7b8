/*
 * Timer task that classifies playback as buffering or playing by sampling the activity's
 * currentCount, and does nothing while isThreadExit or isPause is set.
 */
package com.chinamobile.ots.videotest;

import com.chinamobile.ots.videotest.util.OTSLog;

import java.util.TimerTask;

class VideoTestActivity$MyTimerTask
  extends TimerTask
{
  final VideoTestActivity this$0;
  
  VideoTestActivity$MyTimerTask(VideoTestActivity activity)
  {
    this.this$0 = activity;
  }
  
  public void run()
  {
    OTSLog.i("123456", "VideoTestActivity.MyTimerTask.run");
    if ((!this.this$0.isThreadExit) && (!this.this$0.isPause))
    {
      // The stack holds at most one value: one run pushes a sample and the next pops and compares
      // it without pushing, so runs alternate. For example, a stored 5 followed by 5 means
      // buffering, and followed by 8 with isDirty set means playing.
      if (this.this$0.stack.isEmpty())
      {
        this.this$0.stack.push(this.this$0.currentCount);
      }
      else
      {
        // An unchanged time-update counter since the last sample means the video is buffering
        int lastCount = this.this$0.stack.pop();
        if (this.this$0.currentCount == lastCount) {
          this.this$0.videoBuffering();
        } else if ((this.this$0.isDirty) && (this.this$0.currentCount > lastCount)) {
          this.this$0.videoPlaying();
        }
        this.this$0.isDirty = false;
      }
    }
  }
}
