package com.chinamobile.ots.videotest;

import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;

/**
 * @name IWebViewFragmentCommunication webview函数与fragment交互函数	
 *
 */

public interface IWebViewFragmentCommunication {
	
	
	/**
	 * Callbacks the web view code uses to reach its hosting fragment.
	 */
	int getCurrentTestType();
   /**
    * @return the url
    */
  String getUrl();

  /**
   * Checks whether a url loaded in the browser should be played automatically.
   * @param url url to check 
   */
  public  int  getAutoPlayFlag(String url);
  
  /**
   * Checks whether the url is a video request.
   * @param url url to check
   */
  public  boolean  isVideoRequestURL(String url);
  
  /**
   * call back to fragment to display the video buffer info
   * @param videoBufferInfo
   */
  void setVideoBufferInfo(String videoBufferInfo);
  
  /**
   * Checks the video url
   * @param url url to check
   */
  String checkVideoUrl(String url);
  
  /**
   * finishes the test container
   * @param okay is a result for testing , 
   * @param failInfo failure details
   */
  void finishContainer(boolean okay, String ... failInfo);
  
  void turnToVideo(String url, boolean toBack);
  
  void turnToView(String url);
  
  /**
   * refresh the video speed
   * @param vs
   */
  void setVideoSpeed(String vs);
  
  void setLoadInfo(String loadInfo);
  
  void setLoadTitle(String loadTitle);
  
  void setLoadInfoVisibility(int visibility);
  
  void setVideoTimeInfo(String loadTime);
  
  void setVideoTextVisibility(int visibility);
  
  void setGoButton(boolean goAble);
  
  void setWebviewProgress(int progress);
  
  /**
   * Each call adds one entry; this contract has no way to remove entries.
   */
  void addToResultList(String result); 
  
  /**
   * Detail entries are kept apart from the result list.
   */
  void addToDetailList(String detailInfo);
  
  /**
   * Exposes the monitor library's helper to web view code.
   */
  UtilInterfaceMethod getUtilInterface();

}
