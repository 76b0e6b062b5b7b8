/*
 * A status panel for a live session with a top title, two alternate bottom lines and a center
 * image. It is filled from XML attributes at inflation, then driven by a show or set method for
 * each stage, such as detecting audio, connecting, sending a question or failing. Each stage sets
 * the top text, switches the center image between the default and cancel pictures, and either
 * hides the bottom lines or takes bottom text from the LiveMessageProvider singleton. Setters that
 * show content also make the whole panel visible. The speaking flag records which picture is
 * shown, so repeated calls do not reload it.
 */
package com.obbelix.live.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.common.image.ImageLoader;
import com.obbelix.live.ui.message.LiveMessageProvider;
import com.obbelix.sdk.R;

public class LiveMessageView extends RelativeLayout {
    private TextView topTitleView;
    private TextView bottomTitleView;
    private TextView bottomTitleView2;
    private ImageView centerImageView;

    /**
     * True after the default picture is set and false after the cancel picture; because it starts
     * false, the first showSpeakingDefault loads an image and an early showSpeakingCancel leaves
     * the image unchanged.
     */
    private boolean speaking = false;

    public LiveMessageView(Context context) {
        super(context);
        initView(context, null);
    }

    public LiveMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    public LiveMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);

    }

    private void initView(Context context, AttributeSet attrs) {
        // The attributes are read and the TypedArray is recycled before inflation; inflating with
        // this as root attaches the layout as this view's children.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LiveMessageView);
        CharSequence topTitle = typedArray.getText(R.styleable.LiveMessageView_TopTitle);
        CharSequence bottomTitle = typedArray.getText(R.styleable.LiveMessageView_BottomTitle);

        typedArray.recycle();
        View liveSkinLayout = LayoutInflater.from(context).inflate(
                R.layout.view_live_message_layout, this);

        topTitleView = (TextView) liveSkinLayout.findViewById(R.id.skin_top_title);
        bottomTitleView = (TextView) liveSkinLayout.findViewById(R.id.skin_bottom_title);
        bottomTitleView2 = (TextView) liveSkinLayout.findViewById(R.id.skin_bottom_title_2);
        centerImageView = (ImageView) liveSkinLayout.findViewById(R.id.skin_center_img);

        // A missing XML top title keeps the text the layout already has.
        if (topTitle != null) {
            topTitleView.setText(topTitle);
        }

        if (bottomTitleView != null) {
            bottomTitleView.setText(bottomTitle);
        }

    }


    public void setCenterImageDrawable(Drawable drawable) {
        setVisibility(View.VISIBLE);
        centerImageView.setVisibility(View.VISIBLE);
        centerImageView.setImageDrawable(drawable);
    }

    public void setTopTitleText(String text) {
        // Null or empty text hides only the top line and leaves the panel's visibility unchanged;
        // any other text is parsed as HTML, so tags such as <br> become line breaks.
        if (text == null || text.length() == 0) {
            topTitleView.setVisibility(GONE);
        } else {
            setVisibility(View.VISIBLE);
            topTitleView.setText(Html.fromHtml(text));
            topTitleView.setVisibility(VISIBLE);
        }
    }

    public void hideBottomTitles() {
        bottomTitleView.setVisibility(GONE);
        bottomTitleView2.setVisibility(GONE);
    }

    public void setBottomTitlePassTimeText(String text) {
        // Shows the second bottom line in place of the first; null or whitespace-only text changes
        // nothing.
        if (text != null && text.trim().length() != 0) {
            setVisibility(View.VISIBLE);
            bottomTitleView2.setText(Html.fromHtml(text));
            bottomTitleView2.setVisibility(VISIBLE);
            bottomTitleView.setVisibility(View.GONE);
        }
    }

    public void hideBottomTitle2() {
        bottomTitleView2.setVisibility(GONE);
    }

    public void setTopTitle(CharSequence text) {
        // Unlike setTopTitleText, the styled text is used as is, so spans from highlightDigits
        // survive; null changes nothing.
        if (text != null) {
            setVisibility(View.VISIBLE);
            topTitleView.setText(text);
            topTitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setBottomTitleText(String text) {
        // Mirrors setBottomTitlePassTimeText: the first line replaces the second, so at most one
        // bottom line is shown at a time.
        if (text != null && text.trim().length() != 0) {
            setVisibility(View.VISIBLE);
            bottomTitleView.setText(Html.fromHtml(text));
            bottomTitleView.setVisibility(VISIBLE);
            bottomTitleView2.setVisibility(GONE);
        }
    }

    /**
     * 设置高亮子串属性（首个数字到最后一个数字之间）
     */
    private SpannableString highlightDigits(String text) {
        if (text == null)
            return null;
        int color = getResources().getColor(R.color.te_text_hint);
        SpannableString spanString = new SpannableString(text);
        int start = 0;
        int end = text.length();
        int end1 = end - 1;
        // Scans from both ends for the first and last ASCII digit and colours everything between
        // them; for "ab12c3d", start is 2 and end1 is 5, so "12c3" is coloured.
        while (start < end && (text.charAt(start) < '0' || text.charAt(start) > '9'))
            start++;
        while (end1 > 0 && (text.charAt(end1) < '0' || text.charAt(end1) > '9'))
            end1--;
        // With no digits, start passes end1 (for "ab", start 2 and end1 0), and empty text gives
        // end1 -1, so no span is added.
        if (start <= end1) {
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spanString.setSpan(span, start, end1 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    private void refreshBottomTitle() {
        String bottomText = LiveMessageProvider.getInstance().getBottomText();
        // Null provider text hides both bottom lines, while blank text hits setBottomTitleText's
        // guard and leaves them as they were.
        if (bottomText == null)
            hideBottomTitles();
        else
            setBottomTitleText(bottomText);
    }

    private void showSpeakingDefault() {
        setVisibility(View.VISIBLE);
        centerImageView.setVisibility(View.VISIBLE);
        // The image is reloaded only on a change of state: a provider URL goes through
        // ImageLoader, otherwise the bundled picture is set directly.
        if (!speaking) {
            String imageUrl = LiveMessageProvider.getInstance().getSpeakingImageUrl();
            if (imageUrl != null)
                ImageLoader.with(getContext()).displayImage(centerImageView, imageUrl, R.mipmap.speaking_default, R.mipmap.speaking_default);
            else
                centerImageView.setImageDrawable(getResources().getDrawable(R.mipmap.speaking_default));
            speaking = true;
        }
    }

    private void showSpeakingCancel() {
        setVisibility(View.VISIBLE);
        centerImageView.setVisibility(View.VISIBLE);
        // Reloads only when switching away from the default picture, mirroring
        // showSpeakingDefault.
        if (speaking) {
            String imageUrl = LiveMessageProvider.getInstance().getCancelImageUrl();
            if (imageUrl != null)
                ImageLoader.with(getContext()).displayImage(centerImageView, imageUrl, R.mipmap.speaking_cancel, R.mipmap.speaking_cancel);
            else
                centerImageView.setImageDrawable(getResources().getDrawable(R.mipmap.speaking_cancel));
            speaking = false;
        }
    }

    /**
     * 正在检测音频设备
     */
    public void showDetecting() {
        showSpeakingDefault();
        setTopTitleText("正在检测音频设备，请稍后...");
        refreshBottomTitle();
    }

    /**
     * 音频设备异常
     */
    public void showAudioDeviceError() {
        showSpeakingDefault();
        setTopTitleText("音频设备异常");
        refreshBottomTitle();
    }

    public void showFilterProgress(int subCount, int progress) {
        String pmPoint = "";
        // Cycles through one, two and three dots as progress advances, padding with &nbsp; to keep
        // the width steady. Negative remainders fall to three dots.
        switch (progress % 3) {
            case 1:
                pmPoint = ".&nbsp;&nbsp;";
                break;
            case 2:
                pmPoint = "..&nbsp;";
                break;
            default:
                pmPoint = "...";
                break;
        }

        String message = "";
        String message2 = "";
        // A subCount above 1 uses the multi-count string with the provider's bottom text; 1 or
        // less uses the single string with a fixed bottom line.
        if (subCount > 1) {
            message = getResources().getString(R.string.live_filter_mul_tc, subCount, pmPoint);
            message2 = LiveMessageProvider.getInstance().getBottomText();
        } else {
            message = String.format(getResources().getString(R.string.live_filter_tc), pmPoint);
            message2 = "正在建立音频连接";
        }
        showSpeakingDefault();
        // Concatenation turns the parsed HTML into a plain string, so the &nbsp; padding becomes
        // non-breaking spaces before the digit run is highlighted.
        setTopTitle(highlightDigits("" + Html.fromHtml(message)));
        setBottomTitleText(message2);
    }

    /**
     * 正在切换老师
     */
    public void showSwitchingTeacher() {
        setTopTitleText("与老师连接中");
        showSpeakingDefault();
        setBottomTitleText("正在为你切换老师");
    }

    /**
     * 老师正忙
     */
    public void showTeacherBusy() {
        // Terminal states pair the cancel picture with hidden bottom lines.
        setTopTitleText("老师们正忙，请稍后再试");
        showSpeakingCancel();
        hideBottomTitles();
    }

    /**
     * 老师离开
     */
    public void showTeacherLeft() {
        // The <br> tag works because setTopTitleText parses HTML.
        setTopTitleText("老师意外退出<br>童鞋可以更换老师再次提问哦");
        showSpeakingCancel();
        hideBottomTitles();
    }

    /**
     * 正在发题
     */
    public void showSendingQuestion() {
        setTopTitleText("正在发送题目");
        showSpeakingDefault();
        refreshBottomTitle();
    }

    /**
     * 发题失败
     */
    public void showSendFailed() {
        setTopTitleText("发题失败了");
        showSpeakingCancel();
        hideBottomTitles();
    }

    /**
     * 发题中，请稍等
     */
    public void showSendingWait() {
        setTopTitleText("问题发送中，一大波老师正在赶来");
        showSpeakingDefault();
        refreshBottomTitle();
    }

    /**
     * 与老师连接中
     */
    public void showConnecting() {
        setTopTitleText("与老师连接中");
        showSpeakingDefault();
        refreshBottomTitle();
    }

    /**
     * 暂不支持该科目
     */
    public void showSubjectUnsupported() {

        setTopTitleText("暂不支持该科目");
        showSpeakingCancel();
        hideBottomTitles();
    }

    public void setDispensing(int subCount) {
        // Uses the same highlight path as showFilterProgress, with subCount formatted into the
        // dispensing string.
        setTopTitle(highlightDigits("" + Html.fromHtml(String.format(getResources().getString(R.string.live_dispense_tc), subCount))));
        showSpeakingDefault();
        refreshBottomTitle();
    }

    public void setServerConnectFail(String msg) {
        // A null or empty message hides the top line, while the cancel picture is still applied.
        setTopTitleText(msg);
        showSpeakingCancel();
        hideBottomTitles();
    }
}
