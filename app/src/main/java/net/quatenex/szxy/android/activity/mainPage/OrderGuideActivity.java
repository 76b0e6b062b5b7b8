/*
 * Order guide screen: shows three notice texts taken from NoticeUtils and offers three buttons
 * that open the meal query, school query and account opening screens. Each forward navigation uses
 * the pull_in_right and push_out_left slide, and the return button plays the reverse pair.
 */
package net.quatenex.szxy.android.activity.mainPage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.openAccount.OpenUserFirstActivity;
import net.quatenex.szxy.android.activity.sx.QueryByMealActivity;
import net.quatenex.szxy.android.activity.sx.QueryBySchoolActivity;
import net.quatenex.szxy.android.changelog.NoticeUtils;

public class OrderGuideActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.method1Detail)
	private TextView method1Detail;
	@InjectView(R.id.method2Detail)
	private TextView method2Detail;
	@InjectView(R.id.method3Detail)
	private TextView method3Detail;
	@InjectView(R.id.feeServiceBtn)
	private Button feeServiceBtn;
	@InjectView(R.id.schoolClassBtn)
	private Button schoolClassBtn;
	@InjectView(R.id.openUserBtn)
	private Button openUserBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_guide);

		initWidgets();
	}

	private void initWidgets() {
		title.setText("订购指南");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new ReturnOnclickListener());

		// Keys 2, 3 and 4 of the map feed the three detail views in that order. A key missing from
		// the map gives null text.
		method1Detail.setText(NoticeUtils.getNoticeMap().get(2));
		method2Detail.setText(NoticeUtils.getNoticeMap().get(3));
		method3Detail.setText(NoticeUtils.getNoticeMap().get(4));

		// Fee service and school class both pass the same extra "type" with value 1; only the
		// target class differs.
		feeServiceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// setFlags replaces all flags with NO_USER_ACTION, which keeps onUserLeaveHint
				// from being called on this activity when the new one comes to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("type", 1);
				intent.setClass(OrderGuideActivity.this,
						QueryByMealActivity.class);
				OrderGuideActivity.this.startActivity(intent);

				// Called after startActivity so the slide animation applies to that transition.
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});

		schoolClassBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("type", 1);
				intent.setClass(OrderGuideActivity.this,
						QueryBySchoolActivity.class);
				OrderGuideActivity.this.startActivity(intent);

				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});

		// Unlike the two query buttons, account opening passes no "type" extra.
		openUserBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(OrderGuideActivity.this,
						OpenUserFirstActivity.class);
				OrderGuideActivity.this.startActivity(intent);

				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});
	}

	/**
	 * Shared return handler: finishes and plays the reverse of the forward slide, pull_in_left
	 * with push_out_right.
	 */
	private class ReturnOnclickListener implements View.OnClickListener {
		public void onClick(View v) {
			OrderGuideActivity.this.finish();
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		}
	}

}
