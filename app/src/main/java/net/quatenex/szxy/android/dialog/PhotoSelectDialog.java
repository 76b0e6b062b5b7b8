/*
 * A full-width dialog anchored to the bottom of the screen that offers up to four action buttons.
 * One constructor picks a preset by type, which relabels and hides buttons. The other constructor
 * only decides whether the video button is forced visible. Callers register click listeners before
 * the first show, because initViews wires them once in onCreate. Cancel falls back to dismissing
 * the dialog when no cancel listener is set.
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
 * 自定义手机底部选择dialog
 */
public class PhotoSelectDialog extends Dialog {
	private final Activity activity;
	
	/**
	 * The buttons keep generic names, but their roles change with type. For example, under type 3
	 * the album button saves the image and the photo button starts QR recognition, so
	 * takePhotoListener receives that click.
	 */
	private Button chooseAlbumButton;
	private Button takePhotoButton;
	private Button takeVideoButton;
	private Button cancelButton;
	
	private boolean showTakeVideo;
	private int type = 0;  //0表示默认、1表示保存图片和分享至班级群组、2表示保存图片和分享至班级相册、3表示保存图片和识别二维码
	
	/**
	 * This constructor leaves showTakeVideo false, so video visibility comes only from the type
	 * preset.
	 */
	public PhotoSelectDialog(Context context, int type) {
		super(context, R.style.dialog);
		activity = (Activity)context;
		this.type = type;
	}
	
	/**
	 * This constructor leaves type at 0, so the layout's own labels and visibility are kept.
	 */
	public PhotoSelectDialog(Context context, boolean showTakeVideo) {
		super(context, R.style.dialog);
		activity = (Activity) context;
		this.showTakeVideo = showTakeVideo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_photo);
		initViews();
	}

	private void initViews() {
		chooseAlbumButton = (Button) findViewById(R.id.chooseAlbumBtn);
		takePhotoButton = (Button) findViewById(R.id.takePhotoBtn);
		takeVideoButton = (Button) findViewById(R.id.takeVideoBtn);
		cancelButton = (Button) findViewById(R.id.cancelBtn);
		// Type 0 and any unknown value fall to default, which leaves the layout unchanged.
		switch (type) {
		case 1:
			chooseAlbumButton.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.GONE);
			takeVideoButton.setVisibility(View.VISIBLE);
			chooseAlbumButton.setText("保存图片");
			takeVideoButton.setText("分享至班级群组");
			break;
		case 2:
			chooseAlbumButton.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
			takeVideoButton.setVisibility(View.GONE);
			chooseAlbumButton.setText("保存图片");
			takePhotoButton.setText("分享至班级相册");
			break;
		case 3:
			chooseAlbumButton.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
			takeVideoButton.setVisibility(View.GONE);
			chooseAlbumButton.setText("保存图片");
			takePhotoButton.setText("识别二维码");
			break;
		default:
			break;
		}
		// This runs after the switch, so showTakeVideo can only make the video button visible,
		// never hide it.
		if(showTakeVideo){
			takeVideoButton.setVisibility(View.VISIBLE);
		}
		
		// A button whose listener was not set before onCreate gets no click handler here, and
		// setting a listener later does not attach it.
		if(chooseAlbumListener != null){
			chooseAlbumButton.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					chooseAlbumListener.onClick(v);
				}
			});
		}
		
		if(takePhotoListener != null){
			takePhotoButton.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					takePhotoListener.onClick(v);
				}
			});
		}
		
		if(takeVideoListener != null){
			takeVideoButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					takeVideoListener.onClick(v);
				}
			});
		}
		
		// With no cancel listener, the cancel button dismisses the dialog.
		if(cancelListener != null){
			cancelButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelListener.onClick(v);
				}
			});
		}else{
			cancelButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	public void show() {
		// super.show runs first so that the window exists and its attributes can be changed.
		super.show();
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
		// The dialog width is stretched to the full display width, so it spans the screen edge to
		// edge at the bottom.
		layoutparams.width = display.getWidth();
		getWindow().setAttributes(layoutparams);

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.voiceDialog);
		setCanceledOnTouchOutside(true);
	}

	private View.OnClickListener chooseAlbumListener;
	private View.OnClickListener takePhotoListener;
	private View.OnClickListener cancelListener;
	private View.OnClickListener takeVideoListener;
	
	public void setTakeVideoListener(View.OnClickListener takeVideoListener) {
		this.takeVideoListener = takeVideoListener;
	}

	public void setChooseAlbumListener(View.OnClickListener chooseAlbumListener) {
		this.chooseAlbumListener = chooseAlbumListener;
	}

	public void setTakePhotoListener(View.OnClickListener takePhotoListener) {
		this.takePhotoListener = takePhotoListener;
	}
}
