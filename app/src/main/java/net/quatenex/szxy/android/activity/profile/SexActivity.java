/*
 * Lets the user pick male or female for an account and saves the change. onCreate reads the
 * Account and the current sex label from the launching intent, and the radio buttons are preset
 * from that label, defaulting to male. Save writes 1 or 2 into the account. Only when the choice
 * differs from the label does it call updateAccountV3 on a new thread and post the result to the
 * main-thread handler, which returns the new label with RESULT_OK and shows the prompt.
 */
package net.quatenex.szxy.android.activity.profile;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.entity.user.Account;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SzxyHttpUtils;

public class SexActivity extends BaseActivity {

	/**
	 * Intent extra key for the sex label; it is read on start and written back after a successful
	 * save.
	 */
	public static final String SEX = "sex";

	public static final String ACCOUNTSTR = "account_str";

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.radioMale)
	private RadioButton radioMale;
	@InjectView(R.id.radioFemale)
	private RadioButton radioFemale;
	@InjectView(R.id.promptText)
    private TextView promptText;

	private String sexStr;

	private String sexSelectStr;

	private Account account;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.sex_select);
		handler = new Handler();
		// The launching intent must carry extras containing the Account under ACCOUNTSTR.
		account = (Account) getIntent().getExtras().getSerializable(ACCOUNTSTR);
		sexStr = getIntent().getStringExtra(SEX);
		initWidgits();
	}

	private void initWidgits() {
		title.setText("性别");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}

		});

		// Any label other than 男 or 女, including null, preselects male.
		if ("男".equals(sexStr)) {
			radioMale.setChecked(true);
		} else if ("女".equals(sexStr)) {
			radioFemale.setChecked(true);
		}else{
		    radioMale.setChecked(true);
		}

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (radioMale.isChecked()) {
					// 1是男
					account.setSex(1);
					sexSelectStr = "男";
				} else if (radioFemale.isChecked()) {
					// 2是女
					account.setSex(2);
					sexSelectStr = "女";
				}

				// Null-safe comparison: with the label 女 and male chosen, 男 differs and an update
				// is sent; choosing the same label skips the network call.
				if (!(sexStr == null ? sexSelectStr == null : sexStr.equals(sexSelectStr))) {
					new Thread() {
						@Override
						public void run() {
							try {
								final Result<String> result = SzxyHttpUtils
										.updateAccountV3(account, getLoginedUser());
								handler.post(new Runnable() {

									@Override
									public void run() {
										if (result.isSuccess()) {
											// The activity's own intent becomes the result data,
											// so the caller receives the new label under SEX.
											SexActivity.this.getIntent()
													.putExtra(SexActivity.SEX, sexSelectStr);
											SexActivity.this.setResult(RESULT_OK,
													SexActivity.this.getIntent());
											promptText.setVisibility(View.VISIBLE);
										}
									}
								});
							} catch (Exception e) {
								// On failure the exception is only logged and the prompt stays
								// hidden.
								LogUtils.error(e);
							}
						};
					}.start();
				}else{
				    //为了在用户点击保存按钮后，给用户确定的提示
				    promptText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

}
