/*
 * VideoView whose measured height follows its width at a fixed portrait ratio instead of the
 * video's own size.
 */
package net.quatenex.szxy.android.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 我的videoView
 * 
 */
public class MyVideoView extends VideoView {

    private String tag = "MyVideoView";

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec size, or 0 when the spec is unspecified. Height is
        // then width*4/3 in integer math, so 300 gives 400 and 301 gives 401.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // 高度固定为宽度的4/3
        setMeasuredDimension(width, width * 4/3);
    }
}
