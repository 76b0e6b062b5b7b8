/*
 * Shows an app's name, version, update time and description from the constructor, with update and
 * cancel buttons. The button listeners are attached in initViews during onCreate, so
 * setUpdateListener and setCancelListener must be called before the first show. A listener left
 * null gives that button no click handler, and neither button dismisses the dialog by itself.
 */
package net.quatenex.szxy.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.android.R;

/**
 * 更新提示框
 */
public class UpdateDialog extends Dialog {

	private Button updateButton;

	private Button cancelButton;

	private ImageView appImage;

	private TextView appNameView;

	private TextView appVersionView;

	private TextView updateTimeView;

	private TextView introduceView;

	private Activity activity;

	String appName;

	String appVersion;

	String updateTime;

	String introduce;

	View.OnClickListener updateListener;

	View.OnClickListener cancelListener;

	public UpdateDialog(final Activity activity, final int theme, String appName,
			String appVersion, String updateTime, String introduce) {
		super(activity, theme);
		this.activity = activity;
		this.appName = appName;
		this.appVersion = appVersion;
		this.updateTime = updateTime;
		this.introduce = introduce;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apk_update_dialog);

		initViews();
	}

	private void initViews() {
		updateButton = (Button) findViewById(R.id.update);
		cancelButton = (Button) findViewById(R.id.cancel);
		appImage = (ImageView) findViewById(R.id.appImage);
		appNameView = (TextView) findViewById(R.id.appName);
		appVersionView = (TextView) findViewById(R.id.appVersion);
		updateTimeView = (TextView) findViewById(R.id.appUpdateTime);
		introduceView = (TextView) findViewById(R.id.versionIntroduce);

		// The current field values are handed to the buttons here; setter calls after onCreate
		// change only the fields.
		updateButton.setOnClickListener(updateListener);
		cancelButton.setOnClickListener(cancelListener);

		appNameView.setText(appName);
		appVersionView.setText(appVersion);
		updateTimeView.setText(updateTime);
		introduceView.setText(introduce);
	}
	
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setUpdateListener(View.OnClickListener updateListener) {
		this.updateListener = updateListener;
	}
}
