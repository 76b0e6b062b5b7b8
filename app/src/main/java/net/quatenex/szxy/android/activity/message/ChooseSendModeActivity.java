/*
 * Lets the user pick a sending mode and opens the matching send screen. The boolean "isNotice"
 * extra, read in onCreate before the listeners are wired, decides what the message-mode row does.
 * When it is true, itemLayout2 is hidden and the row opens SendClassNoticeActivity; otherwise
 * itemLayout2 is shown and the row opens SendHomeworkActivity. The colour and voice rows open
 * SendMmsActivity and SendVoiceHomeworkActivity in both cases.
 */
package net.quatenex.szxy.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.activity.mms.SendMmsActivity;

/**
 * 选择发送模式
 */
public class ChooseSendModeActivity extends TitleBaseActivity {

	@InjectView(R.id.colorModeLayout)
	private RelativeLayout colorModeLayout;// 彩信
	@InjectView(R.id.itemLayout2)
	private LinearLayout itemLayout2;
	@InjectView(R.id.msgModeLayout)
	private RelativeLayout msgModeLayout;// 短信班级群发/短信作业
	@InjectView(R.id.voiceModeLayout)
	private RelativeLayout voiceModeLayout;// 语音作业
	
	/**
	 * Defaults to false, so an intent without the extra gets the homework branch.
	 */
	private boolean isNotice = false;//是否通知
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_mode_choose);
		
		// Must be read before initWidgits, because the branch there is chosen once from this
		// value; changing the field later does not rewire the listeners.
		isNotice = getIntent().getBooleanExtra("isNotice", false);
		initWidgits();
	}
	
	@Override
	protected TitleConfig initTitle() {
		String titleTxt = "请选择模式";
		String rightBtnTxt = "";
        // Empty right-button text and a null listener, so only the return button is given an
        // action here.
        View.OnClickListener rightBtnListener = null;
        View.OnClickListener returnBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        };
       
        return new TitleConfig(titleTxt, returnBtnListener, rightBtnTxt, rightBtnListener);
	}
	
	private void initWidgits(){
		if (isNotice) {
			itemLayout2.setVisibility(View.GONE);
			msgModeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();  
				    // FLAG_ACTIVITY_NO_USER_ACTION keeps this screen's onUserLeaveHint from being
				    // called as the send screen comes forward; setFlags replaces any flags already
				    // on the intent, and each listener below builds its intent the same way.
				    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION); 
					intent.setClass(ChooseSendModeActivity.this, SendClassNoticeActivity.class);
					startActivity(intent);
				}
			});
			
		} else {
			itemLayout2.setVisibility(View.VISIBLE);
			msgModeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();  
				    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION); 
					intent.setClass(ChooseSendModeActivity.this, SendHomeworkActivity.class);
					startActivity(intent);
				}
			});
		}
		
		// The colour and voice listeners are set whatever isNotice is.
		colorModeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();  
			    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION); 
				intent.setClass(ChooseSendModeActivity.this, SendMmsActivity.class);
				startActivity(intent);
			}
		});
		
		voiceModeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
			    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION); 
				intent.setClass(ChooseSendModeActivity.this, SendVoiceHomeworkActivity.class);
				startActivity(intent);
			}
		});
	}
}
