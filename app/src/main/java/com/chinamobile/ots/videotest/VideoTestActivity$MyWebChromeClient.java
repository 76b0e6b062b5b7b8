/*
 * WebView chrome client that feeds load progress and titles to fragmentCommun, drives the progress
 * bar, and runs executeJavaScriptCode when the WebView asks for a default video poster while
 * isControlJs is set. When progress reaches 100 in test type 1, it records one load measurement,
 * the time since loadStartTime and the bytes since startBytes, then finishes the container.
 * alreadyDo makes this happen only once.
 */
package com.chinamobile.ots.videotest;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.chinamobile.ots.videotest.util.OTSLog;

class VideoTestActivity$MyWebChromeClient
  extends WebChromeClient
{
  final VideoTestActivity this$0;
  
  VideoTestActivity$MyWebChromeClient(VideoTestActivity activity)
  {
    this.this$0 = activity;
  }
  
  public Bitmap getDefaultVideoPoster()
  {
    OTSLog.i("123456", "VideoTestActivity.MyWebChromeClient.getDefaultVideoPoster isControlJs = " + this.this$0.isControlJs);
    // The poster request serves as the hook for injecting the page script; the default poster is
    // still returned.
    if (this.this$0.isControlJs) {
      this.this$0.executeJavaScriptCode();
    }
    return super.getDefaultVideoPoster();
  }
  
  public void onHideCustomView()
  {
    super.onHideCustomView();
  }
  
  public boolean onJsAlert(WebView view, String url, String message, JsResult result)
  {
    OTSLog.i("123456", "VideoTestActivity.MyWebChromeClient.onJsAlert");
    result.confirm();
    return super.onJsAlert(view, url, message, result);
  }
  
  public void onProgressChanged(WebView view, int progress)
  {
    super.onProgressChanged(view, progress);
    OTSLog.i("123456", "VideoTestActivity.MyWebChromeClient.onProgressChanged");
    if (progress == 0) {
      // 0 is View.VISIBLE, so the bar is shown again whenever a new load starts at zero.
      this.this$0.pb.setVisibility(0);
    }
    this.this$0.pb.setProgress(progress);
    this.this$0.pb.postInvalidate();
    this.this$0.fragmentCommun.setWebviewProgress(progress);
    if ((progress == 100) && (this.this$0.fragmentCommun.getCurrentTestType() == 1) && (!this.this$0.alreadyDo))
    {
      long now = System.currentTimeMillis();
      // For example, loadStartTime 1000 and now 3500 give signalPrecentDuring 2500 ms.
      this.this$0.signalPrecentDuring = (now - this.this$0.loadStartTime);
      this.this$0.precentSingleTestBytes = (this.this$0.getTotalBytes() - this.this$0.startBytes);
      // A zero or negative byte difference is stored as 0.
      if (this.this$0.precentSingleTestBytes <= 0.0D) {
        this.this$0.precentSingleTestBytes = 0.0D;
      }
      // alreadyDo is set before finishing, so later 100 percent callbacks skip the measurement;
      // nothing in this class resets it.
      this.this$0.alreadyDo = true;
      this.this$0.fragmentCommun.finishContainer(true);
    }
  }
  
  public void onReceivedTitle(WebView view, String title)
  {
    super.onReceivedTitle(view, title);
    OTSLog.i("123456", "VideoTestActivity.MyWebChromeClient.onReceivedTitle");
    this.this$0.fragmentCommun.setLoadTitle(OTS_VideoTestDoor.languageManager.getString("netTitle") + title);
  }
  
  public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
  {
    super.onShowCustomView(view, callback);
  }
}
