/*
 * Collects and submits a leave request for the current user's student. Two minute-resolution
 * pickers set startDate and endDate and keep end after start by clearing the picks when it is not.
 * The add button runs validateInput, checks the reason length and fetches a token if currentUser
 * has none. It then calls submitLeave, which sends the captured strings and resets the form on
 * success. The header button opens the leave history page in a web view.
 */
package net.quatenex.szxy.android.activity.mainPage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.task.TokenTask;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.LengthLimitFilter;
import net.quatenex.szxy.android.util.StringHelper;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.request.misc.SubmitRuleTask;

/**
 * 添加请假
 */
public class AddLeaveActivity extends BaseActivity {
	@InjectView(R.id.returnBtn)
	private Button backButton;
	@InjectView(R.id.title)
	private TextView titleText;
	@InjectView(R.id.studentName)
	private TextView studentNameText;
	@InjectView(R.id.rightBtn)
	private Button rightButton;
	@InjectView(R.id.startTimeLayout)
	private RelativeLayout startTimeLayout;
	@InjectView(R.id.startTimeText)
	private TextView startTimeText;
	@InjectView(R.id.endTimeLayout)
	private RelativeLayout endTimeLayout;
	@InjectView(R.id.endTimeText)
	private TextView endTimeText;
	@InjectView(R.id.reasonText)
	private EditText reasonEdit;
	@InjectView(R.id.addBtn)
	private Button addButton;
	/**
	 * Read from the "studentId" intent extra and may be null; validateInput then rejects every
	 * submission with the no-student message.
	 */
	private String studentId;

	/**
	 * startTime, endTime and reason are set only by validateInput and read by submitLeave. Any
	 * submit path must run validateInput first. The token fetch in between does not refresh them.
	 */
	String startTime;
	String endTime;
	String reason;
	/**
	 * startDate is initialised to now in initViews, and both dates become null after a rejected
	 * pick; endDate stays null until the end picker sets it.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Holds the message of the last failed check. The checks run in order and each one overwrites
	 * it, so with an empty reason and no studentId the toast shows the studentId message.
	 */
	String validationError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_leave);
		studentId = this.getIntent().getStringExtra("studentId");
		initViews();
	}

	private void initViews() {
		backButton.setVisibility(View.VISIBLE);
		titleText.setText("学生请假");

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("");
		rightButton.setBackgroundResource(R.drawable.icon_historical_records);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history page path is appended to the site base URL stored for the logged-in
				// user.
				String url = LoginUserStore.getWebsiteUrl() + "app/myRecord.htm";
				WebViewActivity.start(AddLeaveActivity.this, "请假记录", url, true, "", "");
			}
		});

		studentNameText.setText(currentUser.getStudentName());

		startTimeText.setText(DateUtils2.formatMinute(new Date()));
		// Unlike picked values, this default keeps its seconds, so an unchanged start is submitted
		// with seconds via formatSecond.
		startDate = new Date();

		reasonEdit.setFilters(new InputFilter[] { new LengthLimitFilter() });

		startTimeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard opened by the reason field before the picker dialog is shown.
				AddLeaveActivity.setKeyboardVisible(AddLeaveActivity.this, reasonEdit, false);
				TimePickerBuilder pvTime = new TimePickerBuilder(AddLeaveActivity.this, new OnTimeSelectListener() {

					@Override
					public void onTimeSelect(Date date, View v) {
						if (date != null) {
							String dateStr = DateUtils2.formatMinute(date);
							// Formatting to minutes and parsing back drops seconds, so 09:30:45
							// becomes 09:30:00 and comparisons and submission use whole minutes.
							startDate = DateUtils2.parseMinute(dateStr);
							startTimeText.setText(dateStr);
							if (endDate != null) {
								// When end is after start, this branch sets the same start value
								// again; only the else branch changes state.
								if (endDate.after(startDate)) {
									dateStr = DateUtils2.formatMinute(date);
									startDate = DateUtils2.parseMinute(dateStr);
									startTimeText.setText(dateStr);
								} else {
									// A start that is not before the existing end clears both
									// dates and texts, so the user must pick both again.
									ToastUtils.displayTextShort(AddLeaveActivity.this, "结束时间应晚于开始时间");
									startDate = null;
									endDate = null;
									endTimeText.setText("");
									startTimeText.setText("");
								}
							}
						}
					}
				});
				// The flags show year, month, day, hour and minute and hide seconds.
				pvTime.setType(new boolean[] { true, true, true, true, true, false }).build().show();
			}
		});

		endTimeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddLeaveActivity.setKeyboardVisible(AddLeaveActivity.this, reasonEdit, false);
				TimePickerBuilder pvTime = new TimePickerBuilder(AddLeaveActivity.this, new OnTimeSelectListener() {

					@Override
					public void onTimeSelect(Date date, View v) {
						if (date != null) {
							String dateStr = DateUtils2.formatMinute(date);
							endDate = DateUtils2.parseMinute(dateStr);
							endTimeText.setText(dateStr);
							if (startDate != null) {
								if (endDate.after(startDate)) {
									dateStr = DateUtils2.formatMinute(date);
									endDate = DateUtils2.parseMinute(dateStr);
									endTimeText.setText(dateStr);
								} else {
									// Unlike the start picker, a rejected end pick clears only the
									// end and keeps the chosen start.
									ToastUtils.displayTextShort(AddLeaveActivity.this, "结束时间应晚于开始时间");
									endDate = null;
									endTimeText.setText("");
								}
							}
						}
					}
				});
				pvTime.setType(new boolean[] { true, true, true, true, true, false }).build().show();
			}
		});

		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddLeaveActivity.setKeyboardVisible(AddLeaveActivity.this, reasonEdit, false);

				if (validateInput()) {
					// Length is measured by StringHelper.getRealLength with a limit of 100,
					// checked only after validateInput passes.
					if (StringHelper.getRealLength(reasonEdit.getText().toString()) <= 100) {

						// A token is fetched only when currentUser has none. On success it is
						// stored on currentUser before submitLeave runs. The error callback is
						// empty, so a failed fetch shows nothing and submits nothing.
						if (Validators.isEmpty(currentUser.getToken())) {
							TokenTask tokenTask = new TokenTask(AddLeaveActivity.this, false);
							tokenTask.setSuccessCallback(new SuccessCallback() {
								@Override
								public void onSuccess(Result result) {
									String token = (String) result.getObject();
									currentUser.setToken(token);
									submitLeave();
								}
							});
							tokenTask.setErrorCallback(new ErrorCallback() {
								@Override
								public void onError(Result result) {
								}
							});
							tokenTask.execute(new KeyValuePair(currentUser));
						} else {
							submitLeave();
						}
					} else {
						ToastUtils.displayTextShort(AddLeaveActivity.this, "请假理由字数过长");
					}
				} else {
					ToastUtils.displayTextShort(AddLeaveActivity.this, validationError);
				}
			}
		});
	}

	/**
	 * Submits the values captured by validateInput. On success the texts, startDate and endDate are
	 * reset as initViews sets them.
	 */
	public void submitLeave() {
		// Sends the fields captured by the last validateInput, not the current widget contents.
		SubmitRuleTask submitRuleTask = new SubmitRuleTask(studentId, startTime, endTime, reason, this, false);

		submitRuleTask.setSuccessCallback(new SuccessCallback() {
			@Override
			public void onSuccess(Result result) {
				ToastUtils.displayTextShort(AddLeaveActivity.this, result.getMessage());
				endTimeText.setText("");
				reasonEdit.setText("");
				// Restores the state initViews sets up, so the next request starts at the current
				// time with no end and an empty reason.
				startDate = new Date();
				startTimeText.setText(DateUtils2.formatMinute(startDate));
				endDate = null;
			}
		});
		// On failure the form is left unchanged, so the user can retry with the same values.
		submitRuleTask.setErrorCallback(new ErrorCallback() {
			@Override
			public void onError(Result result) {
				ToastUtils.displayTextShort(AddLeaveActivity.this, result.getMessage());
			}
		});

		submitRuleTask.execute(new KeyValuePair(currentUser));
	}

	/**
	 * 显示或隐藏软键盘
	 */
	public static void setKeyboardVisible(Activity activity, EditText editView, boolean visibility) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visibility) {
			imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding uses the decor view's window token, so editView is only used when showing.
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 验证输入
	 */
	private boolean validateInput() {
		boolean result = true;

		// The emptiness checks test the formatted strings, so a null date is caught only through
		// what formatSecond returns for it.
		startTime = DateUtils2.formatSecond(startDate);
		endTime = DateUtils2.formatSecond(endDate);
		// The reason is stored as typed, with no trimming, so whether whitespace alone counts as
		// empty depends on Validators.isEmpty.
		reason = reasonEdit.getText().toString();
		if (Validators.isEmpty(startTime)) {
			validationError = "开始时间不能为空";
			result = false;
		}
		if (Validators.isEmpty(endTime)) {
			validationError = "结束时间不能为空";
			result = false;
		}
		if (Validators.isEmpty(reason)) {
			validationError = "请假理由不能为空";
			result = false;
		}
		if (Validators.isEmpty(studentId)) {
			validationError = "当前帐号没有学生信息";
			result = false;
		}
		return result;
	}

}
