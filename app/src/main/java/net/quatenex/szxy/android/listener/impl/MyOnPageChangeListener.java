/*
 * Slides a cursor image under a three-page ViewPager to the selected page. Each selection builds a
 * horizontal TranslateAnimation from the cursor's position at the previous page to the new one,
 * then plays it. currIndex is the only state kept between calls, and setCurrIndex changes where
 * the next slide starts.
 */
package net.quatenex.szxy.android.listener.impl;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private int offset;//动 画图片偏移量
	private int currIndex;//当前页卡编号
	private int bmpW;//横 线图片宽度
	private int one,two;
	private ImageView cursor;
	
	public MyOnPageChangeListener(int offset, int currIndex, int bmpW,
			ImageView cursor) {
		super();
		this.offset = offset;
		this.currIndex = currIndex;
		this.bmpW = bmpW;
		this.cursor = cursor;
	}

	@Override
	public void onPageSelected(int i){
		// One page step is the image width plus padding on both sides; with offset 20 and bmpW
		// 100, one is 140 and two is 280.
		one = offset * 2 + bmpW;//页卡1 -> 页卡2 偏移量
		two = one * 2;//页卡1 -> 页卡3 偏移量
        Animation animation = null;
		switch (i) {
		case 0://卡头
			if (currIndex == 1) {
                animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}
			break;
		case 1://中间
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			}
			break;
		}
		
		// This is updated before the animation plays, so the next selection slides from this page.
		currIndex = i;
		// Fill-after keeps the cursor at its end position once the 300 ms slide finishes.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}
	
	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}
	
	public int getCurrIndex() {
		return currIndex;
	}

	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;
	}
}
