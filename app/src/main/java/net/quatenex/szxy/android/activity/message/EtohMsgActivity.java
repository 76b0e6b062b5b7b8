/*
 * Shows an inbox of one kind of home-school message and lets the user page through it, refresh it,
 * open items and delete them. onCreate reads the message type and sender type from the intent.
 * initViews then sets the title and the outbox and compose buttons for that type, and wires the
 * refresh button, pull-to-refresh and the scroll-to-end listener. Every path ends in loadMessages,
 * whose InboxMessageTask callbacks fill the shared messages list and move the paging state. That
 * state is latestPage, historyPage and historyMode, with -1 marking a page stream as used up.
 * MessageAdapter draws rows from messages; a tap opens the detail screen and marks the item read,
 * and a long press or a delete result from the detail screen removes it.
 */
package net.quatenex.szxy.android.activity.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView.OnRefreshListener;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.b.message.InboxMessageTask;
import net.quatenex.szxy.android.b.message.UpdateReadFlagTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.MessageType;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.UserApi;
import net.quatenex.weixinserver.entity.OwnerType;

/**
 * 家校互动消息。
 */
public class EtohMsgActivity extends BaseActivity {

	/**
	 * Status label whose text, enabled state and click listener change with the paging state;
	 * while clickable it starts history mode.
	 */
	@InjectView(R.id.timeShow)
	public static TextView timeShow;

	@InjectView(R.id.contentArea)
	private PullToRefreshListView contentList;
	
	@InjectView(R.id.btnRefresh)
	private ImageView refreshButton;
	
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;
	
	@InjectView(R.id.btnEdit)
	private ImageView editButton;
	@InjectView(R.id.bottomLayout)
	private RelativeLayout bottomLayout;
	
	/**
	 * Created in onCreate before initViews, because initViews attaches it to the list.
	 */
	private MessageAdapter adapter;
	
	
	@InjectView(R.id.returnBtn)
	private Button returnButton;
	
	@InjectView(R.id.title)
	private TextView titleView;
	
	@InjectView(R.id.rightBtn)
	private Button rightButton;	
	
	/**
	 * Footer row inflated in initViews; it shows the loading text and spinner for scroll-to-end
	 * loads.
	 */
	private View footerView;
	
	private TextView footerText;
	
	private ProgressBar footerProgress;
	
	/**
	 * Read from the "etoh.msg.type" extra, defaulting to the NOTICE value; it picks the title and
	 * buttons in initViews and is sent with every inbox request.
	 */
	private int msgType;
	
	/**
	 * Read from the "etoh.from.user.type" extra, defaulting to the PARENT owner value, and passed
	 * on to every inbox request.
	 */
	private int fromUserType;
	
	/**
	 * Backing list of the adapter, shared by the load callbacks, removeMessage and the row
	 * listeners; it is only changed in place (clear, addAll, remove), so the adapter always sees
	 * the same list.
	 */
	private final List<MessageDto> messages = new ArrayList<MessageDto>();
	/**
	 * Built while the activity is created, so posted runnables run on the UI thread; used to
	 * refresh the adapter from the read-flag callback.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Page of recent messages to request next, or -1 once a load-more in recent mode comes back
	 * empty; after a non-empty load it is replaced by the first message's showPageIndex.
	 */
	private int latestPage = 1;
	/**
	 * Page of history messages, or -1 once a history load-more comes back empty; it only moves
	 * while historyMode is "1".
	 */
	private int historyPage = 1;
	
	/**
	 * Set for the whole life of a request and cleared in both callbacks; the scroll listener
	 * starts no load while it is true, but the refresh paths do not check it.
	 */
	private boolean loading = false;
	
	/**
	 * "0" for recent messages and "1" for history; passed to the task and used to choose which
	 * page counter moves.
	 */
	private String historyMode="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.etoh_msg);
		
		adapter = new MessageAdapter(this);
		msgType = getIntent().getIntExtra("etoh.msg.type", MessageType.NOTICE.getValue());
		fromUserType = getIntent().getIntExtra("etoh.from.user.type", OwnerType.PARENT.getValue());
		
		initViews();
		// Paging starts over, then a refresh load replaces the list contents.
		latestPage = 1;
		historyPage = 1;
		historyMode="0";
		loadMessages(true,fromUserType);
		
	}
	
	private void initViews(){
		
		// Cases 3, 11, 12 and 13 add an outbox button, and case 3 only when the current user is a
		// parent. Cases 11, 12 and 13 also add a compose button, and case 12 shows the bottom
		// layout as well. -1 and the remaining listed cases only set a title.
		switch (msgType) {
		case 2:
			titleView.setText("收件箱-班级通知");
			break;
		case 3:
			titleView.setText("收件箱-班级作业");
			if(currentUser.isParent()){
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setBackgroundResource(R.drawable.btn_header);
				((TextView)rightButton).setText("发件箱");
				rightButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
						intent.putExtra("etoh.msg.type", MessageType.HOMEWORK.getValue());
						// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on this
						// activity when the outbox opens.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
					}
				});
			}
			break;
		case 5:
			titleView.setText("收件箱-家校成绩");
			break;
		case 11:
			titleView.setText("收件箱-同事留言");
			rightButton.setVisibility(View.VISIBLE);
			((TextView)rightButton).setText("发件箱");
			rightButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
					intent.putExtra("etoh.msg.type", MessageType.TEACHERMESSAGE.getValue());
					// The outbox for colleague messages is also told that the receivers are
					// teachers.
					intent.putExtra("etoh.receive.user.type", OwnerType.TEACHER.getValue());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					
				}
			});
			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(EtohMsgActivity.this,SendColleagueMessageActivity.class);
					startActivity(intent);
					
				}
			});
			break;
		case 12:
			titleView.setText("收件箱-日常表现");
			rightButton.setVisibility(View.VISIBLE);
			((TextView)rightButton).setText("发件箱");
			rightButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
					intent.putExtra("etoh.msg.type", MessageType.TOPARENTMESSAGE.getValue());
					// For daily performance the outbox is told that the receivers are parents.
					intent.putExtra("etoh.receive.user.type", OwnerType.PARENT.getValue());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
				}
			});
			bottomLayout.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(EtohMsgActivity.this,SendDailyPerformanceActivity.class);
					startActivity(intent);
					
				}
			});
			break;
		case 13:
			titleView.setText("收件箱-联系教师");
			rightButton.setVisibility(View.VISIBLE);
			((TextView)rightButton).setText("发件箱");
			rightButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
					intent.putExtra("etoh.msg.type", MessageType.TOTEACHERMESSAGE.getValue());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
				}
			});
			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(EtohMsgActivity.this,SendDailyPerformanceActivity.class);
					startActivity(intent);
				}
			});
			break;
		case -1:
			titleView.setText("教师说");
			break;
		default:
			break;
		}
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls back to the top and resets all paging before a full refresh, the same
				// reset the pull-to-refresh listener does.
				contentList.setSelection(0);
				historyMode="0";
				latestPage = 1;
				historyPage = 1;
				loadMessages(true,fromUserType);
			}
		});
		
		contentList.setAdapter(adapter);
		
		// footer
		footerView = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
		footerText = (TextView) footerView
				.findViewById(R.id.pull2refresh_footer_textview);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.pull2refresh_footer_progressbar);
		// Adds the footer only if none is attached yet, so a second pass through initViews cannot
		// stack footers.
		if (contentList.getFooterViewsCount() == 0) {
			contentList.addFooterView(footerView);
		}
		contentList.setDividerHeight(0);
		
		contentList.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				historyMode="0";
				latestPage = 1;
				historyPage = 1;
				loadMessages(true,fromUserType);
			}
		});
		
		contentList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards to the pull-to-refresh list so it keeps its own scroll tracking; this
				// listener replaces the one it would otherwise get.
				contentList.onScrollStateChanged(view, scrollState);
				
				boolean scrollForMore = false;
				// Load more only when scrolling stops, the last row is showing and the list is
				// taller than the screen. view.getCount counts the footer, so with 10 messages it
				// is 11 and the last visible position must be 10.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& contentList.getVisibleItemCount() != view.getCount()) {
					scrollForMore = true;
					if(footerView.getVisibility() != View.VISIBLE) {
						footerView.setVisibility(View.VISIBLE);
					}
				}
				
				// A load already under way blocks this one; the footer text still shows loading.
				if (scrollForMore && !loading) {
					footerText.setText("努力加载中");
					footerProgress.setVisibility(View.VISIBLE);
				
					// Recent pages are used up, so no request is sent; the footer hides and the
					// label offers history, whose click starts history mode at page 1.
					if (latestPage == -1) {
						footerView.setVisibility(View.GONE);	
						// 可以查看历史
						timeShow.setText("点击查看历史消息");
						timeShow.setEnabled(true);
						timeShow.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								historyPage=1;
								historyMode="1";
								loadMessages(false,fromUserType);
								
							}
						});
					}else if(historyPage== -1) {
						footerView.setVisibility(View.GONE);	
						timeShow.setText("仅显示近三个月消息记录");
						timeShow.setEnabled(false);
					}else {
						// Moves the counter of the active mode, e.g. latestPage 2 becomes 3 before
						// the request.
						if("0".equals(historyMode)){
							latestPage = latestPage + 1;
						}else{
							historyPage=historyPage+1;
						}
						
						loadMessages(false,fromUserType);
					}
				}
			}
			
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				contentList.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				
				// When every row fits on screen the footer is hidden. INVISIBLE keeps its space,
				// so the last row does not shift.
				if (visibleItemCount == totalItemCount) {
						footerView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * refresh true replaces the list contents, false appends to them. The request carries the
	 * current user, msgType, the sender type, a page number and historyMode.
	 */
	private void loadMessages(final boolean refresh,final int fromUserType) {
		loading = true;
		KeyValuePair kvPair = new KeyValuePair(getCurrentUser());
		
		// The task takes a single page argument, so in history mode historyPage is copied into
		// latestPage; from then on latestPage holds the history page, e.g. historyPage 2 sends
		// page 2.
		if("1".equals(historyMode)){
			latestPage=historyPage;
		}
		final InboxMessageTask inboxMessageTask = new InboxMessageTask(this, true, msgType,fromUserType,latestPage,historyMode);
		inboxMessageTask.setSuccessCallback(new SuccessCallback() {

			@Override
			public void onSuccess(Result result) {
				@SuppressWarnings("unchecked")
				List<MessageDto> messageList = (List<MessageDto>) result
						.getData();

				// Refresh path: the list is replaced and the pull-to-refresh header is stopped
				// with a timestamp. An empty result swaps in the empty layout and makes the label
				// offer history.
				if (refresh) {
					messages.clear();
					messages.addAll(messageList);
					contentList.onRefreshComplete("最新更新"
							+ DateUtils2.formatSecond(new Date()));
					
					if (messages.size() == 0) {
						contentList.setVisibility(View.GONE);
						noMsgLayout.setVisibility(View.VISIBLE);
						//刷新后没有数据时可点击查看历史记录
						timeShow.setText("点击查看历史消息");
						timeShow.setEnabled(true);
						timeShow.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								historyPage=1;
								historyMode="1";
								loadMessages(false,fromUserType);
							}
						});
					}
				} else {
					// Load-more path: the page is appended. An empty page sets the active counter
					// to -1, which the scroll listener and the checks below treat as used up.
					messages.addAll(messageList);
					if (messageList.size() == 0) {
						// 已加载完
						footerText.setText("没有更多记录啦");
						
						//设置latestPage未-1不可加载更多
						if("0".equals(historyMode)){
							latestPage=-1;
						}else{
							historyPage=-1;
						}
						
					} else {
						// 可以继续加载
						footerText.setText("上滑加载更多");
					}
					footerProgress.setVisibility(View.GONE);
				}
				
				// After a non-empty page the list is shown and the label gets the update time. The
				// active counter is then set to the first message's showPageIndex, which overrides
				// the +1 done in the scroll listener.
				if (messageList.size() > 0) {
					contentList.setVisibility(View.VISIBLE);
					noMsgLayout.setVisibility(View.GONE);
					
					String formatDate=DateUtils2.format2(new Date(), "HH:mm");
					timeShow.setText("更新于"+"今天 "+formatDate);
					timeShow.setEnabled(false);
					//设置查看其他页时latestPage
					if("0".equals(historyMode)){
						latestPage=messageList.get(0).getShowPageIndex();
					}else{
						historyPage=messageList.get(0).getShowPageIndex();
					}
				}
				
				// Runs on both paths, after every change to messages, so the list redraws once per
				// response.
				adapter.notifyDataSetChanged();
				
				
				//最新消息已加载完时可查看历史
				if(-1 == latestPage){
					//可以查看历史
					timeShow.setText("点击查看历史消息");
					timeShow.setEnabled(true);
					timeShow.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							historyPage=1;
							historyMode="1";
							loadMessages(false,fromUserType);
							
						}
					});
				}else if(-1== historyPage){
					timeShow.setText("仅显示近三个月消息记录");
					timeShow.setEnabled(false);
				}
				
				loading = false;
			}
		});
		inboxMessageTask.setFailureCallback(new ErrorCallback() {

			@Override
			public void onError(Result result) {
				// On failure the server message is shown and the header or footer is restored. The
				// page counters are left as they are, and loading is cleared so another load can
				// start.
				ToastHelper.showShortToast(EtohMsgActivity.this,
						result.getMessage());

				if (refresh) {
					contentList.onRefreshComplete("最新更新"
							+ DateUtils2.formatSecond(new Date()));
				} else {
					footerText.setText("上滑加载更多");
				}
				footerProgress.setVisibility(View.GONE);

				loading = false;
			}
		});
		inboxMessageTask.execute(new KeyValuePair[] { kvPair });
	}
	
	/**
	 * Removes every entry with the same messageId, duplicates included. With removed true, an
	 * empty list swaps in the empty layout and the adapter is not notified.
	 */
	private void removeMessage(MessageDto m, boolean removed) {
		Iterator<MessageDto> it = messages.iterator();
		while(it.hasNext()) {
			MessageDto msg = it.next();
			if(msg.getMessageId().equals(m.getMessageId())) {
				it.remove();
			}
		}
		
		if(removed) {
			if (messages.size() > 0) {
				adapter.notifyDataSetChanged();
			} else {
				contentList.setVisibility(View.GONE);
				noMsgLayout.setVisibility(View.VISIBLE);				
			}
		} else {
			adapter.notifyDataSetChanged();			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches startActivityForResult in the row click. Result code 1 from the
		// detail screen means delete, so the message is removed on the server and then locally.
		if(requestCode == 1 && resultCode == 1) {
			MessageDto m = (MessageDto)data.getSerializableExtra("data");
			UserApi.removeMessages(m.getMessageId(), getCurrentUser());
			removeMessage(m, true);
		}
	}
	
	/**
	 * Row subviews found once per inflated row and stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		ImageView iconView;
		ImageView redPointView;
		TextView nameView;
		TextView timeView;
		TextView contentView;	
		ImageView lineView;
	}       		 	
	
	private class MessageAdapter extends BaseAdapter {

		/**
		 * Row views kept by position as getView sees them; getItem returns from this list, not
		 * from messages.
		 */
		private final List<View> views = new ArrayList<View>();
		private final Context context;

		private final AlphaAnimation fadeOut;
		private final AlphaAnimation fadeIn;
		
		public MessageAdapter(Context context) {
			this.context = context;
			
			// The fade-in runs 300 ms from transparent to opaque and keeps its final state because
			// of setFillAfter; the fade-out runs 300 ms the other way.
			fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(300);
			fadeIn.setFillAfter(true);
			
			fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setDuration(300);
		}

		@Override
		public int getCount() {
			return messages != null ? messages.size() : 0;
		}

		@Override
		public Object getItem(int pos) {
			return views.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// comes back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.inbox_item, null);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iconMail);
				holder.redPointView = (ImageView) convertView.findViewById(R.id.redPoint);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.contentView = (TextView) convertView.findViewById(R.id.msgContent);
				holder.lineView = (ImageView) convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Adds the row when position is the next index, otherwise overwrites the stored view
			// for that position.
			if(views.size() == position) {
				views.add(convertView);
			} else {
				views.set(position, convertView);
			}
			
			final MessageDto msg = messages.get(position);
			
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this, MsgDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// Looks the message up again when the row is clicked, not when it was drawn.
					final MessageDto message = messages.get(position);
					intent.putExtra("data", message);
					intent.putExtra("msgs.type", 1);
					intent.putExtra("etoh.msg.type", msgType);
					
					// Unread only. For teachers the read flag goes to the server, and the item is
					// marked read on success followed by a redraw posted to the UI thread. Other
					// users are marked read locally at once. In both cases the cached counters are
					// lowered now, without waiting for the server.
					if (!message.isRead()) {
						// 如果当前用户是老师，更新消息阅读标志
						if(getCurrentUser().isTeacher()) {
							UpdateReadFlagTask updateReadFlagTask = new UpdateReadFlagTask(context, false);
							updateReadFlagTask.setSuccessCallback(new SuccessCallback() {
								
								@Override
								public void onSuccess(Result result) {
									message.setRead(true);
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											adapter.notifyDataSetChanged();		
										}
									});
								}
							});
							
							updateReadFlagTask.setFailureCallback(new ErrorCallback() {
								
								@Override
								public void onError(Result result) {
									ToastHelper.showShortToast(context, result.getMessage());
								}
							});
							
							LoginedUser user = getCurrentUser();
							// The message id travels to the task in the user's extend field,
							// inside the KeyValuePair.
							user.setExtend(message.getMessageId());
							updateReadFlagTask.execute(new KeyValuePair[] { new KeyValuePair(user) });
						}	
						
						if(!getCurrentUser().isTeacher()) {
							message.setRead(true);
						}
						
						// 减1条未读消息
						Object obj = MemoryCacheUtils.get2("latest.msg.count"+getCurrentUser().getAccountId());
						if (obj != null) {
							int count = (Integer) obj;
							count--;
							
							MemoryCacheUtils.put2("latest.msg.count"+getCurrentUser().getAccountId(), count);
						}
						
						// 同类消息的未读计数减1
						Object obj2 = MemoryCacheUtils.get2("latestmsg"+getCurrentUser().getAccountId());
						if (obj2 != null) {
							@SuppressWarnings("unchecked")
							List<MessageDto> msgs = (List<MessageDto>) obj2;
							for (MessageDto m : msgs) {
								if (m.getMsgType() == msgType) {
									m.setUnReadMsgCount(m.getUnReadMsgCount()-1);
									break;
								}
							}
						}
					}
					
					// Request code 1 brings the detail screen's result back to onActivityResult.
					startActivityForResult(intent, 1);
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					LogUtils.debug("sxzy", "删除：" + position);
					
					final TwoButtonDialog dlg = new TwoButtonDialog(EtohMsgActivity.this,
							R.style.dialog, "确定删除？", "确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes by the position this row was drawn at, deletes on
									// the server, then redraws.
									MessageDto msg = messages.remove(position);
									UserApi.removeMessages(msg.getMessageId(), getCurrentUser());
									adapter.notifyDataSetChanged();
								}
							}, "取消", null);

					dlg.show();
					// Returning true consumes the long press, so no click follows when the finger
					// is released.
					return true;
				}
			});
					
			holder.nameView.setText(msg.getSenderName());
			// The send time string is parsed and shown again in the second-level format.
			Date sendTime = DateUtils2.parseSecond(msg.getSendTime());
			holder.timeView.setText(DateUtils2.formatSecond(sendTime));
			holder.contentView.setText(msg.getRealContent());
			// Both branches set visibility, because a recycled row keeps the red dot state of its
			// last message.
			if(!msg.isRead()) {
				
				holder.redPointView.setVisibility(View.VISIBLE);
			} else {
				holder.redPointView.setVisibility(View.GONE);
			}
			
			// 通知
			if(msg.getMsgType() == MessageType.NOTICE.getValue()) {
				holder.iconView.setBackgroundResource(R.drawable.icon_lss_tz);
			} else if(msg.getMsgType() == MessageType.MESSAGE.getValue()) {
				holder.iconView.setBackgroundResource(R.drawable.icon_lss_ly);
			} else if(msg.getMsgType() == MessageType.EXAM.getValue()) {
				holder.iconView.setBackgroundResource(R.drawable.icon_lss_cj);
			} else if(msg.getMsgType() == MessageType.HOMEWORK.getValue()) {
				holder.iconView.setBackgroundResource(R.drawable.icon_lss_zy);
			} else if(msg.getMsgType() == MessageType.COMMENT.getValue()) {
				holder.iconView.setBackgroundResource(R.drawable.icon_lss_rcbx);
			} else {
				holder.iconView.setBackgroundResource(R.drawable.icon_lss_ly);
			}
			
			// The separator is hidden only on the last row and set on every bind, because recycled
			// rows keep their earlier visibility.
			if( position == getCount()-1 ){
				holder.lineView.setVisibility(View.GONE);
			}else{
				holder.lineView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
