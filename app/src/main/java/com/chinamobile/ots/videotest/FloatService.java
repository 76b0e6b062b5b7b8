/*
 * Shows a draggable overlay during a video test with the download speed, the total buffering time
 * and the play time, and mirrors those values into VideoTestSettings.Video. onStartCommand sets
 * the shared isrun flag, inflates the view, adds it to the window manager, registers a broadcast
 * receiver and starts a thread that samples received traffic each second. The thread posts
 * MSG_SHOW_SPEED to handler, whose dataRefresh writes the views, while the receiver updates
 * strContent, totalBuffer and visibility. onDestroy undoes each step and records the final play
 * time.
 */
package com.chinamobile.ots.videotest;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.ots.videotest.data.VideoTestSettings;
import com.chinamobile.ots.util.log.OTSLog;
import com.chinamobile.ots.videotest.util.TimesUtil;

import java.text.DecimalFormat;

public class FloatService extends Service{
	WindowManager wm;
	WindowManager.LayoutParams wmParams;
	statusBroacastReceiver receiver;
	TextView txstatus,txspeed,txCurrentTime;
	ImageView iv;
	View view;
    String strContent,currentSpeed;
    /**
     * Received-traffic totals in KB, sampled one second apart by the speed thread.
     */
    long startBit = 0;
    long endBit = 0;
    /**
     * Counts refreshes during which playback is not complete; refreshes come about once a second,
     * so the value is treated as seconds and multiplied by 1000 for TimesUtil.
     */
    int executeTime_new=0;
    /**
     * Sum of the buffer_value extras from buffering broadcasts, shown as milliseconds.
     */
    long totalBuffer = 0;
    int state;
    /**
     * x and y are the current raw screen point with y moved up 25 px, mTouchStart is the touch
     * offset inside the view, and StartX and StartY hold the point of the last ACTION_DOWN.
     */
    float x,y,mTouchStartX,mTouchStartY,StartX,StartY;
    
    Thread speedThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/** 动态变更全局状态 */
		VideoTestSettings.Video.isrun = true;

		/** 初始化组件 */
		initCompent();
		createView();

		/** 广播注册 */
		registerReceiver();

		// Runs off the main thread and only hands results to handler, since the views may only be
		// touched on the main thread.
		speedThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (VideoTestSettings.Video.isrun) {
					startBit = getTotalRxByts();
					try {
						// The interrupt from onDestroy lands here and ends the thread at once.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					endBit = getTotalRxByts();
					// KB received in about one second, so KB/s; for example 300 becomes
					// "2.34Mbps".
					long currentBytes = endBit - startBit;
					currentSpeed = changeCurrentSpeed(currentBytes);
					handler.sendEmptyMessage(VideoTestActivity.MSG_SHOW_SPEED);
				}
			}
		});
		speedThread.start();
		
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		speedThread.interrupt();
		// Stores the final play time before the counter is reset.
		VideoTestSettings.Video.setTestTime(OTS_VideoTestDoor.languageManager.getString("play_time")
				+ TimesUtil.getFormatTime(executeTime_new * 1000));
		executeTime_new = 0;
		if (wm != null) {
			wm.removeView(view);
		}
		VideoTestSettings.Video.isrun = false;
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	  
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VideoTestActivity.MSG_SHOW_SPEED:
			    dataRefresh();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
    
	long getTotalRxByts() {
		// Device-wide bytes received since boot, in KB; 0 when the counter is unsupported, which
		// yields a speed of 0.
		return TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED ? 0: (TrafficStats.getTotalRxBytes() / 1024);
	}

    /**
     * The argument is KB per second; 128 KB is 1024 kbit, taken as 1 Mbps. Example: 256 gives
     * "2.00Mbps", 64 gives "512kbps".
     */
    String changeCurrentSpeed(long currentKbps) {
		String currSpeed = null;
		// Long division, so this is true exactly when the input is 128 or more.
		if((currentKbps) / 128 >= 1.0f){
			DecimalFormat df = new DecimalFormat("#.00");
			float f = (float)(currentKbps) / 128;
			currSpeed = df.format(f)+"Mbps";
		}else{
			currSpeed = currentKbps * 8 + "kbps";
		}
		return currSpeed;
    }
    
    
	/** 创建悬浮view并设置touch事件 */
	@SuppressLint("ClickableViewAccessibility")
	private void createView() {
		SharedPreferences.Editor editor = getSharedPreferences(
				"float_flag", 0).edit();
		editor.putInt("float", 1);
		editor.commit();
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		wmParams = new LayoutParams();
		// An overlay above other apps; adding it needs the draw-over-apps permission.
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		/** 悬浮窗口对齐左上角 */
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = 1;
		// view must already be inflated by initCompent, which onStartCommand calls first.
		wm.addView(view, wmParams);
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = event.getRawX();
				y = event.getRawY()-25;
				OTSLog.i(VideoTestActivity.TAG, "currX"+x+"====currY"+y);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					state = MotionEvent.ACTION_DOWN;
					StartX = x;
					StartY = y;
					// Offset of the finger inside the view, kept so dragging does not make the
					// view jump; for example, grabbing it 10 px from its left edge at raw x 200
					// puts wmParams.x at 190.
					mTouchStartX =  event.getX();
					mTouchStartY = event.getY();
					OTSLog.i(VideoTestActivity.TAG, "startX"+mTouchStartX+"====startY"+mTouchStartY);
					break;
				case MotionEvent.ACTION_UP:
					state = MotionEvent.ACTION_UP;
					updateViewPosition();
					mTouchStartX=mTouchStartY = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					state = MotionEvent.ACTION_MOVE;
					updateViewPosition();
					break;

				default:
					break;
				}
				// Consuming every event keeps the MOVE and UP events coming to this listener.
				return true;
			}
		});

		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent stopFloatWindow = new Intent();
				stopFloatWindow.setClass(getApplication(),FloatService.class);
				// Stopping the service runs onDestroy, which removes the overlay.
				stopService(stopFloatWindow);
			}
		}); 
		      		
	}

	void updateViewPosition() {
		// Gravity is LEFT|TOP, so these are offsets from the top-left corner.
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(view, wmParams);
	}

    /** 初始化各个组件 */
	private void initCompent() {
		view = LayoutInflater.from(getApplication()).inflate(
				MResource.getIdByName(getApplication(), "layout",
						"auto_engine_video_floatservice_layout"), null);
		txstatus = (TextView) view.findViewById(MResource.getIdByName(getApplication(),
				"id", "currentstatus"));
		txspeed = (TextView) view.findViewById(MResource.getIdByName(getApplication(),
				"id", "currentspeed"));
		txCurrentTime = (TextView) view.findViewById(MResource.getIdByName(
				getApplication(), "id", "currentTime"));
		iv = (ImageView) view.findViewById(MResource.getIdByName(getApplication(),
				"id", "img2"));
		iv.setVisibility(View.GONE);
	}

	private void registerReceiver() {
		receiver = new statusBroacastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrerel.broadcast.playstatus");
		filter.addAction("com.evrerel.videobuffering");
		filter.addAction("com.evrerel.close.float");
		filter.addAction("com.evrerel.show.float");
		registerReceiver(receiver, filter);
	}

    /** 刷新悬浮窗显示数据 */
	public void dataRefresh() {
		VideoTestSettings.Video.currenSpeed = currentSpeed;
		// With no buffering yet the shared value shows "--", while the on-screen text below still
		// shows 0ms.
		if (totalBuffer > 0) {
			VideoTestSettings.Video.currentTime = OTS_VideoTestDoor.languageManager
					.getString("current_total_buffer_time") + totalBuffer + "ms";
		} else {
			VideoTestSettings.Video.currentTime = OTS_VideoTestDoor.languageManager
					.getString("current_total_buffer_time") + "--";
		}
		txCurrentTime.setText(OTS_VideoTestDoor.languageManager.getString("current_total_buffer_time") + totalBuffer + "ms");
		// strContent stays null until the first play status broadcast, so play time starts
		// counting only then.
		if (strContent != null) {
			VideoTestSettings.Video.setTestTime(OTS_VideoTestDoor.languageManager.getString("play_time")
					+ TimesUtil.getFormatTime(executeTime_new * 1000));
			// While the status lacks the localized completion text, the counter advances by one
			// per refresh; after completion it stays fixed.
			if (!strContent
					.contains(OTS_VideoTestDoor.languageManager.getString("video_playback_complete"))) {
				VideoTestSettings.Video.setTestTime(OTS_VideoTestDoor.languageManager.getString("play_time")
						+ TimesUtil.getFormatTime(executeTime_new * 1000));
				executeTime_new++;
			} else {
				VideoTestSettings.Video.setTestTime(OTS_VideoTestDoor.languageManager.getString("play_time")
						+ TimesUtil.getFormatTime(executeTime_new * 1000));
			}
		}
		txspeed.setText(OTS_VideoTestDoor.languageManager.getString("the_current_speed")
				+ currentSpeed);
	}

    /** 状态广播接收器接收到广播后的一些数据处理 */
	class statusBroacastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.evrerel.broadcast.playstatus".equals(intent.getAction())) {
				OTSLog.d(VideoTestActivity.TAG, "状态广播收到");
				strContent = intent.getExtras().getString("status");
			}
			if ("com.evrerel.videobuffering".equals(intent.getAction())) {
				String currentValue = intent.getExtras().getString(
						"buffer_value");
				if (currentValue != null) {
					try {
						// Values add up across broadcasts; a null value is skipped and a
						// non-numeric one is logged and ignored.
						totalBuffer += Long.parseLong(currentValue);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						
					}
				}
				OTSLog.d(VideoTestActivity.TAG, "视频缓冲" + totalBuffer + "ms");
			}
			if ("com.evrerel.close.float".equals(intent.getAction())) {
				// INVISIBLE hides the overlay but leaves it attached to the window manager.
				view.setVisibility(View.INVISIBLE);
				OTSLog.d(VideoTestActivity.TAG, "隐藏悬浮框");
			}
			if ("com.evrerel.show.float".equals(intent.getAction())) {
				view.setVisibility(View.VISIBLE);
				OTSLog.d(VideoTestActivity.TAG, "显示悬浮款");
			}
		}

	}
    
    /** 对imageview画个视觉效果提示 */
	public void showImg() {
		// A pointer within 1.5 px of the down point on both axes counts as a tap and reveals the
		// close image; otherwise a visible image is hidden.
		if (Math.abs(x - StartX) < 1.5 && Math.abs(y - StartY) < 1.5 && !iv.isShown()) {
			iv.setVisibility(View.VISIBLE);
		} else {
			if (iv.isShown())
				iv.setVisibility(View.GONE);
		}
	}

}
