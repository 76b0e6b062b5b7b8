/*
 * A press-and-hold voice recording panel. Pressing the button starts the VoiceRecorder and, once
 * the recorder reports it has started, a per-second countdown. Dragging above the recorded button
 * top marks the recording for cancel. Releasing either discards the file and closes the dialog, or
 * stops the recorder and passes the result to the callback set with setRecordCallback. When the
 * countdown runs out, the recording stops the same way as a normal release. A too-short recording
 * shows a notice and disables the button.
 */
package net.quatenex.szxy.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.io.File;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.config.VoiceRecorder;
import net.quatenex.szxy.android.config.VoiceRecorder.RecordCallback;
import net.quatenex.szxy.android.config.VoiceRecorder.StartCallback;
import net.quatenex.szxy.android.model.StoragePaths;

import org.apache.commons.io.FileUtils;

public class VoiceDialog extends Dialog {
	private final Activity activity;

	private ImageView pressVoiceButton;
	private ImageView voiceCancelButton;
	private RelativeLayout popLayout;
	private RelativeLayout tooShortLayout;
	private TextView timeText;
	private RecordTimer timer;

	long startTime = 0;

	// 按钮在屏幕上的位置
	private int buttonTop = 0;
	// 手指是否移到了按钮上方（松开时取消录音）
	private boolean willCancel = false;

	// 录音用的录音器
	private final VoiceRecorder recorder = new VoiceRecorder();
	/**
	 * Set from the recorder's result when a release is cancelled, and used to build the path of
	 * the .amr file that gets deleted.
	 */
	private String recordName;
	
	/**
	 * Must be set through setRecordCallback before a recording can finish, because the stop
	 * handlers call it without a null check.
	 */
	private RecordCallback resultCallback;

	public VoiceDialog(Context context, int theme) {
		super(context, theme);
		activity = (Activity) context;
	}

	/**
	 * Counts down from the maximum recording time in one-second steps, showing the seconds left
	 * and stopping the recording when the time runs out.
	 */
	class RecordTimer extends CountDownTimer {
		public RecordTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timeText.setText("00:00");
			// Running out of time stops the recorder with the same handling as a normal release,
			// so the result reaches resultCallback or the too-short notice is shown.
			recorder.stop(new RecordCallback() {
				@Override
				public void onRecordFinished(boolean isSuccess, String recordName) {
					tooShortLayout.setVisibility(View.GONE);
					resultCallback.onRecordFinished(isSuccess, recordName);
				}
				@Override
				public void onTooShort() {
					tooShortLayout.setVisibility(View.VISIBLE);
					pressVoiceButton.setEnabled(false);
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the partial second, so 8700 ms left shows "00:08" and 45000
			// ms shows "00:45".
			long leftSeconds = millisUntilFinished / 1000;
			String temp = leftSeconds < 10 ? "00:0" + leftSeconds : "00:" + leftSeconds;
			timeText.setText(temp);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.voice_dialog);
		initViews();
	}

	private void initViews() {
		pressVoiceButton = (ImageView) findViewById(R.id.pressVoiceBtn);
		voiceCancelButton = (ImageView) findViewById(R.id.voiceCancelBtn);
		popLayout = (RelativeLayout) findViewById(R.id.popLayout);
		tooShortLayout = (RelativeLayout) findViewById(R.id.tooShortpopLayout);
		timeText = (TextView) findViewById(R.id.showTime);
		// The button's on-screen top is read once, while the views are being built, and later
		// compared with the finger's Y position.
		int pos[] = new int[2];
		pressVoiceButton.getLocationOnScreen(pos);
		// 记录按钮的top值
		buttonTop = pos[1];

		// 设置可触摸
		pressVoiceButton.setEnabled(true);

		pressVoiceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// These checks run on every touch event. When one fails, a toast is shown and the
				// event is consumed without any recording step.
				if (!ContextUtils.hasNetwork(getContext())) {
					ToastUtils.displayTextShort(getContext(), "请先连接Wifi或蜂窝网络");
					return true;
				}

				if (!ContextUtils.hasSdCard()) {
					ToastUtils.displayTextShort(getContext(), "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
					return true;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressVoiceButton.setBackgroundResource(R.drawable.btn_voice_ing_sel);
					popLayout.setVisibility(View.VISIBLE);
					timeText.setText("00:60");
					// A new timer is made for each press, and it starts only inside onStart, so
					// the countdown begins when the recorder reports it has started.
					timer = new RecordTimer(Constants.RECORD_MAX_TIME, 1000);
					recorder.start(new StartCallback() {
						@Override
						public void onStart() {
							timer.start();
						}
					});
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// 手指移到按钮上方时标记为取消录音
					if (event.getY() < buttonTop) {
						willCancel = true;
					} else {
						willCancel = false;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					pressVoiceButton.setBackgroundResource(R.drawable.btn_voice_ing_normal);
					popLayout.setVisibility(View.GONE);
					// Cancelling the timer stops its onFinish from stopping the recorder a second
					// time after the finger is lifted.
					timer.cancel();

					if (willCancel) {
						popLayout.setVisibility(View.GONE);
						recorder.stop(new RecordCallback() {
							@Override
							public void onRecordFinished(boolean isSuccess, String recordName) {
								VoiceDialog.this.recordName = recordName;
							}

							@Override
							public void onTooShort() {
							}
						});
						// After a cancelled recording, the button is disabled, the dialog is
						// dismissed, and the file is removed. The file path is built from
						// voicesPath, recordName and ".amr".
						pressVoiceButton.setEnabled(false);
						dismiss();
						FileUtils.deleteQuietly(new File(StoragePaths.voicesPath + File.separator + recordName + ".amr"));
						ToastUtils.displayTextShort(getContext(), "录音已取消");
					} else {
						// The time display is reset to its starting text before the recorder is
						// stopped and the result is handled.
						timeText.setText("00:60");
						recorder.stop(new RecordCallback() {
							@Override
							public void onRecordFinished(boolean isSuccess, String recordName) {
								tooShortLayout.setVisibility(View.GONE);
								resultCallback.onRecordFinished(isSuccess, recordName);
							}
							@Override
							public void onTooShort() {
								tooShortLayout.setVisibility(View.VISIBLE);
								pressVoiceButton.setEnabled(false);
							}
						});
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A system-cancelled gesture is handled like a normal release: the result is
					// delivered, not discarded.
					timer.cancel();
					timeText.setText("00:60");
					recorder.stop(new RecordCallback() {
						@Override
						public void onRecordFinished(boolean isSuccess, String recordName) {
							tooShortLayout.setVisibility(View.GONE);
							resultCallback.onRecordFinished(isSuccess, recordName);
						}
						@Override
						public void onTooShort() {
							tooShortLayout.setVisibility(View.VISIBLE);
							pressVoiceButton.setEnabled(false);
						}
					});
				}
				// Returning true consumes every event, so the button keeps receiving MOVE and UP
				// events after DOWN.
				return true;
			}
		});

		voiceCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setRecordCallback(RecordCallback resultcallback){
		this.resultCallback = resultcallback;
	}

	@Override
	public void show() {
		// The window is shown first, then stretched to the display width, anchored to the bottom,
		// and animated with the voiceDialog style. Touching outside the dialog closes it.
		super.show();
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
		layoutparams.width = display.getWidth();
		getWindow().setAttributes(layoutparams);

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.voiceDialog);
		setCanceledOnTouchOutside(true);
	}
}
