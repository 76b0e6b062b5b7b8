/*
 * Collects a feedback text, checks it, sends it with an AddAdviceTask and shows the server's reply
 * message in promptText. The Send button's click handler hides the keyboard and validates the
 * text; only then does it build the task. It also attaches success and error callbacks before it
 * executes the task with the current user. A Timer toggles the soft keyboard 200 ms after the
 * views are set up, so the keyboard comes up for typing without a tap.
 */
package net.quatenex.szxy.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.task.AddAdviceTask;

public class FeedbackActivity extends BaseActivity {
	@InjectView(R.id.returnBtn)
	private Button backButton;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.rightBtn)
	private Button submitButton;

	@InjectView(R.id.promptText)
	private TextView promptText;
	@InjectView(R.id.adviceEditText)
	private EditText adviceEditText;
	/**
	 * Holds the last text read on Send; it is rewritten on every click.
	 */
	private String adviceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, because the injected views are looked up in this layout.
		setContentView(R.layout.feedback_content);
		initViews();
	}

	private void initViews() {
		titleView.setText("意见反馈");
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//返回
				finishWithAnim();
			}

		});
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText("发送");
		submitButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hides the keyboard first, so a toast for invalid input is not covered by it.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				adviceText = adviceEditText.getText().toString();

				// Blank input stops here with a prompt, and nothing is sent.
				if (Validators.isEmpty(adviceText)) {
					ToastUtils.displayTextShort(FeedbackActivity.this, "请输入内容");
					return;
				}

				// The 1000 limit is in the units getRealLength returns; the toast tells the user
				// that one Chinese character counts as two.
				if (StringUtils.getRealLength(adviceText) > 1000) {
					ToastUtils.displayTextShort(FeedbackActivity.this, "内容长度不能超过1000字符(一个汉字两个字符)");
					return;
				}

				// The current user goes to the task as the execute argument, while the text is
				// passed through the constructor.
				KeyValuePair loginName = new KeyValuePair(getCurrentUser());
				AddAdviceTask task = new AddAdviceTask(FeedbackActivity.this, adviceText);

				task.setSuccessCallback(new SuccessCallback() {

					@Override
					public void onSuccess(Result result) {
						// The server's message is shown in place rather than as a toast, so it
						// stays on screen.
						promptText.setVisibility(View.VISIBLE);
						promptText.setText(result.getMessage());
					}

				});

				task.setFailureCallback(new ErrorCallback() {

					@Override
					public void onError(Result result) {
						promptText.setVisibility(View.VISIBLE);
						// Only the error path changes the text colour, to red-orange.
						promptText.setTextColor(getResources().getColor(R.color.red_orange));
						promptText.setText(result.getMessage());
					}

				});

				// Sends asynchronously; the callbacks set above run when the task reports a
				// result.
				task.execute(loginName);
			}

		});

		// 延迟切换软键盘
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer's thread, not the UI thread, once the 200 ms delay has
				// passed.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's current state with the HIDE_NOT_ALWAYS
				// flag; if the keyboard is already up at this moment, the call hides it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 200);
	}

}
