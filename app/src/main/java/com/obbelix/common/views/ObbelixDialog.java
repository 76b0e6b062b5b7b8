/*
 * Shows a confirm-style dialog with a title, a body that is either a scrolling message or an
 * inflated custom layout, and up to two buttons, and animates it in and out with two Rebound
 * springs. Text, icon, listener and left-button settings can be given before or after the views
 * exist: setters store them in fields that onCreate applies, and once the views are found they
 * also update them directly. show() starts the enter animation, while dismiss() only starts the
 * exit animation. The window is really closed from setFadeProgress, once the alpha spring has
 * nearly reached zero, with the nested spring listeners feeding every spring update back into
 * setSlideOffset and setFadeProgress.
 */
package com.obbelix.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.common.utils.ScreenUtil;
import com.obbelix.common.utils.ViewBackgroundUtils;
import com.obbelix.sdk.R;

public class ObbelixDialog extends Dialog implements View.OnClickListener {

    private DialogInterface.OnClickListener rightClickListener;
    private DialogInterface.OnClickListener leftClickListener;
    private TextView titleView, messageView;
    private Button rightButton, leftButton;
    private String message;
    private String title;
    private boolean hideLeftButton = false;
    private String rightText;
    private String leftText;
    /**
     * Zero means no icon; onCreate applies only a non-zero id.
     */
    private int messageIconRes = 0;
    /**
     * Non-zero puts the dialog in custom-layout mode: onCreate inflates this resource into
     * custom_layout_container and hides the message view.
     */
    private int customLayoutRes = 0;
    private View customView;
    private int textColor;
    private int pressedTextColor;
    private Drawable normalBackground;
    private Drawable pressedBackground;
    private Activity activity;
    /**
     * Inflated root that both springs move and fade; initSprings measures it to derive topPosition
     * and bottomPosition.
     */
    private View contentView;
    private SpringSystem springSystem;
    private Spring slideSpring;
    private Spring alphaSpring;
    /**
     * Pixel offsets of the content's top and bottom edges when it is centred in the screen height
     * below the status bar; set by initSprings.
     */
    private int bottomPosition;
    private int topPosition;
    /**
     * Direction of the running animation, true while entering and false while exiting; it picks
     * the slide range and whether alpha rises or falls.
     */
    private boolean showing = true;

    /**
     * Custom-layout variant; the super call makes the dialog cancelable with no cancel listener.
     */
    public ObbelixDialog(Activity activity, String title, int res, boolean hideLeftButton) {
        super(activity, true, (DialogInterface.OnCancelListener) null);
        this.activity = activity;
        this.title = title;
        this.customLayoutRes = res;
        this.hideLeftButton = hideLeftButton;
    }

    /**
     * Message variant: the body is the plain string, shown in a scrollable TextView.
     */
    public ObbelixDialog(Activity activity, String title, String message, boolean hideLeftButton) {
        super(activity, true, (DialogInterface.OnCancelListener) null);
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.hideLeftButton = hideLeftButton;
    }

    public void setRightClickListener(DialogInterface.OnClickListener onClickListener) {
        this.rightClickListener = onClickListener;
    }

    public void setLeftClickListener(DialogInterface.OnClickListener onClickListener) {
        this.leftClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_alert, null);
        setContentView(contentView);
        //透明背景不消失
        findViewById(R.id.dialog_root).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.skin_dialog_title);
        messageView = (TextView) findViewById(R.id.skin_dialog_message);
        // Lets a message longer than the view scroll inside it instead of being cut off.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (customLayoutRes != 0) {
            customView = LayoutInflater.from(activity).inflate(customLayoutRes, null);
            ((FrameLayout) findViewById(R.id.custom_layout_container)).addView(customView);
            messageView.setVisibility(View.GONE);
        }
        if (title != null) {
            titleView.setText(title);
        }
        if (message != null) {
            messageView.setText(message);
        }
        rightButton = (Button) findViewById(R.id.skin_dialog_right_btn);
        rightButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.skin_dialog_left_btn);
        leftButton.setOnClickListener(this);
        // Hides the divider along with the left button, so only the right button remains.
        if (hideLeftButton) {
            leftButton.setVisibility(View.GONE);
            findViewById(R.id.divider_view).setVisibility(View.GONE);
        }
        // Values set through the setters before onCreate are applied here; calls made after
        // onCreate reach the views directly.
        if (rightText != null) {
            rightButton.setText(rightText);
        }
        if (leftText != null) {
            leftButton.setText(leftText);
        }
        if (messageIconRes != 0) {
            messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, messageIconRes);
        }
        // Order matters: initSprings measures contentView, which must already be inflated and
        // filled, and updateWindowLayout sizes the window last.
        loadResources();
        initSprings();
        updateWindowLayout();
    }

    /**
     * Loads the pressed and normal colours and backgrounds used by setLeftPressed and
     * setRightPressed, so those methods need onCreate to have run.
     */
    private void loadResources() {
        textColor = activity.getResources().getColor(R.color.te_text_segment_1);
        pressedTextColor = activity.getResources().getColor(R.color.button_text_normal_1);
        normalBackground = activity.getResources().getDrawable(R.drawable.skin_bg_btn4);
        pressedBackground = activity.getResources().getDrawable(R.drawable.skin_bg_btn);
    }

    /**
     * Stores the text for onCreate and, once the button exists, updates it at once; setLeftText
     * and setMessageIcon follow the same pattern.
     */
    public void setRightText(String text) {
        rightText = text;
        if (rightButton != null) {
            rightButton.setText(text);
        }
    }

    public void setLeftText(String text) {
        leftText = text;
        if (leftButton != null) {
            leftButton.setText(text);
        }
    }

    public void setMessageIcon(int resId) {
        messageIconRes = resId;
        if (messageView != null) {
            messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, resId);
        }
    }

    /**
     * Starts from a copy of the current window attributes so that all other attributes keep their
     * values. In landscape the width is set to ScreenUtil's screen height; otherwise the window
     * spans the full width, and the height always fills the parent.
     */
    private void updateWindowLayout() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = ScreenUtil.getScreenHeight(getContext());
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skin_dialog_right_btn) {
            if (rightClickListener != null) {
                rightClickListener.onClick(this, 1);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.skin_dialog_left_btn) {
            if (leftClickListener != null) {
                leftClickListener.onClick(this, 0);
            } else {
                dismiss();
            }
        }
    }

    /**
     * Switches the left button between the pressed and normal text colour and background;
     * leftButton and these values exist only after onCreate.
     */
    public void setLeftPressed(boolean isPressed) {
        if (isPressed) {
            leftButton.setTextColor(pressedTextColor);
            ViewBackgroundUtils.setBackground(leftButton, pressedBackground);
        } else {
            leftButton.setTextColor(textColor);
            ViewBackgroundUtils.setBackground(leftButton, normalBackground);
        }
    }

    public void setRightPressed(boolean isPressed) {
        if (isPressed) {
            rightButton.setTextColor(pressedTextColor);
            ViewBackgroundUtils.setBackground(rightButton, pressedBackground);
        } else {
            rightButton.setTextColor(textColor);
            ViewBackgroundUtils.setBackground(rightButton, normalBackground);
        }
    }

    /**
     * The slide spring has bounciness 5 and speed 5, so it can bounce around its target, while the
     * alpha spring has bounciness 0 and speed 8.
     */
    private void initSprings() {
        springSystem = SpringSystem.create();
        slideSpring = springSystem
                .createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(5, 5))
                .addListener(new SlideSpringListener(this));

        alphaSpring = springSystem
                .createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 8))
                .addListener(new AlphaSpringListener(this));

        // Example: a screen height of 1920 and a status bar of 60 give a panel of 1860; a measured
        // height of 600 gives topPosition (1860 - 600) / 2 = 630 and bottomPosition 1230.
        int panelMeasureHeight = ScreenUtil.getScreenHeight(getContext()) - ScreenUtil.getStatusBarHeight(getContext());
        // Both specs are UNSPECIFIED, so the content reports its natural height without any limit
        // from the window.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthSpec, heightSpec);
        int measuredHeight = contentView.getMeasuredHeight();
        topPosition = (panelMeasureHeight - measuredHeight) / 2;
        bottomPosition = topPosition + measuredHeight;
    }

    /**
     * Maps the slide value linearly from 0..1 onto a translation that ends at 0. When entering,
     * the range starts at -bottomPosition, so the content begins fully above its slot; with
     * bottomPosition 1230, an offset of 0.5 gives -615. When exiting, the spring runs from 1 to 0
     * and the range starts at topPosition, so the content moves down by that amount as it leaves.
     */
    public void setSlideOffset(float slideOffset) {
        float upPos = showing ? -bottomPosition : topPosition;
        float downPos = showing ? 0 : topPosition;
        float newYTransition = mapValue(slideOffset, upPos, 0);
        ViewHelper.setTranslationY(contentView, newYTransition);
    }

    /**
     * The alpha spring always runs from 1 to 0, so entering shows 1 - progress (0 rising to 1) and
     * exiting shows progress (1 falling to 0). Once an exit drops below 0.01, the window closes
     * without a second animation.
     */
    public void setFadeProgress(float fadeProgress) {
        ViewHelper.setAlpha(contentView, showing ? 1 - fadeProgress : fadeProgress);
        if (!showing && fadeProgress < 0.01) {
            dismissInternal(false);
        }
    }

    /**
     * Restarts both springs from their start values: the slide spring runs from 0 to 1 on enter
     * and from 1 to 0 on exit, and the alpha spring always runs from 1 to 0.
     */
    public void animateToState(boolean isOpen) {
        showing = isOpen;
        slideSpring.setCurrentValue(isOpen ? 0 : 1);
        slideSpring.setEndValue(isOpen ? 1 : 0);
        alphaSpring.setCurrentValue(1);
        alphaSpring.setEndValue(0);
    }

    /**
     * A linear map of val from 0..1 to min..max; values outside 0..1, which a bouncing spring can
     * give, land outside min..max.
     */
    public float mapValue(float val, float min, float max) {
        return (float) SpringUtil.mapValueFromRangeToRange(val, 0, 1, min, max);
    }

    @Override
    public void show() {
        // On the first show, super.show() runs onCreate, which creates the springs before
        // animateToState uses them.
        super.show();
        animateToState(true);
    }

    /**
     * True goes through the animated dismiss(); false closes the window at once through
     * Dialog.dismiss.
     */
    public void dismissInternal(boolean syncState) {
        if (syncState) {
            dismiss();
        } else {
            super.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Before onCreate there are no springs, so the dialog closes at once; otherwise only the
        // exit animation starts, and setFadeProgress closes the window later.
        if (slideSpring == null) {
            super.dismiss();
            return;
        }
        animateToState(false);
    }


    /**
     * These aliases map ok onto the right button and cancel onto the left.
     */
    public void setOnOkClickListener(DialogInterface.OnClickListener onClickListener) {
        setRightClickListener(onClickListener);
    }

    public void setOnCancelClickListener(DialogInterface.OnClickListener onClickListener) {
        setLeftClickListener(onClickListener);
    }

    public void setOkText(String text) {
        setRightText(text);
    }

    /**
     * Same as setOkText: it sets the right button, which is the one kept in single-button mode.
     */
    public void setButtonText(String text) {
        setRightText(text);
    }

    public void setCancelText(String text) {
        setLeftText(text);
    }

    public void setIcon(int resId) {
        setMessageIcon(resId);
    }

    /**
     * true 只保留右侧按钮
     */
    public void setSingleButton(boolean single) {
        setCancelButtonShown(!single);
    }

    /**
     * Stores the flag for onCreate and, once the views exist, shows or hides the left button and
     * its divider together.
     */
    public void setCancelButtonShown(boolean shown) {
        hideLeftButton = !shown;
        if (leftButton != null) {
            leftButton.setVisibility(shown ? View.VISIBLE : View.GONE);
            findViewById(R.id.divider_view).setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Forwards each slide spring update to setSlideOffset; AlphaSpringListener does the same for
     * setFadeProgress.
     */
    static class SlideSpringListener extends com.facebook.rebound.SimpleSpringListener {
        private final ObbelixDialog dialog;

        SlideSpringListener(ObbelixDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            dialog.setSlideOffset((float) spring.getCurrentValue());
        }
    }

    static class AlphaSpringListener extends com.facebook.rebound.SimpleSpringListener {
        private final ObbelixDialog dialog;

        AlphaSpringListener(ObbelixDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            dialog.setFadeProgress((float) spring.getCurrentValue());
        }
    }
}
