/*
 * Draws a horizontal row of dots, one per page, and paints the current page's dot over them with a
 * highlight paint. The dot count is the count field, which setPageCount sets, unless the container
 * field is non-null; in that case its child count is read again on each measure and draw.
 * onPageChanged moves the highlight and schedules a redraw. Dots start at the left padding and sit
 * one diameter plus gap apart, and the view sizes itself to fit them unless it is given an exact
 * size.
 */
package com.obbelix.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.sdk.R;

/**
 * 页面游标点
 */
public class CircleFlowIndicator extends View {

    /**
     * Dot radius in pixels. The constructor replaces the default of 4 with the radius attribute
     * when one is set.
     */
    private float radius = 4;
    /**
     * Empty space between the edges of neighbouring dots. After construction it always equals one
     * diameter.
     */
    private float gap = radius * 2;
    private int currentPage = 0;
    private int count = 0;
    /**
     * Extra horizontal shift added to the x position of every dot.
     */
    private float offsetX = 0;

    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When false, nothing is drawn while there are zero or one pages. The attribute defaults to
     * true.
     */
    private boolean onlyOneShow;
    private ViewGroup container = null;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CircleFlowIndicator);

        // Type 0 means outline (stroke); any other value means filled, as mapped in setupPaints.
        // The defaults give a filled opaque white active dot over outlined translucent white
        // inactive dots.
        final int activeType = typedArray.getInt(
                R.styleable.CircleFlowIndicator_activeType, 1);
        final int activeColor = typedArray.getColor(
                R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
        final int inactiveType = typedArray.getInt(
                R.styleable.CircleFlowIndicator_inactiveType, 0);
        final int inactiveColor = typedArray.getColor(
                R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
        radius = typedArray.getDimension(
                R.styleable.CircleFlowIndicator_radius, radius);
        onlyOneShow = typedArray.getBoolean(R.styleable.CircleFlowIndicator_onlyOneShow,true);
        typedArray.recycle();

        setupPaints(activeColor, inactiveColor, activeType, inactiveType);
        // This must come after the radius is read. The field initializer used the default radius
        // of 4, so a custom radius of 6 would otherwise keep a gap of 8 instead of 12.
        gap = radius * 2;
    }

    /**
     * The two switches have opposite defaults: inactive dots fill only for type 1, and active dots
     * outline only for type 0.
     */
    private void setupPaints(int active, int inactive, int activeType,
                             int inactiveType) {
        // Setup inactive paint
        switch (inactiveType) {
            case 1:
                inactivePaint.setStyle(Paint.Style.FILL);
                break;

            default:
                inactivePaint.setStyle(Paint.Style.STROKE);
                break;
        }
        inactivePaint.setColor(inactive);

        // Setup active paint (the one to highlight element)
        switch (activeType) {
            case 0:
                activePaint.setStyle(Paint.Style.STROKE);
                break;

            default:
                activePaint.setStyle(Paint.Style.FILL);
                break;

        }
        activePaint.setColor(active);
    }

    public void setActiveColor(int color) {
        activePaint.setColor(color);
    }

    public void setInactiveColor(int color) {
        inactivePaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(container != null){
            count = container.getChildCount();
        }
        // With onlyOneShow off, a single page draws no dots at all, not even the highlighted one.
        if(count > 1 || onlyOneShow){
        final int left = getPaddingLeft();
        for (int iLoop = 0; iLoop < count; iLoop++) {
            // Each centre is at left + radius + i·(2·radius + gap). With radius 4 and gap 8 the
            // centres fall at left+4, left+20 and left+36.
            canvas.drawCircle(left + radius + (iLoop * (radius * 2 + gap))
                    + offsetX, getPaddingTop() + radius, radius, inactivePaint);
        }
        // Drawn after the loop so the active paint covers the inactive dot at the same slot.
        canvas.drawCircle(left + radius + (currentPage * 
        			(radius * 2 + gap))
        		+ offsetX, getPaddingTop() + radius, radius, activePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * An EXACTLY spec takes the given size. Any other mode uses the content width: count diameters
     * plus (count − 1) gaps plus 1. For example, 3 dots with radius 4 and gap 8 give 24 + 16 + 1 =
     * 41, plus the horizontal padding.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if(container != null){
            	count = container.getChildCount();
            }
            result = (int) ((count * 2 * radius) + (count - 1) * gap + 1
                    + getPaddingLeft() + getPaddingRight());
        }


        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // One diameter plus 1 pixel plus the vertical padding.
            result = (int) (2 * radius + 1 + getPaddingTop() + getPaddingBottom());
        }

        return result;
    }

    /**
     * The view argument is not used. postInvalidate lets this be called from a non-UI thread.
     */
    public void onPageChanged(View view, int position) {
        currentPage = position;
        this.postInvalidate();
    }

    /**
     * The container argument is not stored. requestLayout is needed because the measured width
     * depends on count.
     */
    public void setPageCount(ViewGroup container, int count) {
    	if(!(container instanceof ViewPager)){
    	}
    	this.count = count;
        this.requestLayout();
        this.postInvalidate();
    }
    
    public int getCount(){
    	return count;
    }

}
