/*
 * Shows either a frame-by-frame loading animation or a hint text, using the image view and the
 * text view of the inflated view_feed_loading layout. showLoading plays the image's
 * AnimationDrawable background once through and schedules a HideRunnable for the total frame
 * duration plus 100 ms. setStaticBackground and setMessageText show fixed content instead.
 * frameAnimation holds the animation that stopAnimation stops, and cancelPendingHide stops it and
 * removes the scheduled hide.
 */
package com.obbelix.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbelix.sdk.R;

@SuppressLint("NewApi")
public class FeedLoadingView extends FrameLayout {

	AnimationDrawable frameAnimation;

	public FeedLoadingView(Context context) {
		super(context);
		init(context, null);
	}

	public FeedLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FeedLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		
		// -1 means no background attribute, so the layout's own background is kept.
		int background = -1;
		if (null != attrs) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.FeedLoadingView);
			background =  a.getResourceId(
					R.styleable.FeedLoadingView_feedLoadBackground, -1);
			a.recycle();
		}
		LayoutInflater.from(context)
				.inflate(R.layout.view_feed_loading, this);
		if(background != -1){
			// Decoding a large resource can throw OutOfMemoryError. It is caught, like any other
			// exception, and the current background stays.
			try{
			findViewById(R.id.feed_loading_img).setBackgroundResource(
					background);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		final Drawable drawable = findViewById(R.id.feed_loading_img)
				.getBackground();
		// frameAnimation is set only when the background is an AnimationDrawable; otherwise it
		// keeps its previous value.
		if (drawable instanceof AnimationDrawable) {
			frameAnimation = (AnimationDrawable) drawable;
		}
	}
	
	/**
	 * Stops any animation, then shows the given image together with the hint text.
	 */
	public void setStaticBackground(int resourceId){
		this.setVisibility(View.VISIBLE);
		this.stopAnimation();
		try{
			findViewById(R.id.feed_loading_img).setBackgroundResource(
				resourceId);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}	
		findViewById(R.id.feed_loading_img).setVisibility(View.VISIBLE);
		findViewById(R.id.feed_hint_text).setVisibility(View.VISIBLE);
	}

	/**
	 * An id of -1 keeps the current background. The old animation is stopped before the swap, and
	 * frameAnimation is then read again from the new background.
	 */
	public void showLoading(int id, final OnLoadingFinishedListener listener) {
		this.setVisibility(View.VISIBLE);
		this.stopAnimation();
		if(id != -1){
			try{
			findViewById(R.id.feed_loading_img).setBackgroundResource(
				id);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		final Drawable drawable = findViewById(R.id.feed_loading_img)
				.getBackground();
		if (drawable instanceof AnimationDrawable) {
			frameAnimation = (AnimationDrawable) drawable;
		}
		findViewById(R.id.feed_loading_img).setVisibility(View.VISIBLE);
		findViewById(R.id.feed_hint_text).setVisibility(View.INVISIBLE);
		if (frameAnimation != null) {			
			// Stopping first makes start replay from the first frame even if the animation was
			// already running.
			frameAnimation.stop();
			frameAnimation.start();
			// The hide delay is the sum of all frame durations. For example, 10 frames of 80 ms
			// give 800 ms, so the hide is posted at 900 ms. Without an AnimationDrawable nothing
			// is scheduled and the listener is never called.
			int duration = 0;
			for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
				duration += frameAnimation.getDuration(i);
			}
			// Removing the earlier hide keeps only the latest one pending.
			if (hideRunnable != null) {
				removeCallbacks(hideRunnable);
			}
			hideRunnable = new HideRunnable(this, listener);
			postDelayed(hideRunnable, duration + 100);
		}
	}

	/**
	 * Replaces the image with the given text and makes the whole view visible.
	 */
	public void setMessageText(String text) {
		this.stopAnimation();
		findViewById(R.id.feed_loading_img).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.feed_hint_text)).setText(text);
		findViewById(R.id.feed_hint_text).setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Nulling the field means a later showLoading reads the animation again from the background.
	 */
	private void stopAnimation() {
		if (frameAnimation != null) {
			frameAnimation.stop();
			frameAnimation = null;
		}
	}

	public static interface OnLoadingFinishedListener {
		public void onFinished();
	}

	private Runnable hideRunnable;

	/**
	 * Removes the pending hide; the field still holds the removed runnable afterwards.
	 */
	public void cancelPendingHide() {
		stopAnimation();
		if (hideRunnable != null) {
			removeCallbacks(hideRunnable);
		}
	}
	
	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);
	}
}
