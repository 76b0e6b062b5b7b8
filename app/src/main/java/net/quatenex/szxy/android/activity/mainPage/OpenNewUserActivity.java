/*
 * Shows a guide screen for opening service as a new user, with notice texts and four buttons that
 * each open another screen. onCreate sets the layout and then calls initViews once, which fills
 * the title and notice texts and attaches the click handlers. Each handler builds a new Intent,
 * sets the same launch flag, adds any extras, and starts the target activity. This screen is never
 * finished by a button, so going back from a target returns here.
 */
package net.quatenex.szxy.android.activity.mainPage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.activateUser.ActivateUserFirstActivity;
import net.quatenex.szxy.android.activity.openUser.OpenUserFirstActivity;
import net.quatenex.szxy.android.activity.sx.QueryByMealActivity;
import net.quatenex.szxy.android.activity.sx.QueryBySchoolActivity;
import net.quatenex.szxy.android.changelog.NoticeUtils;

/**
 * 新用户开通
 */
public class OpenNewUserActivity extends BaseActivity {
	@InjectView(R.id.returnBtn)
	private Button backButton;

	@InjectView(R.id.title)
	private TextView titleText;

	@InjectView(R.id.method1Detail)
	private TextView method1DetailText;

	@InjectView(R.id.method3Detail)
	private TextView method3DetailText;

	@InjectView(R.id.method4Detail)
	private TextView method4DetailText;

	// 激活用户
	@InjectView(R.id.jihuoBtn)
	private Button activateButton;

	// 开通用户
	@InjectView(R.id.openUserBtn)
	private Button openUserButton;

	// 按学校查询
	@InjectView(R.id.schoolClassSearthBtn)
	private Button schoolClassSearchButton;

	// 缴费服务
	@InjectView(R.id.feeServiceBtn)
	private Button feeServiceButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_new_user_guide);
		initViews();
	}

	/**
	 * Only sets texts and click handlers. It is called once from onCreate, after setContentView.
	 */
	private void initViews() {
		// The title is set in code on every create, so it replaces whatever text the shared title
		// view has in the layout.
		titleText.setText("开通和教育");
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the back button closes this screen, using BaseActivity's finishWithAnim.
				finishWithAnim();
			}
		});
		// Texts come from NoticeUtils keys 1, 3 and 4. Key 2 is not shown on this screen.
		method1DetailText.setText(NoticeUtils.getNoticeMap().get(1));
		// If a key is missing, get returns null, and TextView shows null as empty text.
		method3DetailText.setText(NoticeUtils.getNoticeMap().get(3));
		method4DetailText.setText(NoticeUtils.getNoticeMap().get(4));
		activateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being called on this
				// screen when the next one starts. All four buttons launch this way.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(OpenNewUserActivity.this, ActivateUserFirstActivity.class);
				// Activation begins at its first-step screen, and this activity stays on the back
				// stack beneath it.
				startActivity(intent);
			}
		});

		feeServiceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// The "type" value 1 is read by the target activity. The school search passes the
				// same value.
				intent.putExtra("type", 1);
				// The fee service button opens the query by meal.
				intent.setClass(OpenNewUserActivity.this, QueryByMealActivity.class);
				startActivity(intent);
			}
		});

		schoolClassSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("type", 1);
				// Apart from its target class, this intent is the same as the fee service one.
				intent.setClass(OpenNewUserActivity.this, QueryBySchoolActivity.class);
				startActivity(intent);
			}
		});

		openUserButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Opening a user starts at the first step of that flow, with no extras passed.
				intent.setClass(OpenNewUserActivity.this, OpenUserFirstActivity.class);
				startActivity(intent);
			}
		});
	}
}
