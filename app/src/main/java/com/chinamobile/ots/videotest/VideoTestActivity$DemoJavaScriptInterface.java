/*
 * Turns video events (play, pause, timeupdate, ended) into state changes on the activity: flag
 * updates, status broadcasts, and starting or finishing the measurement. The flags work as a
 * shared state machine: play with isFirstFrame set starts a session, pause and play toggle
 * isPause, ended sets isFirstFrame again so the next play starts afresh, and timeupdate raises a
 * counter that the timer task samples.
 */
package com.chinamobile.ots.videotest;

import android.webkit.WebView;

import com.chinamobile.ots.videotest.util.OTSLog;

final class VideoTestActivity$DemoJavaScriptInterface
{
  final VideoTestActivity this$0;
  private WebView mWebview;
  
  VideoTestActivity$DemoJavaScriptInterface(VideoTestActivity activity, WebView webView)
  {
    this.this$0 = activity;
    OTSLog.i("123456", "VideoTestActivity.DemoJavaScriptInterface.DemoJavaScriptInterface");
    this.mWebview = webView;
  }
  
  public void ended()
  {
    OTSLog.i("123456", "VideoTestActivity.DemoJavaScriptInterface.ended");
    this.this$0.doPlaying = false;
    // isFirstFrame goes back to true so that a later play call is handled as the start of a new
    // session.
    this.this$0.isPlayEnd = true;
    this.this$0.isFirstFrame = true;
    // Playback is stopped before the report is generated and before the container is finished with
    // the report paths.
    this.this$0.stopPlay();
    this.this$0.playEndAndGenerateReport();
    this.this$0.video_state = OTS_VideoTestDoor.languageManager.getString("end_of_the_video_test");
    this.this$0.sendBroacast("com.evrerel.broadcast.playstatus", "status", OTS_VideoTestDoor.languageManager.getString("video_playback_complete") + "........");
    this.this$0.isFinish = true;
    this.this$0.fragmentCommun.finishContainer(true, this.this$0.abstractPath, this.this$0.detailPath);
  }
  
  public void pause()
  {
    OTSLog.i("123456", "VideoTestActivity.DemoJavaScriptInterface.pause");
    // A pause after the end is ignored so the end status is not overwritten.
    if (!this.this$0.isPlayEnd)
    {
      this.this$0.video_state = OTS_VideoTestDoor.languageManager.getString("in_the_video_to_suspend");
      this.this$0.sendBroacast("com.evrerel.broadcast.playstatus", "status", OTS_VideoTestDoor.languageManager.getString("in_the_video_to_suspend") + "........");
      this.this$0.isPause = true;
    }
  }
  
  public void play()
  {
    OTSLog.i("123456", "VideoTestActivity.DemoJavaScriptInterface.play");
    this.this$0.doPlaying = true;
    this.this$0.playCount++;
    // First play of a session: clears firstFrameTime, records startPlayTime and clears the end,
    // buffer and exit flags so the timer task resumes sampling.
    if (this.this$0.isFirstFrame)
    {
      this.this$0.firstFrameTime = 0L;
      this.this$0.isControlFirstFrame = true;
      this.this$0.mHandler.sendEmptyMessage(1006);
      this.this$0.startPlayTime = System.currentTimeMillis();
      this.this$0.isPlayEnd = false;
      this.this$0.isBuffer = false;
      this.this$0.isFirstFrame = false;
      this.this$0.isThreadExit = false;
      // isControlTimer lets the worker, test and log threads start only once; it is cleared here
      // and never set in this class.
      if (this.this$0.isControlTimer)
      {
        this.this$0.startTime = System.currentTimeMillis();
        this.this$0.workThread();
        this.this$0.testThread();
        this.this$0.StartLogThread();
        this.this$0.isControlTimer = false;
      }
      this.this$0.video_state = OTS_VideoTestDoor.languageManager.getString("start_play_video");
      this.this$0.sendBroacast("com.evrerel.broadcast.playstatus", "status", OTS_VideoTestDoor.languageManager.getString("start_play_video") + ".......");
    }
    // A resume after a pause only broadcasts the status change and clears isPause.
    if ((!this.this$0.isPlayEnd) && (this.this$0.isPause))
    {
      this.this$0.video_state = OTS_VideoTestDoor.languageManager.getString("in_the_video_playback");
      this.this$0.sendBroacast("com.evrerel.broadcast.playstatus", "status", OTS_VideoTestDoor.languageManager.getString("in_the_video_playback") + ".......");
      this.this$0.isPause = false;
    }
  }
  
  /**
   * Each call raises currentCount by one and sets isDirty; the timer task compares successive
   * counts to tell playing from buffering.
   */
  public synchronized void timeupdate()
  {
    OTSLog.i("123456", "VideoTestActivity.DemoJavaScriptInterface.timeupdate");
    this.this$0.currentCount = this.this$0.currentCount + 1;
    this.this$0.isDirty = true;
  }
}
