/*
 * Forwards a click to the given activity's onBackPressed, so any view using this listener behaves
 * exactly like the back key.
 */
package net.quatenex.szxy.android.activity.video;

import android.app.Activity;
import android.view.View;

/**
 * 点击即返回：与按返回键相同
 */
public class BackClickListener implements View.OnClickListener {
	private final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
