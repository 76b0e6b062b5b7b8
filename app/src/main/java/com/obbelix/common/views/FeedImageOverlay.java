/*
 * Draws a bitmap fitted to the view's width and lets the user drag it, reporting taps and long
 * presses to an ImageOverlayListener. setBitmap and size changes call fitBitmap, which sets
 * bitmapRect, the destination rectangle. onTouch handles each event in two passes: first press
 * detection (a long press after 500 ms, a tap on release within 50 px), then a drag state machine
 * in touchMode that moves bitmapRect and calls clampToBounds on release. Touches are only handled
 * once bitmapRect exists and editable is true.
 */
package com.obbelix.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obbelix.common.geometry.GeometryUtils;
import com.obbelix.common.listener.ImageOverlayListener;
import com.obbelix.common.util.LogUtils;

public class FeedImageOverlay extends View implements View.OnTouchListener {
	private Bitmap bitmap;
	private Rect srcRect;
	private RectF bitmapRect;
	/**
	 * When true, dispatchTouchEvent returns false, so neither onTouch nor the view sees any touch.
	 */
	private boolean intercept = false;
	private PointF lastTouch = new PointF();
	private boolean editable = true;
	/**
	 * 0 means idle, 1 a one-finger drag that began on the image, and 2 two fingers down.
	 */
	private int touchMode = 0;
	private boolean pressing = false;
	private boolean resizeAble = true;
	/**
	 * Set when the long-press task runs. It stops the following release from also counting as a
	 * tap, and it is cleared on ACTION_UP.
	 */
	private boolean longPressTriggered = false;

	private ImageOverlayListener overlayListener;
	private Paint paint;
	/**
	 * Pending long-press task, or null when none is scheduled.
	 */
	private LongPressRunnable longPressTask;
	PointF downPoint = new PointF();

	public FeedImageOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.RED);
		
		setOnTouchListener(this);
	}

	public void setOverlayListener(ImageOverlayListener listener) {
		overlayListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// When false, a size change keeps the current rectangle instead of refitting.
		if (resizeAble) {
			fitBitmap(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmap != null && bitmapRect != null) {
			// srcRect spans the whole bitmap, so all of it is scaled into bitmapRect.
			canvas.drawBitmap(bitmap, srcRect, bitmapRect, null);
		}
	}
	
	/**
	 * 尺寸变化时是否重新适配图片
	 * @param resizeAble
	 */
	public void setReSizeAnable(boolean resizeAble){
		this.resizeAble = resizeAble;
	}
	
	public boolean getResizeAnable(){
	    return this.resizeAble;
	}

	/**
	 * Before layout both sizes are 0, so fitBitmap returns early and onSizeChanged fits later if
	 * resizeAble is set. A null bitmap leaves bitmapRect as it was, but onDraw then draws nothing.
	 */
	public boolean setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			final int width = this.getWidth();
			final int height = this.getHeight();
			srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			fitBitmap(width, height);
		} else {
			srcRect = null;
		}
		return true;
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (intercept) {
			return false;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    boolean result = false;
	    if (bitmapRect != null && editable) {
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	downPoint.set(event.getX(),event.getY());
	        	pressing = true;
	        	// Only schedules a task when none is pending. The constructor also clears
	        	// longPressTriggered.
	        	if(longPressTask == null){
	        		longPressTask = new LongPressRunnable();
	        		this.postDelayed(longPressTask, 500);	
	        	}	            
	            break;
	        case MotionEvent.ACTION_CANCEL:
	        	pressing = false;
	        	if(longPressTask != null){
	        		this.removeCallbacks(longPressTask);
	        		longPressTask = null;
	        	}
	        	break;
	        case MotionEvent.ACTION_MOVE:
	        	// Moving 50 px or more from the down point cancels the pending long press.
	        	if(GeometryUtils.distance(downPoint.x, downPoint.y, event.getX(), event.getY()) >= 50){
	        		if(longPressTask != null){
		        		this.removeCallbacks(longPressTask);
		        		longPressTask = null;
		        	}	        		        	
	        	}	        		            	        	
	        	break;
	        case MotionEvent.ACTION_UP:
	        	if(longPressTask != null){
	        		this.removeCallbacks(longPressTask);
	        		longPressTask = null;
	        	}
	        	// A tap needs no long press and a release within 50 px of the down point. Exactly
	        	// 50 px both cancels the long press and still counts as a tap.
	        	if(!longPressTriggered && overlayListener != null &&
        			GeometryUtils.distance(downPoint.x, downPoint.y, event.getX(), event.getY()) <= 50){
	        		overlayListener.onTap();
	        	}
	        	longPressTriggered = false;
	        	pressing = false;
	            break;
	        default:
	            break;
	        }
	        
	        // More than two pointers ends handling with false before any drag step. Otherwise the
	        // AND clears the two-finger value: 2 becomes 0, while 1 and 0 stay as they are.
	        final int pointCount = event.getPointerCount();
	        if(pointCount > 2){
	        	return false;
	        }else if(pointCount == 2){
	        	touchMode = 2;
	        }else{
	        	touchMode = touchMode & (~2);
	        }
	        
	        final float x = event.getX();
	        final float y = event.getY();
	        LogUtils.log("layer", "pt_cnt:" + pointCount);
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            // A drag starts only for one finger pressed inside bitmapRect, with the
	            // coordinates truncated to whole pixels.
	            if (pointCount == 1 && bitmapRect.contains((int) x, (int) y)) {
	                lastTouch.set(x, y);
	                touchMode = 1;
	            }
	        } else {
	            if (touchMode == 1) {
	            	LogUtils.log("layer", "MOVING");
	                switch (event.getAction()) {
	                case MotionEvent.ACTION_CANCEL:
	                    touchMode = 0;
	                    invalidate();
	                    break;
	                case MotionEvent.ACTION_UP:
	                    clampToBounds(touchMode);
	                    touchMode = 0;
	                    invalidate();
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                	LogUtils.log("layer", "ACTION_MOVE");
	                    // Offsets are truncated to whole pixels while lastTouch takes the exact
	                    // point, so sub-pixel motion is dropped on each move.
	                    int offsetx = (int) (x - lastTouch.x);
	                    int offsety = (int) (y - lastTouch.y);
	                    // Motion toward an edge that is already inside the view is zeroed. For
	                    // example, with bitmapRect.left at 0, dragging 10 px right gives offsetx
	                    // 0. A zero move passes both checks and stays zero.
	                    offsetx = (x - lastTouch.x >= 0 && bitmapRect.left >= 0 ) ? 0 : offsetx;
	                    offsetx = (x - lastTouch.x <= -0 && bitmapRect.right <= this.getWidth()) ? 0 : offsetx;
	                    offsety = (y - lastTouch.y >= 0 && bitmapRect.top >= 0 ) ? 0 : offsety;
	                    offsety = (y - lastTouch.y <= -0 && bitmapRect.bottom <= this.getHeight()) ? 0 : offsety;
	                    moveBitmap(offsetx, offsety);
	                    lastTouch.set(x, y);
	                    invalidate();
	                    break;
	                default:
	                    break;
	                }
	            } else if (touchMode == 2) {
	                // The masked action is used here so that ACTION_POINTER_UP is recognised.
	                // ACTION_MOVE only records the point and redraws; the image does not move or
	                // scale.
	                switch (event.getActionMasked()) {
	                case MotionEvent.ACTION_POINTER_UP:
	                	clampToBounds(touchMode);
	                	touchMode = 0;
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                    lastTouch.set(x, y);
	                    invalidate();	                    	
	                    break;
	                default:
	                    break;
	                }
	            }
	        }
	        // editable is always true at this point, so every event that reaches here is consumed.
	        result = editable;
	    }
	    return result && true;
	}

	/**
	 * Runs on the UI thread through postDelayed. Constructing one resets longPressTriggered, so
	 * each new press starts unflagged.
	 */
	class LongPressRunnable implements Runnable{
		public LongPressRunnable(){
			longPressTriggered = false;
		}
		@Override
		public void run() {
			longPressTriggered = true;
			if(overlayListener != null){
				overlayListener.onLongPress();
			}		
		}		
	}
	private synchronized void moveBitmap(float xOffset, float yOffset) {
		bitmapRect.offset(xOffset, yOffset);
		invalidate();
	}

	/**
	 * Fills the full width, keeps the aspect ratio, and starts at the top. A 400×200 bitmap in a
	 * 1080 px wide view gives height 1080/2 + 1 = 541 and spans 0 to 1080. Nothing happens without
	 * a bitmap or when both sizes are 0.
	 */
	protected void fitBitmap(int w, int h) {
		if (w == 0 && h == 0 || bitmap == null) {
			return;
		}
		float whratio = (float) bitmap.getWidth() / bitmap.getHeight();
		int width = w;
		int height = (int) (width / whratio) + 1;
		int left = (w - width) / 2;
		int right = (w + width) / 2;
		bitmapRect = new RectF(left, 0, right, height);
		invalidate();
	}

	/**
	 * Width and height of the drawn rectangle, or both 0 before any fit.
	 */
	public int[] getBitmapSize() {
		int[] result = new int[2];
		if (bitmapRect != null) {
			result[0] = (int) (bitmapRect.right - bitmapRect.left);
			result[1] = (int) (bitmapRect.bottom - bitmapRect.top);
		}
		return result;
	}

	/**
	 * 
	 * @param scaleMode
	 *            0-无，1-拖动，2-缩放
	 */
	public void clampToBounds(int scaleMode) {
		// Compares the bitmap's aspect ratio with the view's. Along the image's long axis it
		// refits when the image is smaller than the view; otherwise it slides back just enough to
		// close a gap at one edge. Across that axis it only shifts when both edges overshoot the
		// same way, and it centres when the image is smaller than the view.
		if (bitmap == null) {
			return;
		}
		int w = this.getWidth();
		int h = this.getHeight();
		// Skips clamping before layout, while either side is 0.
		if (w * h == 0) {
			return;
		}
		Rect bounds = new Rect(0, 0, w, h);
		float whratio = (float) bitmap.getWidth() / bitmap.getHeight();
		float screenRatio = (float) w / h;
		if (whratio > screenRatio) { // 宽图
			if (bitmapRect.width() < bounds.width()) {
				fitBitmap(this.getWidth(), this.getHeight());
			} else if (bitmapRect.left > bounds.left) {
				moveBitmap(
						-Math.min(bitmapRect.left - bounds.left, bitmapRect.right
								- bounds.right), 0);
			} else if (bitmapRect.right < bounds.right) {
				moveBitmap(
						Math.min(bounds.right - bitmapRect.right, bounds.left
								- bitmapRect.left), 0);
			}
			if (bitmapRect.top > bounds.top && bitmapRect.bottom > bounds.bottom) {
				moveBitmap(0,
						-Math.min(bitmapRect.top - bounds.top, bitmapRect.bottom
								- bounds.bottom));
			} else if (bitmapRect.bottom < bounds.bottom
					&& bitmapRect.top < bounds.top) {
				moveBitmap(0,
						Math.min(bounds.bottom - bitmapRect.bottom, bounds.top
								- bitmapRect.top));
			}
			// Centres a short wide image. In a 1080×1920 view a fitted 541 px tall rectangle has
			// centreY 270.5 and moves 960 − 270.5 = 689.5 down.
			if(bitmapRect.height() < bounds.height()){
				moveBitmap(0, this.getHeight() / 2 - bitmapRect.centerY());
			}
		} else { // 高图
			if (bitmapRect.height() < bounds.height()) {
				fitBitmap(this.getWidth(), this.getHeight());
			} else if (bitmapRect.top > bounds.top) {
				moveBitmap(0,
						-Math.min(bitmapRect.top - bounds.top, bitmapRect.bottom
								- bounds.bottom));
			} else if (bitmapRect.bottom < bounds.bottom) {
				moveBitmap(0,
						Math.min(bounds.bottom - bitmapRect.bottom, bounds.top
								- bitmapRect.top));
			}
			if (bitmapRect.left > bounds.left && bitmapRect.right > bounds.right) {
				moveBitmap(
						-Math.min(bitmapRect.left - bounds.left, bitmapRect.right
								- bounds.right), 0);
			} else if (bitmapRect.right < bounds.right
					&& bitmapRect.left < bounds.left) {
				moveBitmap(
						Math.min(bounds.right - bitmapRect.right, bounds.left
								- bitmapRect.left), 0);
			}
			if(bitmapRect.width() < bounds.width()){
				moveBitmap(this.getWidth() / 2 - bitmapRect.centerX(), 0);
			}
		}
		invalidate();
	}
	
	/**
	 * Only drops the reference; srcRect and bitmapRect are kept. Nothing is invalidated here, so
	 * the image disappears at the next redraw.
	 */
	public void clearBitmap(){
		if(bitmap != null){
			bitmap = null;
		}
	}
}
