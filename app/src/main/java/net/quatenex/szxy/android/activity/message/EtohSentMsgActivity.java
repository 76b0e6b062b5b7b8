/*
 * Lists the current user's sent messages of one message type in a pull-to-refresh list, loaded
 * page by page from a server task. onCreate reads the message type and receiver user type from the
 * intent, setupTitleAndList sets up the header, footer and list listeners, and loadMessages runs
 * OutboxMessageTask and merges the results into the shared messages list that MessageAdapter
 * draws. Paging state is shared between the listeners and the callbacks: page serves the latest
 * mode (queryMode "0") and historyPage serves history mode ("1"), and each becomes -1 once a
 * load-more request returns an empty page. Rows open a detail screen with request code 1, and a
 * result code of 1 from it deletes that message, as does a confirmed long press.
 */
package net.quatenex.szxy.android.activity.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.enums.HomeworkTypeEnum;
import net.quatenex.szxy.android.enums.MessageType;
import net.quatenex.szxy.android.b.message.OutboxMessageTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.UserApi;
import net.quatenex.weixinserver.entity.OwnerType;

/**
 * 邮件发件箱信息列表
 * 
 */
public class EtohSentMsgActivity extends BaseActivity {
	@InjectView(R.id.contentArea)
	private PullToRefreshListView messageList;
	@InjectView(R.id.btnRefresh)
	private ImageView refreshButton;
	@InjectView(R.id.rightBtn)
	private Button rightButton;
	@InjectView(R.id.bottomLayout)
	private RelativeLayout bottomLayout;
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;
	@InjectView(R.id.btnEdit)
	private ImageView editButton;

	/**
	 * Inflated in setupTitleAndList; its text and progress bar show load-more progress and are
	 * updated by the scroll listener and the load callbacks.
	 */
	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	private MessageAdapter adapter;
	@InjectView(R.id.returnBtn)
	private Button returnButton;
	@InjectView(R.id.title)
	private TextView titleView;
	/**
	 * 消息类型
	 */
	private int msgType;

	/**
	 * Passed unchanged to OutboxMessageTask; defaults to the PARENT owner type when the intent has
	 * no value.
	 */
	private int receiveUserType;

	/**
	 * The only backing list for MessageAdapter: a refresh replaces its contents, load-more
	 * appends, and deletes remove by position or by message id.
	 */
	private List<MessageDto> messages = new ArrayList<MessageDto>();

	private final Handler handler = new Handler();
	// 显示时间
	@InjectView(R.id.timeShow)
	public static TextView timeShow;
	/**
	 * Next latest-mode page to request; -1 marks latest pages as exhausted, and after a non-empty
	 * load it is reset from the first message's showPageIndex.
	 */
	private int page = 1;
	// 历史分页
	private int historyPage = 1;
	/**
	 * Set at the start of loadMessages and cleared in both callbacks, so a scroll end does not
	 * start a second request while one is pending.
	 */
	private boolean loading = false;
	// 分页查询模式
	private String queryMode = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.etoh_msg);

		bottomLayout.setVisibility(View.GONE);
		refreshButton.setVisibility(View.GONE);

		adapter = new MessageAdapter(this);

		// Falls back to the NOTICE value when the extra is missing.
		msgType = getIntent().getIntExtra("etoh.msg.type", MessageType.NOTICE.getValue());

		receiveUserType = getIntent().getIntExtra("etoh.receive.user.type", OwnerType.PARENT.getValue());

		// Must run before loadMessages, because it attaches the adapter and creates the footer
		// views that the load callbacks update.
		setupTitleAndList();

		// 重新加载时候需要初始化
		page = 1;

		// 历史分页重新初始化
		historyPage = 1;
		// 切换到最新模式
		queryMode = "0";
		// Runs as a refresh, so the results replace the list and the pull-to-refresh header is
		// completed.
		loadMessages(true);
	}

	/**
	 * Chooses the title and header or bottom controls by msgType. The compose button is wired only
	 * for types 3 and 2, and only when the user may send; an unlisted type keeps the layout's
	 * title and shows no extra controls.
	 */
	private void setupTitleAndList() {
		String titleString;
		switch (msgType) {
		case 3:
			titleString = "发件箱-班级作业";
			titleView.setText(titleString);
			if (getCurrentUser().isAllowSendTeacherSms()) {
				bottomLayout.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
				editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this, SendMultiHomeworkActivity.class);
						startActivity(intent);
					}
				});
			}
			break;
		case 5:
			titleString = "发件箱-家校成绩";
			titleView.setText(titleString);
			if (getCurrentUser().isAllowSendTeacherSms()) {
				bottomLayout.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.GONE);
			}
			break;
		case 2:
			titleString = "发件箱-班级通知";
			titleView.setText(titleString);
			if (getCurrentUser().isAllowSendTeacherSms()) {
				bottomLayout.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
				editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this, SendClassNoticeActivity.class);
						startActivity(intent);
					}
				});
			}
			break;
		case 11:
			titleString = "发件箱-同事留言";
			titleView.setText(titleString);
			bottomLayout.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			break;
		case 12:
			titleString = "发件箱-日常表现";
			titleView.setText(titleString);
			bottomLayout.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			break;
		case 13:
			titleString = "发件箱-联系教师";
			titleView.setText(titleString);
			// Type 13 shows a header button that opens the inbox activity for the TOTEACHERMESSAGE
			// type, instead of the bottom bar.
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.btn_header);
			rightButton.setText("收件箱");
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EtohSentMsgActivity.this, EtohMsgActivity.class);
					intent.putExtra("etoh.msg.type", MessageType.TOTEACHERMESSAGE.getValue());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);

				}
			});
			break;
		default:
			break;
		}

		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		messageList.setAdapter(adapter);

		footerView = (LayoutInflater.from(this)).inflate(R.layout.pull2refresh_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.pull2refresh_footer_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull2refresh_footer_progressbar);

		// The footer is added only when the list has none, so the list never holds two footers.
		if (messageList.getFooterViewsCount() == 0) {
			messageList.addFooterView(footerView);
		}
		messageList.setDividerHeight(0);
		// Pull-down returns to latest mode, resets both counters to page 1 and reloads as a
		// refresh.
		messageList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 切换到最新模式
				queryMode = "0";
				page = 1;
				// 历史分页重新初始化
				historyPage = 1;
				loadMessages(true);
			}
		});
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				messageList.onScrollStateChanged(view, scrollState);

				boolean scrollEnd = false;

				// A scroll end means the list went idle (state 0), the last position is visible,
				// and not every row fits on screen.
				if (scrollState == 0 && view.getLastVisiblePosition() == (view.getCount() - 1)
						&& messageList.getVisibleItemCount() != view.getCount()) {
					scrollEnd = true;
					if (footerView.getVisibility() != View.VISIBLE) {
						footerView.setVisibility(View.VISIBLE);
					}
				}

				if (scrollEnd && !loading) {
					footerText.setText("努力加载中");
					footerProgress.setVisibility(View.VISIBLE);
					// page -1 means the latest pages ran out, so the footer is hidden and timeShow
					// offers history from page 1. Example: after a tap, historyPage is 1 and the
					// mode is "1"; loadMessages copies historyPage into page, so page is no longer
					// -1 and later scroll ends take the historyPage++ branch. historyPage -1 means
					// history ran out as well.
					if (page == -1) {
						// 已显示提示语句到最后，不需要再显示进度条
						footerView.setVisibility(View.GONE);
						timeShow.setText("点击查看历史消息");
						timeShow.setEnabled(true);
						timeShow.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 每次点击历史消息记录都从第一页开始查询
								historyPage = 1;
								queryMode = "1";
								loadMessages(false);
							}
						});
					} else if (historyPage == -1) {

						footerView.setVisibility(View.GONE);
						timeShow.setText("仅显示近三个月消息记录");
						timeShow.setEnabled(false);

					} else {
						if ("0".equals(queryMode)) {
							page++;
						} else {
							historyPage++;
						}
						loadMessages(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				messageList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

				// When every row fits on screen there is nothing to page, so the footer is hidden.
				if (visibleItemCount == totalItemCount) {
					footerView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Builds the request from the current user and runs OutboxMessageTask for the active mode and
	 * page. refresh decides whether results replace or extend messages.
	 */
	private void loadMessages(final boolean refresh) {
		loading = true;

		KeyValuePair request = new KeyValuePair(getCurrentUser());
		// The task takes a single page argument, so history mode copies historyPage into page,
		// overwriting the latest-mode value.
		if ("1".equals(queryMode)) {
			page = historyPage;
		}

		OutboxMessageTask loader = new OutboxMessageTask(this, true, msgType, receiveUserType, page, queryMode);
		loader.setSuccessCallback(new SuccessCallback() {
			@Override
			public void onSuccess(Result res) {
				final List<MessageDto> msgList = (List<MessageDto>) res.getData();

				// A refresh replaces the list; if it comes back empty, the no-message layout is
				// shown and timeShow offers history.
				if (refresh) {
					messages.clear();
					messages.addAll(msgList);
					messageList.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));
					if (messages.size() == 0) {
						messageList.setVisibility(View.GONE);
						noMsgLayout.setVisibility(View.VISIBLE);
						timeShow.setText("点击查看历史消息");
						timeShow.setEnabled(true);
						timeShow.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 每次点击历史消息记录都从第一页开始查询
								historyPage = 1;
								queryMode = "1";
								loadMessages(false);
							}
						});
					}
				} else {
					// Load-more appends. An empty page sets the active mode's counter to -1, which
					// the scroll listener reads as the end of that mode.
					messages.addAll(msgList);
					if (msgList.size() == 0) {
						footerText.setText("没有更多记录啦");
						if ("0".equals(queryMode)) {
							page = -1;
						} else {
							historyPage = -1;
						}
					} else {
						footerText.setText("上滑加载更多");
					}

					footerProgress.setVisibility(View.GONE);
				}
				// For a non-empty result, the active counter is taken from the first message's
				// showPageIndex, so the next scroll continues from the server's index. Example:
				// page 2 is requested, the first item reports 4, and the next scroll asks for page
				// 5.
				if (msgList.size() > 0) {
					messageList.setVisibility(View.VISIBLE);
					noMsgLayout.setVisibility(View.GONE);
					String updateTime = "今天 " + DateUtils2.format2(new Date(), "HH:mm");
					timeShow.setText("更新于" + updateTime);
					timeShow.setEnabled(false);
					if ("0".equals(queryMode)) {
						page = msgList.get(0).getShowPageIndex();
					} else {
						historyPage = msgList.get(0).getShowPageIndex();
					}
				}
				adapter.notifyDataSetChanged();
				// Checked after the update so that an exhausted mode overrides the "updated at"
				// text set just above.
				if (page == -1) {
					timeShow.setText("点击查看历史消息");
					timeShow.setEnabled(true);
					timeShow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 每次点击历史消息记录都从第一页开始查询
							historyPage = 1;
							queryMode = "1";
							loadMessages(false);
						}
					});
				} else if (historyPage == -1) {
					timeShow.setText("仅显示近三个月消息记录");
					timeShow.setEnabled(false);
				}
				// Cleared last, after all paging state is settled.
				loading = false;
			}
		});
		// On failure the toast shows the server message; the refresh header is closed or the
		// footer text restored, and loading is cleared so a later scroll can try again.
		loader.setFailureCallback(new ErrorCallback() {
			@Override
			public void onError(Result res) {
				ToastHelper.showShortToast(EtohSentMsgActivity.this, res.getMessage());

				if (refresh) {
					messageList.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));
				} else {
					footerText.setText("上滑加载更多");
				}
				footerProgress.setVisibility(View.GONE);

				loading = false;
			}
		});
		loader.execute(request);
	}

	/**
	 * Reads rows straight from the activity's messages by position. getItem returns null and
	 * getItemId returns 0, so no caller can rely on them.
	 */
	private class MessageAdapter extends BaseAdapter {
		private final Context context;

		private final AlphaAnimation fadeInAnimation;
		private final AlphaAnimation fadeOutAnimation;

		public MessageAdapter(Context context) {
			this.context = context;

			fadeInAnimation = new AlphaAnimation(0f, 1f);
			fadeInAnimation.setDuration(300);
			fadeInAnimation.setFillAfter(true);

			fadeOutAnimation = new AlphaAnimation(1f, 0f);
			fadeOutAnimation.setDuration(300);
		}

		@Override
		public int getCount() {
			return EtohSentMsgActivity.this.messages != null ? EtohSentMsgActivity.this.messages.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Reuses the recycled row when one is given; otherwise inflates inbox_item without a
			// parent.
			view = inflateOrReuse(view, R.layout.inbox_item);
			// 邮件图标
			ImageView icon = (ImageView) view.findViewById(R.id.iconMail);
			// 用户名
			TextView name = (TextView) view.findViewById(R.id.name);
			// 消息发送时间
			TextView time = (TextView) view.findViewById(R.id.time);
			// 消息内容
			TextView description = (TextView) view.findViewById(R.id.msgContent);
			// 分隔线
			ImageView line = (ImageView) view.findViewById(R.id.line);
			// 作业图片标识
			ImageView picImg = (ImageView) view.findViewById(R.id.picImg);
			// 作业语音标识
			ImageView voiceImg = (ImageView) view.findViewById(R.id.voiceImg);
			// 阅读比例
			TextView photoReadRatio = (TextView) view.findViewById(R.id.readRatioView);

			MessageDto msg = EtohSentMsgActivity.this.messages.get(position);

			// 不显示图标
			icon.setVisibility(View.GONE);

			name.setText(msg.getReceiverName());
			// 设置显示具体时间
			time.setText(msg.getSendTime());

			// 设置显示具体内容
			description.setText(msg.getRealContent());

			// The read ratio is hidden when it is empty or when msgType is TEACHERMESSAGE.
			if (Validators.isEmpty(msg.getReadRatio()) || (MessageType.TEACHERMESSAGE.getValue() == msgType)) {
				photoReadRatio.setVisibility(View.GONE);
			} else {
				photoReadRatio.setVisibility(View.VISIBLE);
				photoReadRatio.setText(msg.getReadRatio());
			}

			// Voice and picture markers appear only for MULTI homework, each when its URL is
			// non-empty. Every branch sets visibility because rows are recycled.
			if (msg.getHomeWorkType() == HomeworkTypeEnum.MULTI.getValue()) {
				if (!Validators.isEmpty(msg.getVoiceUrl())) {
					voiceImg.setVisibility(View.VISIBLE);
				} else {
					voiceImg.setVisibility(View.GONE);
				}
				if (!Validators.isEmpty(msg.getPicsUrl())) {
					picImg.setVisibility(View.VISIBLE);
				} else {
					picImg.setVisibility(View.GONE);
				}
			} else {
				voiceImg.setVisibility(View.GONE);
				picImg.setVisibility(View.GONE);
			}

			// 判断当前是否是最后一项，如果是则不需要显示分隔线
			if (position == getCount() - 1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}

			// Opens the detail screen with msgs.type 0 and request code 1; onActivityResult
			// handles a delete reported back from it.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					Intent intent = new Intent();
					intent.setClass(EtohSentMsgActivity.this, MsgDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("data", EtohSentMsgActivity.this.messages.get(position));
					// 发件箱详情
					intent.putExtra("msgs.type", 0);
					startActivityForResult(intent, 1);
				}
			});

			// After confirmation, removes the row at the captured position, asks UserApi to delete
			// it, and redraws. Unlike removeMessage, this path does not switch to the no-message
			// layout when the list becomes empty.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					LogUtils.debug("sxzy", "删除：" + position);
					AlertDialogUtils.displayAlert4Choice(EtohSentMsgActivity.this, "提示", "确定删除？", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MessageDto removedMsg = EtohSentMsgActivity.this.messages.remove(position);
									UserApi.removeSentMessages(removedMsg.getMessageId(), getCurrentUser());
									adapter.notifyDataSetChanged();
								}
							}, "取消", null);
					return true;
				}
			});
			return view;
		}
	}

	/**
	 * Removes only the first entry whose messageId matches. With notifyDataSetChanged true, an
	 * emptied list shows the no-message layout instead of redrawing; with false, it always
	 * redraws.
	 */
	private void removeMessage(MessageDto msg, boolean notifyDataSetChanged) {
		for (Iterator<MessageDto> it = messages.iterator(); it.hasNext();) {
			if (it.next().getMessageId().equals(msg.getMessageId())) {
				it.remove();
				break;
			}
		}

		if (notifyDataSetChanged) {
			if (messages.size() > 0) {
				adapter.notifyDataSetChanged();
			} else {
				messageList.setVisibility(View.GONE);
				noMsgLayout.setVisibility(View.VISIBLE);
			}
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 1 from the detail screen means delete: the message comes back in the
		// "data" extra, is deleted through UserApi, and is then removed locally by id.
		if (requestCode == 1 && resultCode == 1) {
			MessageDto msg = (MessageDto) data.getSerializableExtra("data");
			UserApi.removeSentMessages(msg.getMessageId(), getCurrentUser());
			removeMessage(msg, true);
		}
	}

	/**
	 * Inflates a fresh view without a parent only when no recycled view is passed in.
	 */
	private View inflateOrReuse(View view, int resources) {
		return view != null ? view : LayoutInflater.from(this).inflate(resources, null);
	}

	/**
	 * Only delegates to the base class; nothing extra is released here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
