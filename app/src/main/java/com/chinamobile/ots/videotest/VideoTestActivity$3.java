/*
 * Back-key listener for the video WebView that stops playback or the whole test depending on
 * forward history and play state, then clears the WebView if isBack is set.
 */
package com.chinamobile.ots.videotest;

import android.view.KeyEvent;
import android.view.View;

class VideoTestActivity$3
  implements View.OnKeyListener
{
  final VideoTestActivity this$0;
  
  VideoTestActivity$3(VideoTestActivity activity)
  {
    this.this$0 = activity;
  }
  
  public boolean onKey(View view, int keyCode, KeyEvent event)
  {
    // keyCode 4 is the back key
    if ((keyCode == 4) && (this.this$0.video_webview != null))
    {
      // With forward history, an unfinished video is stopped and the view steps forward while a
      // finished one ends the task; without it, the task ends only if isFirstFrame is false.
      if (this.this$0.video_webview.canGoForward())
      {
        if (!this.this$0.isPlayEnd)
        {
          this.this$0.stopPlay();
          this.this$0.video_webview.goForward();
        }
        else
        {
          this.this$0.stopTask();
        }
      }
      else if (!this.this$0.isFirstFrame)
      {
        this.this$0.stopTask();
      }
      if (this.this$0.isBack)
      {
        this.this$0.video_webview.stopLoading();
        this.this$0.clearWebView();
        this.this$0.isBack = false;
      }
    }
    // Returning false leaves the key unconsumed, so default back handling still runs.
    return false;
  }
}
