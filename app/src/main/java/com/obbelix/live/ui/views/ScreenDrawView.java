/*
 * Records finger strokes as paths and redraws all of them as red, rounded, 4-pixel lines.
 * getDrawBitmaps renders the view onto a white bitmap and saves it as a single PNG in the cache
 * directory. Each touch-down starts a new path and each move extends it. Any other action ends the
 * stroke, including up, cancel and extra pointers. clear removes every path and redraws.
 */
package com.obbelix.live.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 答疑画板：记录笔迹，结束时导出为图片文件
 */
public class ScreenDrawView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> paths = new ArrayList<Path>();
    /**
     * The stroke in progress; it is null between the end of a stroke and the next down, so a stray
     * move is ignored.
     */
    private Path current;

    public ScreenDrawView(Context context) {
        this(context, null);
    }

    public ScreenDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every stroke is redrawn on each frame and nothing is cached in a bitmap, so drawing cost
        // grows with the number of strokes.
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The path is added at touch-down, so a tap with no movement still counts as a
                // stroke and makes getDrawBitmaps write a file.
                current = new Path();
                current.moveTo(event.getX(), event.getY());
                paths.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(event.getX(), event.getY());
                }
                break;
            default:
                current = null;
                break;
        }
        // Redrawing after every event, moves included, makes the line follow the finger.
        invalidate();
        // Returning true claims the whole gesture, so move and up events keep arriving here.
        return true;
    }

    /**
     * 把笔迹保存为PNG，返回文件路径列表；没有笔迹返回null
     */
    public List<String> getDrawBitmaps() {
        // A view that is not yet laid out has zero size, which Bitmap.createBitmap rejects, so
        // null is returned early.
        if (paths.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill goes first because a new bitmap is transparent; draw then paints the
        // view's background and strokes through onDraw.
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        // A millisecond timestamp in the file name keeps successive exports from overwriting one
        // another.
        File file = new File(getContext().getCacheDir(), "live_draw_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The quality value of 100 has no effect here, because PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        } finally {
            // The bitmap is recycled in finally, so its pixel memory is freed whether or not the
            // write succeeded.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The result is always a one-element list, because the whole board goes into a single
        // image.
        List<String> list = new ArrayList<String>();
        list.add(file.getAbsolutePath());
        return list;
    }

    public void clear() {
        paths.clear();
        current = null;
        invalidate();
    }
}
