/*
 * Screen that changes the logged-in user's password. onCreate sets the layout, creates a Handler
 * on the main thread and wires the title-bar buttons. Save hides the keyboard and reads the three
 * fields into shared fields. It then checks them locally and, if they pass, calls the server on a
 * new thread. The result is posted back through the Handler, which shows a toast and, on success,
 * a prompt.
 */
package net.quatenex.szxy.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SzxyHttpUtils;

/**
 * 修改密码功能
 */
public class ModifyPswActivity extends BaseActivity {

	// 当前密码
	private String oldPassword;
	// 密码一
	private String newPassword1;
	// 密码二
	private String newPassword2;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	// 当前密码控件
	@InjectView(R.id.oldPswEditText)
	private EditText oldPswEditText;
	// 密码一控件
	@InjectView(R.id.newPsw1EditText)
	private EditText newPsw1EditText;
	// 密码二控件
	@InjectView(R.id.newPsw2EditText)
	private EditText newPsw2EditText;

	@InjectView(R.id.promptText)
	private TextView promptText;

	/**
	 * Created on the main thread, so its posted Runnables update views on the UI thread.
	 */
	private Handler handler;
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * @category 当activity被创建时,进行的操作
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd);
		// Must come before initWidgets, whose save handler posts through it.
		handler = new Handler();
		initWidgets();
	}

	/**
	 * 为控件设定要显示的内容,为控件添加行为
	 *
	 */
	private void initWidgets() {
		title.setText("修改密码");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Slides this screen out to the right as it closes.
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				// Stored in fields that the worker thread reads later.
				oldPassword = oldPswEditText.getText().toString();
				newPassword1 = newPsw1EditText.getText().toString();
				newPassword2 = newPsw2EditText.getText().toString();
				Boolean isSave = isContentLegal(oldPassword, newPassword1,newPassword2);
				if (isSave) {
					// The network call runs off the main thread; only the UI update is posted
					// back.
					new Thread(){
						@Override
						public void run() {
							try {
								// Only the old password and the first new password are sent; the
								// second copy is used just for the match check.
								final Result<String> result = SzxyHttpUtils.updatePassword(oldPassword, newPassword1, getLoginedUser());

								handler.post(new Runnable() {
									@Override
									public void run() {
										// The server's message is shown on both success and
										// failure.
										ToastUtils.displayTextShort(ModifyPswActivity.this, result.getMessage());
										if (result.isSuccess()) {
											promptText.setVisibility(View.VISIBLE);
										}
									}
								});
							}catch (Exception e){
								// Failures are only logged, so the user sees no message.
								LogUtils.error(e);
							}
						}
					}.start();

				}
			}
		});
		Timer timer = new Timer();
		// Runs once on the timer's own thread, 200 ms after setup, and toggles the soft keyboard.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}

	/**
	 * 提交信息时检测内容是否合法
	 *
	 * @param oldPassword
	 *            当前密码
	 * @param newPassword1
	 *            密码一
	 * @param newPassword2
	 *            密码二
	 */
	private Boolean isContentLegal(String oldPassword, String newPassword1, String newPassword2) {
		// Checks run in order, and only the first one that fails shows its toast.
		Boolean keyPad = true;
		if(Validators.isEmpty(oldPassword)) {
			ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入当前密码");
			keyPad = false;
		} else if(Validators.isEmpty(newPassword1)) {
			ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入新密码");
			keyPad = false;
		} else if(Validators.isEmpty(newPassword2)) {
			ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入确认密码");
			keyPad = false;
		} else if(!newPassword1.equals(newPassword2)) {
			ToastUtils.displayTextShort(ModifyPswActivity.this, "两次输入的新密码不一致");
			keyPad = false;
		}else if(Pattern.matches("[A-Za-z]+",newPassword1)||Pattern.matches("\\d+", newPassword1)||Pattern.matches("[^\\w]+", newPassword1)){
			ToastUtils.displayTextShort(ModifyPswActivity.this, "密码设置过于简单,必须为字母数字的组合");
			keyPad = false;
		}

		return keyPad;
	}
}
