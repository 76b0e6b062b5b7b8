/*
 * Shows a parent the messages teachers sent, in two tabs: a list of days, each with its messages,
 * fetched by TeaSaidForParentTask and drawn by DayTimeMsgListAdapter, and an MMS list paged by
 * MmsReceiveListTask with pull-to-refresh and a "more" footer button. The date button posts to a
 * Handler that opens a date picker; a date that is not in the future reloads the day list for that
 * date. Deleting a message, by long press or by a result from MsgDetailActivity, calls
 * SzxyHttpUtils.removeInboxMsg and then edits the local lists. The task callbacks replace
 * dayMsgMapList and the adapter reads that field on every call, while mmsList is handed to both
 * the MMS task and its adapter.
 */
package net.quatenex.szxy.android.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.message.MsgDetailActivity;
import net.quatenex.szxy.android.activity.mms.SendMmsActivity;
import net.quatenex.szxy.android.adapter.mms.MmsListAdapter;
import net.quatenex.szxy.android.asynctask.TeaSaidForParentTask;
import net.quatenex.szxy.android.asynctask.mms.MmsReceiveListTask;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxMmsMessage;
import net.quatenex.szxy.android.enums.MessageType;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SzxyHttpUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import net.quatenex.szxy.android.dialog.DatePickDialog;

/**
 * 家长看老师说
 */
public class TeaSaidForParentActivity extends BaseActivity {

	@InjectView(R.id.frameHead)
	private View frameHead;
	@InjectView(R.id.btnEdit)
	private ImageView btnEdit;
	@InjectView(R.id.btnRefresh)
	private ImageView btnRefresh;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	/**
	 * ListView for the day-message tab; initWidgits binds it to dayMsgListAdapter.
	 */
	@InjectView(R.id.teaSaidContentArea)
	private ListView contentArea;
	/**
	 * MMS tab list; moreBtn is its footer, and pulling down reloads from the head.
	 */
	@InjectView(R.id.mmsListView)
	private PullToRefreshListView mmsListView;

	/**
	 * Empty indicator for the day-message tab, toggled on load and on tab switch.
	 */
	@InjectView(R.id.jxNoMsgLayout)
	private RelativeLayout jxNoMsgLayout;
	/**
	 * Empty indicator set by the MMS tab, the date query, deletions and the day adapter.
	 */
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;
	
	/**
	 * Shown only while the MMS tab is selected.
	 */
	@InjectView(R.id.bottomLayout)
	private View bottomLayout;

	private RadioGroup queryTabs;
	/**
	 * Panels indexed like messageTabBtns: 0 is the day-message panel, 1 is the MMS panel.
	 */
	private View[] messageTabViews;
	private RadioButton[] messageTabBtns;
	
	/**
	 * Intent extra key that passes messageType to MsgDetailActivity.
	 */
	public static final String ETOH_MSG_TYPE = "etoh.msg.type";
	/**
	 * Set to MessageType.ALL in onCreate and only forwarded to the detail screen.
	 */
	private int messageType ;

	/**
	 * Footer of the MMS list that loads the next page; its text switches to a loading label while
	 * a page is requested.
	 */
	@InjectParamThis(Button.class)
	private Button moreBtn;

	// 每天用列表显示
	private List<HashMap<String, Object>> dayMsgMapList = new ArrayList<HashMap<String, Object>>();
	// 集合列表适配器
	private DayTimeMsgListAdapter dayMsgListAdapter;

	/**
	 * Index of the visible panel, 0 or 1, kept in step by setQueryCurrentTab.
	 */
	private int currentQueryTab = 0;

	private MmsListAdapter mmsListAdapter;

	/**
	 * Shared by MmsReceiveListTask and mmsListAdapter; the adapter is notified with it after each
	 * successful load.
	 */
	private ArrayList<SxMmsMessage> mmsList = new ArrayList<SxMmsMessage>();

	/**
	 * True until the first successful MMS load, which is the only load that may hide moreBtn.
	 */
	private boolean isFirstUpdateFlag = true;

	/**
	 * Passed to the MMS adapter and to every updateMmsList call.
	 */
	private int sendOrReceive = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tea_said);
		frameHead.setVisibility(View.GONE);
		// Must exist before initWidgits, which sets it on contentArea.
		dayMsgListAdapter = new DayTimeMsgListAdapter(this);
		messageType = MessageType.ALL.getValue();
		initWidgits();

		// Seed the picker fields with today so the first date dialog opens on the current day.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Load all days of messages; the date picker later narrows this to one day.
		getMessageMapList();
	}

	private void initWidgits() {
		title.setText("老师说");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("日期");
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The empty message only triggers dateandtimeHandler, which opens the date dialog.
				Message msg = new Message();
				dateandtimeHandler.sendMessage(msg);
			}
		});

		queryTabs = (RadioGroup) findViewById(R.id.queryTabs);

		messageTabBtns = new RadioButton[2];
		messageTabBtns[0] = (RadioButton) findViewById(R.id.queryTabBtn0);
		messageTabBtns[1] = (RadioButton) findViewById(R.id.queryTabBtn1);

		messageTabViews = new View[2];
		messageTabViews[0] = findViewById(R.id.jiaxiaoMessage);
		messageTabViews[1] = findViewById(R.id.mms);

		messageTabBtns[0].setChecked(true);
		// currentQueryTab starts at 0, so this shows the day panel and hides the MMS panel.
		messageTabViews[currentQueryTab].setVisibility(View.VISIBLE);
		messageTabViews[currentQueryTab + 1].setVisibility(View.GONE);

		// moreBtn must exist before initMms configures it and adds it as a footer.
		moreBtn = new Button(this);
		initMms();

		queryTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab sets its own empty indicator; the date button is shown only on the day
				// tab and bottomLayout only on the MMS tab.
				switch (checkedId) {
				case R.id.queryTabBtn0:
					if (dayMsgMapList == null || dayMsgMapList.isEmpty()) {
						jxNoMsgLayout.setVisibility(View.VISIBLE);
					} else {
						jxNoMsgLayout.setVisibility(View.GONE);
					}
					setQueryCurrentTab(0);
					rightBtn.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.GONE);
					break;
				case R.id.queryTabBtn1:
					setQueryCurrentTab(1);
					if (mmsList.size() == 0)
						noMsgLayout.setVisibility(View.VISIBLE);
					else
						noMsgLayout.setVisibility(View.GONE);
					rightBtn.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		
		contentArea.setAdapter(dayMsgListAdapter);

	}

	private void initMms() {
		btnEdit.setVisibility(View.GONE);
		moreBtn.setText("更多...");
		moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				moreBtn.setText("加载中...");
				TeaSaidForParentActivity.this.updateMmsList(false, false, sendOrReceive);
			}
		});
		moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));
		// On older Android versions a ListView accepts footers only before setAdapter, so this
		// order matters.
		mmsListView.addFooterView(moreBtn);
		mmsListAdapter = new MmsListAdapter(this, mmsList, sendOrReceive);
		mmsListView.setAdapter(mmsListAdapter);

		// First load: fromHead and isOncreate are true, so an empty result shows noMsgLayout
		// without a toast.
		updateMmsList(true, true, sendOrReceive);

		mmsListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down reload from the head; isOncreate is false, so an empty result shows
				// "no new messages".
				updateMmsList(true, false, sendOrReceive);
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(TeaSaidForParentActivity.this, SendMmsActivity.class);
				startActivity(intent);
			}
		});

		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Scrolls to the top and shows the refreshing header before reloading, so the
				// refresh button looks like a pull.
				mmsListView.setSelection(0);
				mmsListView.displayRefreshingState();
				updateMmsList(true, false, sendOrReceive);
			}
		});
	}

	/**
	 * fromHead selects a reload from the top rather than the next page, and the success and fail
	 * callbacks restore the header or moreBtn to match; isOncreate only changes how an empty
	 * result is reported.
	 */
	private void updateMmsList(final boolean fromHead, final boolean isOncreate, final int sendOrReceive) {
		Params params = new Params(getLoginedUser());

		btnEdit.setVisibility(View.GONE);

		MmsReceiveListTask mmsReceiveListTask = new MmsReceiveListTask(this, true, fromHead, mmsList);
		mmsReceiveListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				// mmsMsgList is the page just returned, not the whole mmsList.
				List<SxMmsMessage> mmsMsgList = (List<SxMmsMessage>) result.getObject();
				// 如果记录数为0，则显示无消息提示
				if (isOncreate && mmsMsgList.size() == 0) {
					noMsgLayout.setVisibility(View.VISIBLE);
				}
				if (mmsMsgList.size() > 0)
					noMsgLayout.setVisibility(View.GONE);
				// A first page under 10 items means there is nothing more to page, so moreBtn is
				// hidden. For example, 7 items on the first load hide it, but 3 items on a later
				// page leave it visible.
				if (isFirstUpdateFlag && mmsMsgList.size() < 10) {
					moreBtn.setVisibility(View.INVISIBLE);
				}
				isFirstUpdateFlag = false;

				mmsListAdapter.notifyDataSetChanged(mmsList);

				// A head load closes the refresh header; a page load puts back the "more" label
				// changed by the click.
				if (fromHead) {
					mmsListView.onRefreshComplete();
					if (!isOncreate && mmsMsgList.isEmpty()) {
						ToastUtils.displayTextShort(TeaSaidForParentActivity.this, "暂无新信息");
					}
				} else {
					moreBtn.setText("更多...");
					if (mmsMsgList.isEmpty()) {
						ToastUtils.displayTextShort(TeaSaidForParentActivity.this, "没有更多信息了");
					}
				}

			}
		});
		mmsReceiveListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Result result) {
				// Restores the same UI state as success, so the header or button never stays in
				// its loading state.
				if (fromHead) {
					mmsListView.onRefreshComplete();
				} else {
					moreBtn.setText("更多...");
				}
				ToastUtils.displayTextShort(TeaSaidForParentActivity.this, result.getMessage());
			}
		});
		mmsReceiveListTask.execute(params);
	}

	private void getMessageMapList() {
		// Clears the current list first so the adapter shows nothing stale until the callback
		// replaces the field.
		dayMsgMapList.clear();
		Params params = new Params();
		params.setObject(getLoginedUser());
		TeaSaidForParentTask teaSaidForParentTask = new TeaSaidForParentTask(this, true, false, false);
		teaSaidForParentTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				// Replaces the field reference; the adapter reads dayMsgMapList on each call, so
				// it sees the new list.
				dayMsgMapList = (List<HashMap<String, Object>>) result.getObject();
				if (Validators.isEmpty(dayMsgMapList)) {
					jxNoMsgLayout.setVisibility(View.VISIBLE);
				} else {
					jxNoMsgLayout.setVisibility(View.GONE);
					dayMsgListAdapter.notifyDataSetChanged();
				}
			}
		});

		teaSaidForParentTask.execute(params);
	}

	/**
	 * Holds the views of one day row so a recycled row skips findViewById.
	 */
	private static class DayViewHolder {
		TextView timeTextView;
		LinearLayout dayContentArea;
	}

	/**
	 * Filled for each inflated message view and stored as its tag.
	 */
	private static class ViewHolder {
		ImageView iconMail;
		TextView name;
		TextView time;
		TextView content;
		RelativeLayout dlg;
		ImageView line;
	}

	/**
	 * 集合列表适配器
	 * 
	 */
	private class DayTimeMsgListAdapter extends BaseAdapter {

		private final Context context;

		public DayTimeMsgListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A callback may assign a null list, so the count falls back to 0.
			return dayMsgMapList != null ? dayMsgMapList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dayMsgMapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayViewHolder dayViewHolder = null;
			// Inflate and tag a new day row only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_teasaid_item, null);
				TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
				LinearLayout dayContentLinearLayout = (LinearLayout) convertView.findViewById(R.id.dayContentArea);

				dayViewHolder = new DayViewHolder();
				dayViewHolder.timeTextView = timeTextView;
				dayViewHolder.dayContentArea = dayContentLinearLayout;
				convertView.setTag(dayViewHolder);
			} else {
				dayViewHolder = (DayViewHolder) convertView.getTag();
			}

			// 清空当天内容后再添加
			dayViewHolder.dayContentArea.removeAllViews();

			// 取出当前天的消息列表
			final HashMap<String, Object> messageMap = dayMsgMapList.get(position);
			// Each day map carries a "date" string, parsed for the weekday label, and a
			// "realMsgMapList" of message maps.
			String dateTime = (String) messageMap.get("date");
			String week = DateUtils2.weekdayName(DateUtils2.parseDate(dateTime));
			// 日期
			dayViewHolder.timeTextView.setText(dateTime + "  " + week);
			// 当天消息列表
			final List<HashMap<String, Object>> realMsgMapList = (List<HashMap<String, Object>>) messageMap
					.get("realMsgMapList");

			// A day with no messages hides its whole row; noMsgLayout is then shown only when that
			// empty day is the last position.
			if (realMsgMapList.size() == 0) {
				dayViewHolder.dayContentArea.setVisibility(View.GONE);
				dayViewHolder.timeTextView.setVisibility(View.GONE);
				// 如果列表全都为空，则显示没有信息提示框
				if (position == dayMsgMapList.size() - 1) {
					noMsgLayout.setVisibility(View.VISIBLE);
				} else {
					noMsgLayout.setVisibility(View.GONE);
				}

			} else {
				dayViewHolder.dayContentArea.setVisibility(View.VISIBLE);
				dayViewHolder.timeTextView.setVisibility(View.VISIBLE);
				// Message views are inflated fresh for every message on every getView call; only
				// the day row is recycled.
				for (int i = 0; i < realMsgMapList.size(); i++) {
					final HashMap<String, Object> item = new HashMap<String, Object>();
					final HashMap<String, Object> msgMap = realMsgMapList.get(i);
					Set<Map.Entry<String, Object>> entrys = msgMap.entrySet();
					for (Map.Entry<String, Object> entry : entrys) {
						item.put(entry.getKey(), entry.getValue());
					}
					ViewHolder viewHolder = new ViewHolder();
					View itemView = LayoutInflater.from(context).inflate(R.layout.inbox_item, null);

					viewHolder.iconMail = (ImageView) itemView.findViewById(R.id.iconMail);
					viewHolder.name = (TextView) itemView.findViewById(R.id.name);
					viewHolder.time = (TextView) itemView.findViewById(R.id.time);
					viewHolder.content = (TextView) itemView.findViewById(R.id.msgContent);
					viewHolder.dlg = (RelativeLayout) itemView.findViewById(R.id.dlg);
					viewHolder.line = (ImageView) itemView.findViewById(R.id.line);
					itemView.setTag(viewHolder);
					
					// Opens the detail screen with request code 1; onActivityResult handles its
					// delete result through the position keys written below.
					itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(TeaSaidForParentActivity.this, MsgDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("data", msgMap);
							intent.putExtra("msgs.type", 1);
							intent.putExtra(ETOH_MSG_TYPE, messageType);
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						}
					});
					// Copy of i for the long-press listener, which needs a final value.
					final int downPosition = i;
					itemView.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							LogUtils.debug("删除：" + downPosition);
							// On confirm, removes the message at downPosition from this day's
							// list, sends its messageId to the server, drops the day when it
							// becomes empty, then redraws.
							CommonTwoBtnDialog common2Dialog = new CommonTwoBtnDialog(context, R.style.dialog,
									"确定删除？", "确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 从当天集合中删除，删除的参数只要messageId即可
											SzxyHttpUtils
													.removeInboxMsg((String) (realMsgMapList.remove(downPosition).get("messageId")),
															getLoginedUser());
											// 如果当天消息记录全部删除，则移除当天
											if (realMsgMapList.size() == 0) {
												dayMsgMapList.remove(position);
											}
											// 如果已没有任何一天的消息，则显示无消息提示
											if (dayMsgMapList.size() == 0) {
												noMsgLayout.setVisibility(View.VISIBLE);
											} else {
												noMsgLayout.setVisibility(View.GONE);
											}
											dayMsgListAdapter.notifyDataSetChanged();
										}
									}, "取消", null);
							common2Dialog.show();
							return true;
						}
					});
					
					viewHolder.name.setText((String) msgMap.get("senderNameDesc"));
					viewHolder.time.setText((String) msgMap.get("time"));
					viewHolder.content.setText((String) msgMap.get("realContent"));

					// Writes typeStr, upPosition and downPosition into msgMap before any click, so
					// the map sent to the detail screen lets removeData find it later.
					int typeInt = ((Integer) msgMap.get("messageType")).intValue();
					msgMap.put("typeStr", MessageType.valueOf(typeInt).toString());
					msgMap.put("upPosition", position);
					msgMap.put("downPosition", i);

					// Picks the icon by message type; any type not listed falls back to the
					// message icon.
					if (typeInt == MessageType.NOTICE.getValue()) {
						viewHolder.iconMail.setBackgroundResource(net.quatenex.szxy.android.R.drawable.icon_lss_tz);
					} else if (typeInt == MessageType.MESSAGE.getValue()) {
						viewHolder.iconMail.setBackgroundResource(net.quatenex.szxy.android.R.drawable.icon_lss_ly);
					} else if (typeInt == MessageType.EXAM.getValue()) {
						viewHolder.iconMail.setBackgroundResource(net.quatenex.szxy.android.R.drawable.icon_lss_cj);
					} else if (typeInt == MessageType.HOMEWORK.getValue()) {
						viewHolder.iconMail.setBackgroundResource(net.quatenex.szxy.android.R.drawable.icon_lss_zy);
					}  else if (typeInt == MessageType.COMMENT.getValue()) {
						viewHolder.iconMail.setBackgroundResource(net.quatenex.szxy.android.R.drawable.icon_lss_rcbx);
					} else {
						viewHolder.iconMail.setBackgroundResource(net.quatenex.szxy.android.R.drawable.icon_lss_ly);
					}

					dayViewHolder.dayContentArea.addView(itemView);
				}
			}

			return convertView;
		}

	}

	/**
	 * Does nothing when the tab is already shown; otherwise shows the new panel and hides the old
	 * one as INVISIBLE.
	 */
	protected void setQueryCurrentTab(int tab) {
		if (tab != currentQueryTab) {
			messageTabViews[tab].setVisibility(View.VISIBLE);
			messageTabViews[currentQueryTab].setVisibility(View.INVISIBLE);
			this.currentQueryTab = tab;
		}
	}

	protected int getQueryCurrentTab() {
		return currentQueryTab;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from a message click, and result code 1 means the detail screen
		// asked for deletion; the returned map carries messageId and both positions.
		if (requestCode == 1 && resultCode == 1) {
			Map<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("data");
			SzxyHttpUtils.removeInboxMsg((String) map.get("messageId"), getLoginedUser());
			removeData(map);
		}
	}
	
	/**
	 * 删除相应的收件箱记录
	 * @param map 包含key：downPosition ; upPosition（用来定位dayMsgMapList的元素位置）
	 */
	private void removeData(Map<String, Object> map){
		// upPosition picks the day in dayMsgMapList and downPosition the message within that day's
		// list.
		int downPosition  = (Integer) map.get("downPosition");
		int upPosition = (Integer) map.get("upPosition");
		Object obj = dayMsgMapList.get(upPosition).get("realMsgMapList");
		List<HashMap<String, Object>> realMsgMapList = null;
		// The message is removed only when the day's list is an ArrayList. The day entry stays
		// even when emptied, and getView then hides that row.
		if(obj instanceof ArrayList){
			realMsgMapList = (ArrayList<HashMap<String,Object>>)obj;
			realMsgMapList.remove(downPosition);
		}
		if (dayMsgMapList.size() == 0) {
			noMsgLayout.setVisibility(View.VISIBLE);
		} else {
			noMsgLayout.setVisibility(View.GONE);
		}
		dayMsgListAdapter.notifyDataSetChanged();
	}

	/**
	 * Passed to showDialog; onCreateDialog ignores the id and always builds the date picker.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	/**
	 * Zero-based month, as Calendar and DatePicker use it.
	 */
	private int mMonth;
	private int mDay;
	private String dateStr;
	// 日期监听
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date and hands it to updateDateDisplay to check and query.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	// 通知更新UI(日期)
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showDialog(DATE_DIALOG_ID);
		}
	};
	
	/**
	 * 更新显示选择的日期
	 */
	private void updateDateDisplay() {
		// Builds a yyyy-MM-dd string with zero padding; mMonth 2 and mDay 5 give "-03-05" after
		// the year.
		dateStr = (new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append(mDay < 10 ? "0" + mDay : mDay)).toString();
		Date currentDate = DateUtils2.parseDate(dateStr);
		Date currentDate2 = new Date();
		// A negative result from compareMinutes(now, picked) is treated as a date after today,
		// which is rejected with a toast.
		int compare = DateUtils2.compareMinutes(currentDate2, currentDate);
		if (compare < 0) { // 选择的日期若大于当前日期,则Toast提示
			ToastUtils.displayTextShort(this, "选择的日期不能大于当前日期");
		} else {
			getSetDateTeaSaid(mYear, mMonth, mDay);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Built once by showDialog and then reused; onPrepareDialog resets its date each time it
		// opens.
		return new DatePickDialog(this, mDateSetListener, mYear, mMonth, mDay);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	}
	
	/**
	 * 获取指定日期的消息通知，消息提醒
	 * 
	 * @param mYear
	 *            要查询的年
	 * @param mMonth
	 *            要查询的月
	 * @param mDay
	 *            要查询的日
	 */
	private void getSetDateTeaSaid(int mYear, int mMonth, int mDay) {
		// The task gets two Params: the logged-in user first, then the yyyy-MM-dd date string.
		Params[] params = new Params[2];
		dateStr = (new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append(mDay < 10 ? "0" + mDay : mDay)).toString();

		TeaSaidForParentTask teaSaidForParentForDayTask = new TeaSaidForParentTask(this, true, true, false);
		teaSaidForParentForDayTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				// Both branches notify the adapter, so an empty day result also clears the list on
				// screen.
				dayMsgMapList = (List<HashMap<String, Object>>) result.getObject();
				if(!Validators.isEmpty(dayMsgMapList)){
					noMsgLayout.setVisibility(View.GONE);
					dayMsgListAdapter.notifyDataSetChanged();
				}else{
					noMsgLayout.setVisibility(View.VISIBLE);
					dayMsgListAdapter.notifyDataSetChanged();
				}
			}
		});
		params[0] = new Params(getLoginedUser());
		params[1] = new Params(dateStr);
		teaSaidForParentForDayTask.execute(params);
	}

}
