/*
 * Runnable that loads url straight into the activity's WebView when isJump is true and otherwise
 * hands url to fragmentCommun.turnToView; both values are fixed at construction.
 */
package com.chinamobile.ots.videotest;

import com.chinamobile.ots.videotest.util.OTSLog;

class VideoTestActivity$4
  implements Runnable
{
  final VideoTestActivity this$0;
  private final boolean isJump;
  private final String url;
  
  VideoTestActivity$4(VideoTestActivity activity, boolean isJump, String url)
  {
    this.this$0 = activity;
    this.isJump = isJump;
    this.url = url;
  }
  
  public void run()
  {
    OTSLog.i("123456", "VideoTestActivity.runTest.run");
    if (this.isJump)
    {
      this.this$0.video_webview.loadUrl(this.url);
      return;
    }
    this.this$0.fragmentCommun.turnToView(this.url);
  }
}
