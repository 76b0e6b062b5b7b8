/*
 * Shows four intro images as swipeable pages in a ViewPage. Only the last page reveals a jump
 * image, which opens FrameActivity and closes this screen.
 */
package net.quatenex.szxy.android.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obnetec.bigappleui.viewpage.ViewPage;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.util.ImageUtils;

/**
 * 欢迎引导页
 */
public class WelcomeActivity extends BaseActivity {
	/**
	 * 页卡
	 */
	@InjectView(R.id.viewPage)
	private ViewPage viewPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		initViews();
	}

	/**
	 * 初始化引导页，最后一页显示跳转按钮
	 */
	private void initViews() {
		// Clears any pages and returns to the first screen, so the pages are rebuilt from a fresh
		// start.
		viewPage.removeAllViews();
		viewPage.setOffset(0);
		viewPage.setToScreen(0);
		int[] imgRawIds = new int[] {
				R.drawable.img_introductory_pages1,
				R.drawable.img_introductory_pages2,
				R.drawable.img_introductory_pages3,
				R.drawable.img_introductory_pages4 };
		for (int i = 0; i < imgRawIds.length; i++) {
			View inflate = LayoutInflater.from(this).inflate(
					R.layout.welcome_viewpage_imagelayout, null);
			ImageView imageView = (ImageView) inflate
					.findViewById(R.id.welComeImg);
			imageView.setImageBitmap(ImageUtils.decodeRawResource(this,
					imgRawIds[i]));
			// Only the last page, index 3 of the four images, shows the jump button.
			if (i == imgRawIds.length - 1) {
				ImageView welcomeText = (ImageView) inflate
						.findViewById(R.id.jumpText);
				welcomeText.setVisibility(View.VISIBLE);
				welcomeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(WelcomeActivity.this,
								FrameActivity.class);
						startActivity(intent);
						// Finishing means that pressing back from FrameActivity does not return to
						// the intro.
						WelcomeActivity.this.finish();
					}
				});
			}
			viewPage.addView(inflate);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the inflated pages with their decoded bitmaps when the screen is destroyed.
		viewPage.removeAllViews();
	}
}
