/*
 * Overlay holding the recording indicator, built once from an inflated layout.
 * VoiceInputController switches it between states by calling one show method at a time: a progress
 * spinner on press, a slide-up hint with a volume image while recording, a cancel panel when the
 * finger moves above the button, and a too-short message. hideRecordLayout takes the overlay down.
 * Each show method sets the visibilities it uses explicitly instead of relying on the state before
 * it.
 */
package net.quatenex.szxy.android.view.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.android.R;

/**
 * 录音
 */
public class VoiceRecordLayout extends RelativeLayout {
    public View voiceRecordBackground;
    public ProgressBar recordProgressBar;
    public RelativeLayout voiceRecordLayout;
    public RelativeLayout recordLayout;
    public RelativeLayout recordImageLayout;
    public ImageView recordVolumeImageView;
    public TextView cancelTextView;
    public RelativeLayout cancelLayout;
    public RelativeLayout cancelImageLayout;
    public TextView cancelTextView2;

    public VoiceRecordLayout(Context context) {
        super(context);
        initView();
    }

    public VoiceRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoiceRecordLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // 录音视图
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comm_voice_record, null);
        voiceRecordBackground = view.findViewById(R.id.voiceRecordBackground);
        recordProgressBar = (ProgressBar) view.findViewById(R.id.recordProgressBar);
        voiceRecordLayout = (RelativeLayout) view.findViewById(R.id.voiceRecordLayout);
        recordLayout = (RelativeLayout) view.findViewById(R.id.recordLayout);
        recordImageLayout = (RelativeLayout) view.findViewById(R.id.recordImageLayout);
        recordVolumeImageView = (ImageView) view.findViewById(R.id.recordVolumeImageView);
        cancelTextView = (TextView) view.findViewById(R.id.cancelTextView);
        cancelLayout = (RelativeLayout) view.findViewById(R.id.cancelLayout);
        cancelImageLayout = (RelativeLayout) view.findViewById(R.id.cancelImageLayout);
        cancelTextView2 = (TextView) view.findViewById(R.id.cancelTextView2);
        // Consuming every touch on the background keeps taps from reaching views under the overlay
        // while it is visible.
        voiceRecordBackground.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        addView(view);
    }
    
    public ImageView getRecordVolumeImage(){
    	return recordVolumeImageView;
    }

    /**
     * 显示录音时间太短提示
     */
    public void showRecordTooShort() {
        voiceRecordBackground.setVisibility(View.VISIBLE);
        voiceRecordLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.VISIBLE);
        // INVISIBLE hides the volume image but keeps its space in the layout.
        recordImageLayout.setVisibility(View.INVISIBLE);
        cancelLayout.setVisibility(View.GONE);
        recordProgressBar.setVisibility(View.GONE);
        // cancelTextView is shared with the recording hint, and showCancelHint writes its text
        // back.
        cancelTextView.setText("录音时间太短");
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        // Shown on press before recording begins. The controller replaces it with showCancelHint
        // 50 ms later.
        recordLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        voiceRecordBackground.setVisibility(View.VISIBLE);
        voiceRecordLayout.setVisibility(View.VISIBLE);
        recordProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 显示录音中的上滑取消提示
     */
    public void showCancelHint() {
        cancelLayout.setVisibility(View.GONE);
        recordProgressBar.setVisibility(View.GONE);
        voiceRecordBackground.setVisibility(View.VISIBLE);
        voiceRecordLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.VISIBLE);
        // Made visible again because showRecordTooShort leaves it invisible.
        recordImageLayout.setVisibility(View.VISIBLE);
        // Restores the hint text that showRecordTooShort overwrote.
        cancelTextView.setText("手指上滑，取消录音");
    }

    /**
     * 显示取消录音面板
     */
    public void showCancelLayout() {
        // recordLayout is hidden so the cancel panel takes the place of the hint and volume image.
        recordLayout.setVisibility(View.GONE);
        recordProgressBar.setVisibility(View.GONE);
        voiceRecordBackground.setVisibility(View.VISIBLE);
        voiceRecordLayout.setVisibility(View.VISIBLE);
        cancelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏录音控件
     */
    public void hideRecordLayout() {
        // Only the background and outer container are hidden. Inner views keep their visibility
        // until the next show call sets it.
        voiceRecordBackground.setVisibility(View.GONE);
        voiceRecordLayout.setVisibility(View.GONE);
    }
}
