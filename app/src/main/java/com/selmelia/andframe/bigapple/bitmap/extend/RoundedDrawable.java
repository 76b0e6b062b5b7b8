/*
 * Draws a bitmap clipped to a rounded rectangle by filling that rectangle with a BitmapShader
 * paint. The shader's matrix maps the bitmap into the current bounds and is rebuilt whenever the
 * bounds or scale type change: CENTER_CROP center-crops and any other type stretches. draw only
 * paints drawRect with the corner radius.
 */
package com.selmelia.andframe.bigapple.bitmap.extend;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 圆角图片 Drawable
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    private final RectF drawRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    /**
     * Defaults to 0, which draws square corners.
     */
    private float cornerRadius;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels wherever the mapped bitmap does not cover drawRect.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    /**
     * 支持 CENTER_CROP（裁剪居中）；其它方式拉伸填满
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType == null ? ImageView.ScaleType.FIT_XY : scaleType;
        updateShaderMatrix();
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        Rect bounds = getBounds();
        drawRect.set(bounds);
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        shaderMatrix.reset();
        // With an empty bitmap or empty bounds the matrix stays identity.
        if (bw > 0 && bh > 0 && !bounds.isEmpty()) {
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                // Scaling by the larger ratio covers both sides before centering, e.g. a 200x100
                // bitmap in 100x100 bounds gets scale 1 and dx -50, cropping 50 pixels from each
                // side.
                float scale = Math.max(drawRect.width() / bw, drawRect.height() / bh);
                float dx = (drawRect.width() - bw * scale) / 2f;
                float dy = (drawRect.height() - bh * scale) / 2f;
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(drawRect.left + dx, drawRect.top + dy);
            } else {
                // FILL stretches the whole bitmap into drawRect, ignoring aspect ratio.
                shaderMatrix.setRectToRect(new RectF(0, 0, bw, bh), drawRect, Matrix.ScaleToFit.FILL);
            }
        }
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The rounded corners are transparent, so the drawable reports itself as translucent
        // regardless of the bitmap.
        return PixelFormat.TRANSLUCENT;
    }
}
