/*
 * Shows a swipeable intro of four full-screen images and leaves for FrameActivity once the user
 * taps an entry on the last page. onCreate builds the two click listeners first and then the
 * pages, because the last page's views are wired to those listener fields as they are built. Both
 * listeners start FrameActivity and finish this activity; the second one also starts a download
 * through DownloadService first. The pager's children are cleared again in onDestroy.
 */
package net.quatenex.szxy.android.activity.welcome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetec.bigappleui.viewpage.ViewPage;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.model.StartActivityModel;
import net.quatenex.szxy.android.service.DownloadService;
import net.quatenex.szxy.android.util.BitmapUtils;

public class WelcomeActivity extends BaseActivity {
	@InjectView(R.id.viewPage)
	private ViewPage viewPage;

	/**
	 * Attached to the last page's text link in both install cases; it must be assigned before
	 * initWight runs, or the link gets a null listener.
	 */
	private View.OnClickListener onClickListener;
	/**
	 * Attached only when the install check below reports false.
	 */
	private View.OnClickListener toDownLoadXYJListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Listeners must exist before the pages take references to them.
		initListener();
		initWight();
	}

	private void initWight() {
		// Clears any earlier pages and returns to the first screen, so building always starts from
		// page one.
		viewPage.removeAllViews();
		viewPage.setOffset(0);
		viewPage.setToScreen(0);
		final int[] pageImgRes = { R.drawable.img_introductory_pages1, R.drawable.img_introductory_pages2,
				R.drawable.img_introductory_pages3, R.drawable.img_introductory_pages4 };

		// Each image gets its own inflated layout; with four resources, only index 3 enters the
		// last-page branch.
		for (int i = 0; i < pageImgRes.length; i++) {
			View picView = LayoutInflater.from(this).inflate(R.layout.welcome_viewpage_imagelayout, null);
			ImageView welComeImg = (ImageView) picView.findViewById(R.id.welComeImg);
			Bitmap bitmapDetail = BitmapUtils.readBitMap(this, pageImgRes[i]);
			welComeImg.setImageBitmap(bitmapDetail);
			if (i == pageImgRes.length - 1) {
				TextView jumpText = (TextView) picView.findViewById(R.id.jumpText);
				ImageView jumpView = (ImageView) picView.findViewById(R.id.jumpView);
				// Decides only whether the download icon is shown; the underlined text link to
				// continue is shown in both cases.
				boolean installed = StartActivityModel.isAppInstalled("com.talrorel.school.add", this);
				if (installed) {
					jumpText.setVisibility(View.VISIBLE);
					jumpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					jumpText.setOnClickListener(onClickListener);
					// INVISIBLE hides the icon but keeps its space, so the page layout matches the
					// other case.
					jumpView.setVisibility(View.INVISIBLE);
				} else {
					// 未安装校园家时，同时显示下载校园家的入口
					jumpText.setVisibility(View.VISIBLE);
					jumpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					jumpText.setOnClickListener(onClickListener);
					jumpView.setVisibility(View.VISIBLE);
					jumpView.setOnClickListener(toDownLoadXYJListener);
				}
			}
			viewPage.addView(picView);
		}
	}

	private void initListener() {
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// NO_USER_ACTION keeps the switch from firing this activity's onUserLeaveHint;
				// finish then drops the intro so Back does not return to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(WelcomeActivity.this, FrameActivity.class);
				startActivity(intent);
				finish();
			}
		};

		toDownLoadXYJListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String info = "http://dl.download.example/app/apk/xiaoyuan_xxtshxYDY.apk";
				String appName = "校园家";
				// The download starts before leaving, then the flow continues exactly like the
				// plain link.
				DownloadService.luanch(WelcomeActivity.this, appName, info, R.drawable.xy_launcher);

				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(WelcomeActivity.this, FrameActivity.class);
				startActivity(intent);
				finish();
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the page views once the activity is gone.
		viewPage.removeAllViews();
	}
}
