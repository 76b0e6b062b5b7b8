/*
 * Full-width dialog pinned to the bottom of the screen that offers three status choices and a
 * cancel button. Tapping a choice stores 1, 2 or 3 in status, passes that value to the callback if
 * one was given, and then closes the dialog. onCreate inflates the layout and wires the listeners,
 * and show() sizes and places the window once it is visible. Both constructors cast the context to
 * Activity. The one-argument constructor sets no listener, so with it a choice only dismisses the
 * dialog.
 */
package net.quatenex.szxy.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.interfaces.Callback2;

public class StateChangeDialog extends Dialog{
	
	private RelativeLayout rightLayout;
	private RelativeLayout holidayLayout;
	private RelativeLayout outLayout;
	
	private Button cancelBtn;
	
	private final Activity activity;
	
	/**
	 * Holds 0 until a row is tapped, then the code of the last row chosen.
	 */
	private int status = 0;
	
	private Callback2 onSendListener;

	
	public StateChangeDialog(Context context) {
		super(context);
		// The cast throws ClassCastException for a non-Activity context, and show() needs this
		// Activity to reach its WindowManager.
		activity = (Activity) context;
	}
	
	public StateChangeDialog(Context context, int theme,Callback2 onSendListener) {
		super(context, theme);
		activity = (Activity) context;
		this.onSendListener = onSendListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state_chang_dialog);
		
		initWidgets();
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidgets(){
		
		rightLayout = (RelativeLayout) findViewById(R.id.rightLayout);
		holidayLayout = (RelativeLayout) findViewById(R.id.holidayLayout);
		outLayout = (RelativeLayout) findViewById(R.id.outLayout);
		
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		
		cancelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		rightLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The rows map in the order right, holiday, out to the codes 1, 2 and 3.
				status = 1;
				if (onSendListener != null) onSendListener.callback(status);
				dismiss();
			}
			
		});
		holidayLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				status = 2;
				if (onSendListener != null) onSendListener.callback(status);
				dismiss();
			}
			
		});
		outLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				status = 3;
				if (onSendListener != null) onSendListener.callback(status);
				dismiss();
			}
			
		});
		
	}

	/** 
     * 当窗口显示时触发 
     */  
    @SuppressWarnings("deprecation")
	@Override  
    public void show() {  
        // Window attributes are changed after super.show() so they apply to the window that is now
        // created.
        super.show();  
        WindowManager windowManager = activity.getWindowManager();  
        Display display = windowManager.getDefaultDisplay();  
        WindowManager.LayoutParams lp = getWindow().getAttributes();  
        // Setting the width to the display width makes the dialog span the screen; the deprecation
        // suppression covers Display.getWidth().
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);  
        //设置窗口显示的位置  
        getWindow().setGravity(Gravity.BOTTOM);  
        //设置窗口打开时的动画  
        getWindow().setWindowAnimations(R.style.voiceDialog);  
        //当触摸窗口外面时将窗口关闭，如果想让对话框一直显示在屏幕上，可以不设置此选项  
        setCanceledOnTouchOutside(true);  
    }  
 
}
