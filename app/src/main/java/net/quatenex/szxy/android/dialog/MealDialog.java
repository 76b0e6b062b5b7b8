/*
 * A centred, non-cancelable notice that shows an image and a message, with a close button. Callers
 * set the text, the image and an optional close listener, then call show. Those values are read
 * only once, when onCreate builds the views on the first show.
 */
package net.quatenex.szxy.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quatenex.szxy.android.R;

public class MealDialog extends Dialog {
	private final Activity activity;

	/**
	 * Both fields must be set before the first show, because initViews reads them only once.
	 */
	private String text;
	private int imageResId;

	public MealDialog(Context context) {
		super(context, R.style.dialog);
		activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_meal);
		initViews();
	}

	private void initViews() {
		LinearLayout dialogMealLayout = (LinearLayout) findViewById(R.id.dialogMealLayout);
		ImageView image = (ImageView) findViewById(R.id.image);
		TextView textView = (TextView) findViewById(R.id.text);
		Button closeButton = (Button) findViewById(R.id.dialogCloseBtn);
		dialogMealLayout.setVisibility(View.VISIBLE);
		textView.setText(text != null ? text : "");
		// A value of 0 means no image was set, so the order-success icon is used.
		image.setImageResource(imageResId != 0 ? imageResId : R.drawable.icon_order_success);
		// A custom close listener replaces dismissal completely, so the listener has to dismiss
		// the dialog itself if it should close.
		if (closeListener != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeListener.onClick(v);
				}
			});
		} else {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	public void show() {
		super.show();
		getWindow().setGravity(Gravity.CENTER);
		// The dialog is made non-cancelable after it is shown, so the back key and outside touches
		// do not close it. Only the close button can.
		this.setCancelable(false);
	}

	private View.OnClickListener closeListener;

	/**
	 * This takes effect only if it is called before the first show.
	 */
	public void setCloseListener(View.OnClickListener closeListener) {
		this.closeListener = closeListener;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageResource(int imageResId) {
		this.imageResId = imageResId;
	}

}
