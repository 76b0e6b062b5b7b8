/*
 * Builds a settings-style row in code: a vertical layout holding a horizontal row of title and
 * hint text views, with a one-pixel grey divider underneath. Setters change the title and hint
 * text, the divider's visibility and the padding of the inner row. The divider starts hidden.
 */
package com.obbelix.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一行条目：左侧标题，右侧提示文字，底部分割线
 */
public class FuctionEntryBar extends LinearLayout {

    private TextView titleView;
    private TextView hintView;
    private View bottomLine;
    /**
     * Inner horizontal row; padding from setContentPadding goes here rather than on the outer bar,
     * so the divider keeps the full width.
     */
    private LinearLayout content;

    public FuctionEntryBar(Context context) {
        super(context);
        init(context);
    }

    public FuctionEntryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the title take all the space the hint leaves, which pushes
        // the hint to the right edge.
        content.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        content.addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xFFE5E5E5);
        bottomLine.setVisibility(View.GONE);
        // The height of 1 is in raw pixels, not dp.
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTvHintMessage(String message) {
        hintView.setText(message);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setBottomLineVisiable(int visibility) {
        bottomLine.setVisibility(visibility);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        content.setPadding(left, top, right, bottom);
    }
}
