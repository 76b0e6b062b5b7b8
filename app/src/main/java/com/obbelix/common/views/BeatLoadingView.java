/*
 * Shows a loading indicator, a static image with a message, or a retry prompt inside an inflated
 * layout, switching between these states by changing the background, visibility and text of child
 * views. While loading, the image view's background is a private drawable that redraws itself
 * every 30 ms and plays a bouncing-ball cycle built from an AnimationSet. Calls that show a static
 * image replace that background and stop the drawable, so startLoading reattaches it through
 * showLoadingText before restarting it. Clicks go to an optional OnReloadListener;
 * hideLoading(false) and showRetry make the view clickable for that.
 */
package com.obbelix.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbelix.common.utils.DensityUtils;
import com.obbelix.sdk.R;

@SuppressLint("NewApi")
public class BeatLoadingView extends FrameLayout implements View.OnClickListener {

	/**
	 * Created once in init and reattached by showLoadingText, so every loading cycle reuses the
	 * same drawable and AnimationSet.
	 */
	private BeatLoadingDrawable loadingDrawable;

	public BeatLoadingView(Context context) {
		super(context);
		init(context);
	}

	public BeatLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BeatLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_beat_loading, this);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.beatload_sphere);
		loadingDrawable = new BeatLoadingDrawable(bitmap);
		findViewById(R.id.beat_loading_img).setBackgroundDrawable(
				loadingDrawable);

		setClickable(false);
		setOnClickListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Puts the animated drawable back as the background, because showImageWithHint and
	 * showImageWithText overwrite it with a static resource.
	 */
	private void showLoadingText() {
		findViewById(R.id.beat_loading_img).setBackgroundDrawable(
				loadingDrawable);
		setContentText("加载中...");
	}

	public void startLoading() {
		setVisibility(View.VISIBLE);
		findViewById(R.id.beat_loading_img).setVisibility(View.VISIBLE);
		showLoadingText();
		// Stopping first and then starting does not reset the AnimationSet; start sets running and
		// invalidates, and draw then resumes the 30 ms frame loop.
		if (loadingDrawable != null) {
			loadingDrawable.stop();
			loadingDrawable.start();
		}

		setClickable(false);
	}

	/**
	 * 隐藏进度
	 */
	public void hideLoading(boolean isHide) {
		if (loadingDrawable != null) {
			loadingDrawable.stop();
		}
		findViewById(R.id.beat_loading_img).setVisibility(View.GONE);

		// With isHide false the view stays on screen with the image gone and becomes clickable, so
		// a tap reaches onReload.
		if (isHide) {
			setVisibility(View.GONE);
			setClickable(false);
		} else {
			setVisibility(View.VISIBLE);
			setClickable(true);
		}
	}

	public void showImageWithHint(int drawableId, String title) {
		setVisibility(View.VISIBLE);
		if (loadingDrawable != null) {
			loadingDrawable.stop();
		}
		// A failed resource load or decode is printed and ignored, and the rest of the method
		// still runs.
		try {
			findViewById(R.id.beat_loading_img).setBackgroundResource(
					drawableId);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.beat_loading_img).setVisibility(View.VISIBLE);
		TextView textView = (TextView) findViewById(R.id.skin_hint_text);
		// Null and empty titles both hide the hint, whereas showImageWithText hides its text only
		// for null, so an empty string there shows an empty text line.
		if (!TextUtils.isEmpty(title)) {
			textView.setText(title);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		findViewById(R.id.skin_beat_loading_text).setVisibility(View.GONE);
	}

	public void showImageWithText(int drawableId, String contentText) {
		setVisibility(View.VISIBLE);
		if (loadingDrawable != null) {
			loadingDrawable.stop();
		}
		try {
			findViewById(R.id.beat_loading_img).setBackgroundResource(
					drawableId);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.beat_loading_img).setVisibility(View.VISIBLE);
		TextView textView = (TextView) findViewById(R.id.skin_beat_loading_text);
		if (contentText != null) {
			textView.setText(contentText);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		findViewById(R.id.skin_hint_text).setVisibility(View.GONE);
	}

	public void setStaticBackground(int drawableId) {
		// Passing null text hides the content line, leaving only the image.
		showImageWithText(drawableId, null);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void setContentText(String content) {
		TextView textView = (TextView) findViewById(R.id.skin_beat_loading_text);
		textView.setText(content);
		findViewById(R.id.skin_beat_loading_text).setVisibility(View.VISIBLE);
		findViewById(R.id.skin_hint_text).setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	public interface OnReloadListener {
		public void onReload();
	}

	private OnReloadListener reloadListener;

	@Override
	public void onClick(View v) {
		if (reloadListener != null) {
			reloadListener.onReload();
		}
	}

	public OnReloadListener getOnReloadListener() {
		return reloadListener;
	}

	public void setOnReloadListener(OnReloadListener onReloadListener) {
		this.reloadListener = onReloadListener;
	}

	public void showRetry(int drawable, String content) {
		// Clickable is set here because showImageWithHint never changes it, so the retry state
		// accepts taps.
		setClickable(true);
		showImageWithHint(drawable, content);
	}

	/**
	 * Draws the bitmap inside a sizePx square and, while running, applies the current frame of a
	 * 1400 ms cycle: a 450 ms fall, a 250 ms squash on landing, a 250 ms stretch at launch and a
	 * 450 ms rise.
	 */
	private class BeatLoadingDrawable extends Drawable implements Runnable {

		// 动画基数（64像素，dp）
		private final int baseSizeDp = 64;
		// 每帧相隔时间（毫秒）
		private final int frameIntervalMs = 30;
		// 动画集合
		private AnimationSet animationSet;
		// 小球图
		private Bitmap bitmap;
		// 动画显示尺寸（像素，px）
		private final int sizePx;
		// 小球图宽度（像素，px）
		private final int bitmapWidth;
		// 取动画帧
		private Transformation transformation = new Transformation();
		// 是否显示中
		private boolean running = false;
		// 动画矩阵
		private Matrix matrix = new Matrix();

		public BeatLoadingDrawable(Bitmap bitmap) {
			this.bitmap = bitmap;
			sizePx = DensityUtils.dpToPx(getContext(), baseSizeDp); // 根据屏幕密度获取实际像素
			bitmapWidth = bitmap.getWidth();
			// If sizePx comes out as 128 px and the bitmap is 40 px tall, the ball travels 128 -
			// 48 = 80 px, leaving room for its stretched height at the bottom.
			int jumpHeight = sizePx - (int) (bitmap.getHeight() * 1.2);// 弹跳高度

			// With false, each child keeps its own interpolator; the set composes its children, so
			// their scales multiply and their translations add.
			animationSet = new AnimationSet(false);
			AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
			DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

			// 加速下落
			TranslateAnimation translateAnimationUp = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, jumpHeight);
			translateAnimationUp.setDuration(450);
			translateAnimationUp.setInterpolator(accelerateInterpolator);

			// 图像拉伸
			ScaleAnimation scaleAnimationFly = new ScaleAnimation(1.0f, 0.8f,
					1.0f, 1.2f);
			scaleAnimationFly.setDuration(450);
			scaleAnimationFly.setInterpolator(accelerateInterpolator);

			animationSet.addAnimation(scaleAnimationFly);
			animationSet.addAnimation(translateAnimationUp);

			// 拍打地面
			ScaleAnimation scaleLandAnimation = new ScaleAnimation(1.0f,
					1.5625f, 1.0f, 0.6944444f, 0.0f, sizePx);
			// The pivot (0, sizePx) is the bitmap's horizontal center and the bottom of the square
			// once draw pre-translates, so the ball flattens against the floor; combined with the
			// fall scale it ends 0.8 × 1.5625 = 1.25 wide and 1.2 × 0.6944444 ≈ 0.833 tall.
			scaleLandAnimation.setStartOffset(450);
			scaleLandAnimation.setInterpolator(new DecelerateInterpolator(1.1f));
			scaleLandAnimation.setDuration(250);
			animationSet.addAnimation(scaleLandAnimation);

			ScaleAnimation scaleLaunchAnimation = new ScaleAnimation(1.0f,
					0.64000005f, 1.0f, 1.44000f, 0.0f, sizePx);
			// Starts when the squash ends and gives 1.25 × 0.64 = 0.8 wide and 0.833 × 1.44 = 1.2
			// tall, the stretched shape of the fall again.
			scaleLaunchAnimation.setStartOffset(450 + 250);
			scaleLaunchAnimation.setInterpolator(new AccelerateInterpolator(
					1.1f));
			scaleLaunchAnimation.setDuration(250);
			animationSet.addAnimation(scaleLaunchAnimation);

			// 上升减速
			TranslateAnimation translateAnimationDown = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -jumpHeight);
			// The rise undoes the fall: +jumpHeight then -jumpHeight returns the ball to the top,
			// and 0.8 × 1.25 and 1.2 × 0.8333333 bring both scales back to 1.0, so each cycle ends
			// where it began.
			translateAnimationDown.setStartOffset(450 + 250 + 250);
			translateAnimationDown.setDuration(450);
			translateAnimationDown.setInterpolator(decelerateInterpolator);

			ScaleAnimation scaleAnimationDown = new ScaleAnimation(1.0f, 1.25f,
					1.0f, 0.8333333f);
			scaleAnimationDown.setStartOffset(450 + 250 + 250);
			scaleAnimationDown.setDuration(450);
			scaleAnimationDown.setInterpolator(decelerateInterpolator);

			animationSet.addAnimation(translateAnimationDown);
			animationSet.addAnimation(scaleAnimationDown);
			// Required before getTransformation can be used; zero sizes are enough because every
			// pivot and offset here is absolute.
			animationSet.initialize(0, 0, 0, 0);
		}

		@Override
		public int getIntrinsicHeight() {
			return sizePx;
		}

		@Override
		public int getIntrinsicWidth() {
			return sizePx;
		}

		public void start() {
			running = true;
			invalidateSelf();
		}

		public void stop() {
			running = false;
		}

		@Override
		public void draw(Canvas canvas) {
			matrix.reset();
			if (running) {
				// The first call fixes the start time; once the 1400 ms have passed it returns
				// false, and start() makes the next frame begin a new cycle.
				boolean more = animationSet.getTransformation(
						SystemClock.uptimeMillis(), transformation);
				// Posts run() 30 ms ahead, which invalidates and brings draw back here; after stop
				// no new frame is posted, so the loop ends after at most one more draw.
				scheduleSelf(this, SystemClock.uptimeMillis()
						+ frameIntervalMs);

				if (!more)
					animationSet.start();

				Matrix currentMatrix = transformation.getMatrix();
				matrix.set(currentMatrix);
			}

			// Pre-translating puts the bitmap's horizontal center at x 0 before the animation
			// matrix applies, so scales pivot on that center; the post-translation then centers
			// the ball in the sizePx square. When not running, the bitmap is drawn unanimated at
			// the top.
			matrix.preTranslate(-bitmapWidth / 2, 0); // 以图像水平中心为原点
			matrix.postTranslate(sizePx / 2, 0); // 偏移至中间
			canvas.save();
			canvas.concat(matrix);
			canvas.drawBitmap(bitmap, 0f, 0f, null);
			canvas.restore();
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void run() {
			invalidateSelf();
		}
	}

}
