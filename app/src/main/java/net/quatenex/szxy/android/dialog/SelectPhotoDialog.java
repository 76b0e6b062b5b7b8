/*
 * Bottom-sheet dialog with album, photo, optional video and cancel buttons, whose labels and
 * visibility depend on the constructor mode. onCreate runs on the first show and attaches a click
 * handler only to buttons whose listener is non-null at that moment. Each handler reads its
 * listener field when clicked, so swapping one non-null listener for another later still takes
 * effect. show() then stretches the window to the display width, pins it to the bottom and sets an
 * animation.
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

import net.quatenex.szxy.android.R;

/**
 * 选择拍照or选择相册的dialog
 */
public class SelectPhotoDialog extends  Dialog {

	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
	 * show() uses this activity's window manager for the width.
	 */
	private final Activity activity;
	
	private Button chooseAlbumBtn;
	private Button takePhotoBtn;
	private Button cancelBtn;


	private View.OnClickListener chooseAlbumBtnListener; //选择相册
	private View.OnClickListener takePhotoBtnListener; //拍照
	private View.OnClickListener cancelBtnListener;   //取消
	/**
	 * Any value other than 1 or 2 keeps the layout's own button texts.
	 */
	private int type = 0;// type==1表示班级圈非编辑态，type==2表示班级相册
	
	private Button takeVideoBtn;// 上传视频
	private View.OnClickListener takeVideoBtnListener;
	/**
	 * Only the second constructor sets this; the first leaves it false.
	 */
	private boolean isShowTakeVieo;//是否显示拍视频

	public SelectPhotoDialog(Context context,int type) {
		super(context, R.style.dialog);
		activity = (Activity) context;
		this.type = type;
	}

	public SelectPhotoDialog(Context context,boolean isShowTakeVieo) {
		super(context, R.style.dialog);
		activity = (Activity) context;
		this.isShowTakeVieo = isShowTakeVieo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_photo);
		initWidgits();
	}

	
	private void initWidgits(){
		this.chooseAlbumBtn = (Button) findViewById(R.id.chooseAlbumBtn);
		this.takePhotoBtn =( Button) findViewById(R.id.takePhotoBtn);
		this.takeVideoBtn =( Button) findViewById(R.id.takeVideoBtn);
		this.cancelBtn = (Button) findViewById(R.id.cancelBtn);

		// For type 1, three buttons are relabelled and the video button is made visible. For type
		// 2, only two buttons are relabelled.
		switch (type) {
		case 1:
			chooseAlbumBtn.setText("保存图片");
			takePhotoBtn.setText("分享到班圈");
			takeVideoBtn.setVisibility(View.VISIBLE);
			takeVideoBtn.setText("分享至班级群组");
			break;
		case 2:
			chooseAlbumBtn.setText("保存图片");
			takePhotoBtn.setText("分享至班级相册");
			break;
		default:
			break;
		}

		// The video button can be made visible either by type 1 or by this flag.
		if (isShowTakeVieo) {
			takeVideoBtn.setVisibility(View.VISIBLE);
		}
		
		
		if (chooseAlbumBtnListener != null) {
			chooseAlbumBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseAlbumBtnListener.onClick(v);
				}
			});
		}

		if (takePhotoBtnListener != null) {
			takePhotoBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					takePhotoBtnListener.onClick(v);
				}
			});
		}
		
		if (takeVideoBtnListener != null) {
			takeVideoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					takeVideoBtnListener.onClick(v);
				}
			});
		}

		// Cancel always gets a handler. A caller's listener replaces the default dismiss, so that
		// listener must dismiss the dialog itself if needed.
		if (cancelBtnListener != null) {
			this.cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelBtnListener.onClick(v);
				}
			});
		} else {
			this.cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		
	}


	@Override
	public void show() {
		// super.show() comes first so the dialog is created and its window exists before its
		// attributes are changed.
		super.show();
	
		//使其全屏显示
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		//设置显示位置
		getWindow().setGravity(Gravity.BOTTOM);
		//设置动画
		getWindow().setWindowAnimations(R.style.voiceDialog);
	
		// Lets a tap outside the window cancel the dialog.
		setCanceledOnTouchOutside(true);
	}

	
	/**
	 * Setting a listener after the first show cannot attach a handler that was skipped because the
	 * listener was null then.
	 */
	public void setChooseAlbumBtnListener(View.OnClickListener chooseAlbumBtnListener) {
		this.chooseAlbumBtnListener = chooseAlbumBtnListener;
	}

	public void setTakePhotoBtnListener(View.OnClickListener takePhotoBtnListener) {
		this.takePhotoBtnListener = takePhotoBtnListener;
	}

	public void setCancelBtnListener(View.OnClickListener cancelBtnListener) {
		this.cancelBtnListener = cancelBtnListener;
	}
	

	public void setTakeVideoBtnListener(View.OnClickListener takeVideoBtnListener) {
		this.takeVideoBtnListener = takeVideoBtnListener;
	}
	
}
