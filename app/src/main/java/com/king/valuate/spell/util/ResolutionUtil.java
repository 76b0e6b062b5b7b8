/*
 * Derives WebView and layout sizes from the screen's DisplayMetrics, which are read once in the
 * constructor, against a 720x1280 design page. getInitialScale fits that page into the screen area
 * below the status bar.
 */
package com.king.valuate.spell.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * 分辨率工具类
 */
public class ResolutionUtil {
		private final int webWidth=720;//web页面设定的宽度
		private final int webHeight=1280;//web页面设定的高度
		private Activity context;
		private DisplayMetrics dm;
		private float widthInches;

	public ResolutionUtil(Activity context) {
		this.context=context;
		dm=new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Physical width in inches; for example, 1080 px at 480 dpi gives 2.25.
		widthInches = dm.widthPixels/(float)dm.densityDpi;
	}
	
	public DisplayMetrics getDm() {
		return dm;
	}

	
	/**
	 * 计算,显示图片的列数
	 * @return
	 */
	public int numEachRow(){
		//至少显示3列
		int numEachRow = (int)(widthInches/1.2f);
		// One column per 1.2 inches, with a minimum of 3: 2.25 / 1.2 = 1.875 truncates to 1, which
		// is raised to 3.
		if(numEachRow<3){
			numEachRow = 3;
		}
		return numEachRow;
	}

	/**
	 * 根据分辨率设计字体大小
	 * @param textSize
	 * @return
	 */
	public float getTextSize(float textSize){
		// Scales textSize by the screen width in dp: 1080 px at 480 dpi is 360 dp, so a textSize
		// of 0.05 gives 18.
		return textSize*dm.widthPixels * (160f/dm.densityDpi);
	}
	
	/**
	 * 根据分辨率设计字体px
	 * @param textSize
	 * @return
	 */
	public float getTextSizePx(float textSize){
		return textSize*dm.widthPixels ;
	}
	
	public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimen; the result stays 0 if it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
        	result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
	
	public int getInitialScale(){
		
		float widthScale = dm.widthPixels/(float)webWidth;
		float heightScale = (dm.heightPixels-getStatusBarHeight())/(float)webHeight;
		
		Log.e("dm.widthPixels", ""+dm.widthPixels);
		Log.e("dm.heightPixels", ""+dm.heightPixels);
		Log.e("getStatusBarHeight()", ""+getStatusBarHeight());
		
		Log.e("widthScale", ""+widthScale);
		Log.e("heightScale", ""+heightScale);
		// 取宽高缩放比中较小的一个, 换算为百分比
		float scale = 100f * ((widthScale<heightScale)? widthScale:heightScale);
		return (int) scale;
	}
	
	
	
	
}
