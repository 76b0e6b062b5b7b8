/*
 * An ImageView drawn through its own matrix. When a drawable or the first view size arrives, the
 * image is scaled to fit inside the view and centred, and zoomAt toggles between that fit scale
 * and a larger one around a point. suppMatrix holds the current transform and each change is
 * applied with setImageMatrix. Later size changes keep the zoom but raise it to at least the new
 * fit scale and re-centre.
 */
package net.quatenex.szxy.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SuperImageView extends ImageView {

	float imageWidth, imageHeight; //图片原始宽/高
	Runnable emptyTask;
	float baseWidth, baseHeight; //计算缩放基准用的图片宽/高
	float viewWidth, viewHeight; //View宽/高
	Handler handler = new Handler();
	Context context;
	Matrix suppMatrix = new Matrix();
	Matrix drawMatrix = new Matrix();
	int mode = 0;
	PointF startPoint = new PointF();
	PointF lastPoint = new PointF();
	PointF midPoint = new PointF();
	PointF tempPoint = new PointF();
	long lastClickTime = 0;
	double oldDist = 0;
	float minScale = 1;


	public SuperImageView(Context context) {
		super(context);
		init(context);
	}

	public SuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SuperImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		this.emptyTask = new Runnable() {
			@Override public void run() {}
		};
		setScaleType(ScaleType.MATRIX);
	}

	@Override public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		updateDrawableSize();
	}

	@Override public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateDrawableSize();
	}

	@Override public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateDrawableSize();
	}

	/**
	 * oldw being 0 marks the first layout, when the base matrix is built from scratch.
	 */
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//初始化View宽高
		viewWidth = w;
		viewHeight = h;
		if(oldw == 0){
			resetBaseMatrix();
		}else{
			clampMinScale();
			centerImage();
			setImageMatrix(suppMatrix);
		}
	}

	/**
	 * 限定图片最小缩放尺寸
	 */
	protected void clampMinScale() {
		// The scale is read as |value[0]| + |value[1]|, which for an unrotated matrix is the x
		// scale.
		float[] value = new float[9];
		suppMatrix.getValues(value);

		// Sum the scale with first two matrix values(matrix X scale, Matrix
		// Y scale) and then get the absolute value
		float scale = Math.abs(value[0]) + Math.abs(value[1]);
		// 为什么只去value[0]和value[1]的值而不取出平移量再转换？这跟Matrix原理有关。
		// b=A*a,A即是Matrix，a是Matrix之前的Point，而b是Matrix之后的Point，
		// 对以上矩阵乘法展开，其中前两行决定了x的坐标值。b.x = a.x*value[0] + a.y * value[1] + value[2]
		// 这也解释了Matrix中values数组各个值的意义。

		float destScale = Math.min(viewWidth / baseWidth, viewHeight
				/ baseHeight);
		// The fit scale is the smaller ratio; a 1080x1920 view and a 540x1280 image give min(2,
		// 1.5) = 1.5. Only smaller scales are raised. A zero scale, as set by resetBaseMatrix,
		// becomes a plain scale with no translation.
		if (scale < destScale) {
			// 限定最小缩放比例，为初始化时的大小
			if (scale > 0) {
				double value2 = destScale / scale;
				value[0] *= value2;
				value[1] *= value2;
				value[3] *= value2;
				value[4] *= value2;
				suppMatrix.setValues(value);
			} else {
				suppMatrix.setScale(destScale, destScale);
			}
		}
	}

	/**
	 * 限定图片最大缩放尺寸
	 */
	protected float getMaxScale() {
		float[] value = new float[9];
		suppMatrix.getValues(value);
		float scale = Math.abs(value[0]) + Math.abs(value[1]);
		float initScale = Math.max(Math.min(viewWidth / baseWidth, viewHeight
				/ baseHeight), 2);
		// Returns the factor that takes the current scale to the fit scale or 2, whichever is
		// larger.
		return initScale / scale;
	}

	/**
	 * 图片位置居中
	 */
	protected void centerImage() {
		// Maps the image bounds through suppMatrix. On each axis an image smaller than the view is
		// centred; otherwise any gap at an edge is closed.
		RectF rect = new RectF(0, 0, imageWidth, imageHeight);
		suppMatrix.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		if (width < viewWidth) { // 图片宽度小于view的宽度
			// 设置X方向上的偏移量使之在屏幕中央
			deltaX = (viewWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		if (height < viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 算出两个点间距离
	 *
	 * @param x1
	 *            第一个点x坐标
	 * @param y1
	 *            第一个点y坐标
	 * @param x2
	 *            第二个点x坐标
	 * @param y2
	 *            第二个点y坐标
	 * @return 距离
	 */
	protected float spacing(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 缩放至某个点
	 * @param x x坐标
	 * @param y y坐标
	 */
	protected void zoomAt(float x, float y) {
		float[] value = new float[9];
		suppMatrix.getValues(value);
		float scale = Math.abs(value[0]) + Math.abs(value[1]);
		float baseScale = Math.min(viewWidth / baseWidth,
				viewHeight / baseHeight);
		// Within 0.01 of the fit scale counts as not zoomed. With a fit scale of 1.5, the image
		// grows by 2 / 1.5 ≈ 1.33 around (x, y); a larger scale returns to 1.5 and is re-centred.
		if (scale <= baseScale + 0.01) {
			float maxScale = Math.max(baseScale, 2);
			scale = maxScale / scale;
			suppMatrix.postScale(scale, scale, x, y);
		} else {
			scale = baseScale / scale;
			suppMatrix.postScale(scale, scale, x, y);
			centerImage();
		}
		setImageMatrix(suppMatrix);
	}

	private void updateDrawableSize(){
		Drawable drawable = getDrawable();
		if (drawable == null) return;
		imageWidth = drawable.getIntrinsicWidth();
		imageHeight = drawable.getIntrinsicHeight();
		baseWidth = imageWidth;
		baseHeight = imageHeight;
		resetBaseMatrix();
	}

	private void resetBaseMatrix(){
		// Returns until both the view and the drawable have positive sizes, so the matrix is built
		// by whichever of onSizeChanged and updateDrawableSize comes last.
		if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0
				|| imageHeight <= 0){
			return;
		}
		mode = 0;
		suppMatrix.setScale(0, 0);
		clampMinScale();
		centerImage();
		setImageMatrix(suppMatrix);
	}
}
