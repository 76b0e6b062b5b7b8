/*
 * Shows the user's total score and per-item score list for one month, fetched by an asynchronous
 * task. initViews fills in the title and the current month, starts the first load, and wires the
 * date row to a date dialog whose day column is hidden. A date picked in the dialog flows through
 * dateSetListener into the year, month and day fields, and then onDateChanged checks it against
 * now and reloads. Each successful load replaces scoreDetails, hands it to the shared adapter and
 * switches between the list and the empty-message layout.
 */
package net.quatenex.szxy.android.activity.score;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ScoreAdapter;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.task.score.IntegralDetailTask;
import net.quatenex.szxy.android.dialog.DatePickerTitleDialog;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.score.ScoreDetail;
import net.quatenex.szxy.android.entity.score.ScoreSummary;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.DateUtils2;

public class CheckScoreActivity extends TitleBaseActivity {

	// 返回键
	@InjectView(R.id.returnBtn)
	private Button returnButton12;
	@InjectView(R.id.title)
	private TextView titleView4;
	@InjectView(R.id.rightBtn)
	private Button rightButton12;
	// 显示积分值
	@InjectView(R.id.myScore)
	private TextView myScoreView;
	@InjectView(R.id.dateLayout)
	private RelativeLayout dateLayout;
	@InjectView(R.id.dateText)
	private TextView dateText;
	// 积分list
	@InjectView(R.id.scoreList)
	private ListView scoreListView;
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	/**
	 * Last picked date in Calendar form, with a zero-based month; onCreate seeds these with today,
	 * and they supply the dialog's starting values.
	 */
	private int year;
	private int month;
	private int day;
	private String selectedDate;
	private ScoreAdapter scoreAdapter;

	/**
	 * Holds the list the adapter was built with; each successful load swaps in the server's list
	 * and passes it to the adapter through setScores.
	 */
	List<ScoreDetail> scoreDetails = new ArrayList<ScoreDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.check_score);

		initViews();

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	private void initViews() {
		//设置右边按钮不可见
		rightButton12.setVisibility(View.GONE);
		titleView4.setText("积分查询");
		// 退出键
		returnButton12.setVisibility(View.VISIBLE);
		returnButton12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		myScoreView.setText("0");

		int currentYear = DateUtils2.currentYear();
		int currentMonth = DateUtils2.currentMonth();
		selectedDate = currentYear + "年" + currentMonth + "月";
		dateText.setText(selectedDate);

		loadScore(currentYear, currentMonth);

                //选择月份
		dateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens on the last picked year, month and day, which start at today.
				DatePickerTitleDialog dialog = new DatePickerTitleDialog(CheckScoreActivity.this, dateSetListener, year, month, day);
				dialog.show();

				// 隐藏日期选择器中的第三列
				DatePicker picker = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
				if (null != picker) {
					ViewGroup parent = (ViewGroup) picker.getChildAt(0);
					ViewGroup child = (ViewGroup) parent.getChildAt(0);
					View calendarView = child.getChildAt(2);
					calendarView.setVisibility(View.GONE);
				}
			}
		});

		scoreAdapter = new ScoreAdapter(CheckScoreActivity.this, scoreDetails);
		scoreListView.setAdapter(scoreAdapter);

	}

	/**
	 * Runs one request with the current user, the year and the month (the parameters shadow the
	 * fields). Success replaces the total and the list; failure only shows a toast, so the
	 * previous data stays on screen.
	 */
	private void loadScore(final int year, final int month) {
		IntegralDetailTask getScoreTask = new IntegralDetailTask(CheckScoreActivity.this, false);
		// 成功回调
		getScoreTask.setSuccessCallback(new SuccessCallback() {
			@Override
			public void onSuccess(Result result) {
				ScoreSummary data = (ScoreSummary) result.getObject();
				myScoreView.setText("" + data.getTotalScore());
				scoreDetails = data.getDetails();
				scoreAdapter.setScores(scoreDetails);
				// An empty month hides the list and shows the no-message layout, and any entries
				// swap them back.
				if(scoreDetails.size() == 0){
					noMsgLayout.setVisibility(View.VISIBLE);
					scoreListView.setVisibility(View.GONE);
				} else {
					noMsgLayout.setVisibility(View.GONE);
					scoreListView.setVisibility(View.VISIBLE);
				}
			}
		});
		// 失败回调
		getScoreTask.setFailureCallback(new ErrorCallback() {
			@Override
			public void onError(Result result) {
				ToastHelper.showShortToast(CheckScoreActivity.this, "更新失败，请稍候重试");
			}
		});
		getScoreTask.execute(new KeyValuePair(getCurrentUser()), new KeyValuePair(year), new KeyValuePair(month));
	}

	/**
	 * Depth-first search through the view tree that returns the first DatePicker in child order,
	 * or null when there is none or group is null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (null != group) {
			for (int i = 0, count = group.getChildCount(); i < count; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Stores the picked date before calling onDateChanged, which reads these fields to build and
	 * check the date.
	 */
	private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			CheckScoreActivity.this.year = year;
			CheckScoreActivity.this.month = monthOfYear;
			CheckScoreActivity.this.day = dayOfMonth;
			onDateChanged();
		}
	};

	private void onDateChanged() {
		StringBuilder sb = new StringBuilder();
		// Converts the zero-based month and pads month and day to two digits; for example, month 8
		// and day 5 give "-09-05" after the year.
		sb.append(year).append("-").append(((month + 1) < 10) ? "0" + (month + 1) : (month + 1)).append("-")
				.append(((day < 10) ? "0" + day : day));
		selectedDate = sb.toString();

		Date chooseStartDate = DateUtils2.parseDate(sb.toString());
		// A date later than now is refused with a toast, and the shown month stays as it is; the
		// fields still keep the refused date, so the dialog reopens on it.
		if (DateUtils2.compareMinutes(new Date(), chooseStartDate) < 0) {
			ToastHelper.showShortToast(this, "选择的日期不能大于当前日期");
		} else {
			dateText.setText(year + "年" + (month + 1) + "月");
			// The server call takes the month as 1–12, hence month + 1.
			loadScore(year, month + 1);
		}
	}

	/**
	 * Pushes the stored date into a date dialog before it is shown again.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(year, month, day);
	}

}
