/*
 * Confirmation dialog with content text, an optional title, and OK and cancel buttons with
 * caller-supplied labels and DialogInterface listeners. initViews, run from onCreate, fills
 * defaults: empty content becomes placeholder text, and a missing listener becomes one that
 * dismisses. Each button calls its listener and then dismisses this dialog. The second constructor
 * adds a title; the first leaves it null.
 */
package net.quatenex.szxy.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;

/**
 * 带两个按钮的Dialog
 */
public class TwoButtonDialog extends Dialog {
	private final Context context;
	private String title;
	private String content;
	private final String okText;
	private DialogInterface.OnClickListener okListener;
	private final String cancelText;
	private DialogInterface.OnClickListener cancelListener;

	private TextView titleView;
	private TextView contentView;
	private Button okButton;
	private Button cancelButton;

	public TwoButtonDialog(final Context context, final int theme, final String content, 
			final String okText, final DialogInterface.OnClickListener okListener,
			final String cancelText, final DialogInterface.OnClickListener cancelListener){
		super(context, theme);
		this.context = context;
		this.content = content;
		this.okText = okText;
		this.okListener = okListener;
		this.cancelText = cancelText;
		this.cancelListener = cancelListener;
	}
	
	public TwoButtonDialog(final Context context, final int theme, final String content, 
			final String okText, final DialogInterface.OnClickListener okListener,
			final String cancelText, final DialogInterface.OnClickListener cancelListener,String title){
		super(context, theme);
		this.context = context;
		this.content = content;
		this.okText = okText;
		this.okListener = okListener;
		this.cancelText = cancelText;
		this.cancelListener = cancelListener;
		this.title = title;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_twobtn_dialog);

		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.titleText);
		contentView = (TextView) findViewById(R.id.contentText);
		okButton = (Button) findViewById(R.id.btnOK);
		cancelButton = (Button) findViewById(R.id.btnCancel);

		// Listeners receive this separate Dialog, which is never shown, not TwoButtonDialog
		// itself. Dismissing it does not close this dialog, which is why each button also calls
		// TwoButtonDialog.this.dismiss().
		final Dialog dialog = new Dialog(context, R.style.dialog);

		// Empty or null content is shown as placeholder text instead of a blank view.
		if (Validators.isEmpty(content)) {
			content = "请输入内容";
		}
		if (Validators.isEmpty(okText)) {
			content = "请输入按钮1内容";
		}
		if (Validators.isEmpty(cancelText)) {
			content = "请输入按钮2内容";
		}

		// Default listeners dismiss the DialogInterface they receive, which is the helper dialog
		// above.
		if (okListener == null) {
			okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog,
						final int which) {
					dialog.dismiss();
				}
			};
		}

		if (cancelListener == null) {
			cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog,
						final int which) {
					dialog.dismiss();
				}
			};
		}

		// A null title leaves the title view at its layout visibility; an empty string still makes
		// it visible.
		if(title != null) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		
		contentView.setText(content);
		// Lets long content scroll inside the TextView instead of being cut off.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

		okButton.setText(okText);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Both buttons pass 0 as which, so a single listener shared by both cannot tell
				// them apart by that argument.
				okListener.onClick(dialog, 0);
				TwoButtonDialog.this.dismiss();
			}
		});

		cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				cancelListener.onClick(dialog, 0);
				TwoButtonDialog.this.dismiss();
			}
		});
	}

}
