/*
 * Shows the signed-in user's conversation list on the class group chat screen, with system group
 * entries pinned above the other conversations, which are sorted newest first. On first use each
 * month it runs InitSystemGroupTask, reloads the EntityMapCache and then builds the list. After
 * that, the list is rebuilt from MsgListDao on every resume and on every
 * "action.new.weixin.message" broadcast. Deleting an entry drops it from the adapter on the main
 * thread. A background thread then removes the stored conversation, its details and its media
 * files, and leaves the group if the entry is a group. Both the back button and the hardware back
 * key return to FrameActivity with the same "from_chat" extra.
 */
package net.quatenex.szxy.android.activity.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.study.adapter.MsgListAdapter;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.message.EntityMapCache;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.dao.UserDao;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.LabeledItem;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.message.MsgList4SystemGroup;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.b.group.InitSystemGroupTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.ReceiverUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;

public class ClassChatMsgActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button backButton;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.rightBtn)
	private Button rightButton;

	@InjectView(R.id.contentList)
	private ListView contentListView;

	/**
	 * Replaced by each showMsgList call, and the adapter is then pointed at the new list;
	 * deleteMsgList removes items from whichever list is current at that moment.
	 */
	private List<MsgList> msgList = Collections.emptyList();
	private MsgListAdapter adapter;
	protected MsgListDao msgService = DaoRegistry.getMsgListDao();
	private final UserDao contactService = DaoRegistry.getUserDao();

	protected MsgDetailDao msgDetailService = DaoRegistry.getMsgDetailDao();

	protected Handler handler = new Handler();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);
		initView();
	}

	private void initView() {
		titleView.setText("班级群聊");

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("fromWhere", "from_chat");
				intent.setClass(ClassChatMsgActivity.this, FrameActivity.class);
				startActivityWithAnim(intent);
				finish();
			}
		});
		rightButton.setVisibility(View.GONE);

		// The adapter's delete callback goes through onMsgItemClick, so group entries get a
		// confirmation dialog before anything is removed.
		adapter = new MsgListAdapter(this, msgList, new MsgListAdapter.DeleteListener() {

			@Override
			public void onDelete(MsgList msg) {
				onMsgItemClick(msg);
			}
		}, getCurrentUser(), contactService);
		contentListView.setAdapter(adapter);

		initSystemGroup();

		// Registered here and released in onDestroy. Each matching broadcast reloads the whole
		// list from the database rather than patching one row.
		receiver2 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 刷新消息列表
				showMsgList();
			}
		};
		registerReceiver(receiver2, new IntentFilter("action.new.weixin.message"));
	}

	private BroadcastReceiver receiver2;

	private void initSystemGroup() {

		// The key joins the prefix, the account id and the current month, so the flag resets each
		// month. For example, account "A1" in one month and in the next month gives two different
		// keys, and the task runs again.
		Boolean inited = (Boolean) PreferenceStore.getInstance(this).get("init.systemgroup.first.sign" + getCurrentUser().getAccountId() + DateUtils2.currentMonth(), false, Types.BOOLEAN);
		if (!inited) {
			KeyValuePair keyValuePair = new KeyValuePair(getCurrentUser());
			InitSystemGroupTask task = new InitSystemGroupTask(this, false);
			task.setSuccessCallback(new SuccessCallback() {

				@Override
				public void onSuccess(Result result) {
					EntityMapCache.reloadEntityMap(ClassChatMsgActivity.this, getCurrentUser().getAccountId());
					showMsgList();
					// The flag is written only inside the success callback, so a failed task
					// leaves it false and the task is retried the next time the screen is created.
					PreferenceStore.getInstance(ClassChatMsgActivity.this).put("init.systemgroup.first.sign" + getCurrentUser().getAccountId() + DateUtils2.currentMonth(), true, Types.BOOLEAN);
				}
			});
			task.execute(keyValuePair);
		} else {
			showMsgList();
		}
	}

	/**
	 * USER entries are deleted at once, GROUP entries only after the dialog's positive button, and
	 * any other toType does nothing.
	 */
	public void onMsgItemClick(final MsgList msg) {
		if (msg.getToType() == ToType.USER.getValue()) {
			deleteMsgList(msg);
		} else if (msg.getToType() == ToType.GROUP.getValue()) {
			new AlertDialog.Builder(this).setPositiveButton("删除", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteMsgList(msg);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setTitle(msg.getName()).setMessage("确定要删除所有消息并退出该群组？").setCancelable(true).create().show();
		}
	}

	private void deleteMsgList(final MsgList msg) {
		// The visible list is changed through the main-thread handler, while the database and file
		// work below runs on a separate thread so the UI does not wait for it.
		handler.post(new Runnable() {
			public void run() {
				msgList.remove(msg);
				adapter.notifyDataSetChanged();
			}
		});

		new Thread(new Runnable() {

			@Override
			public void run() {
				msgService.deleteMsgList(msg.getToId(), msg.getToType(), msg.getAccountId());
				// The details are read before deleteByTarget runs, because their image and voice
				// paths are needed afterwards to delete the media files.
				List<MsgDetail> msgDetails = msgDetailService.listByTarget(msg.getAccountId(), msg.getToType(), msg.getToId(), currentUser.getAccountId());
				msgDetailService.deleteByTarget(msg.getAccountId(), msg.getToType(), msg.getToId(), currentUser.getAccountId());
				for (MsgDetail msgDetail : msgDetails) {
					if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
						MediaFileUtils.deleteImage(msgDetail.getContent());
					} else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
						MediaFileUtils.deleteVoice((String) msgDetail.getContentObj());
					}
				}
				if (ToType.GROUP.getValue() == msg.getToType()) {
					// Leaving the group happens only after local data is gone. Nothing here waits
					// for or checks the server's reply.
					MessageClient.getInstance().sendMessage(null, null, new GroupExitMessage(msg.getToId(), getCurrentUser().getAccountId())); // 把自己移除群组
				}
			}
		}).start();
	}

	/**
	 * 显示消息列表
	 */
	public void showMsgList() {
		msgList = msgService.loadMsgLists(getCurrentUser().getAccountId());
		// Extraction runs before sorting, so the pulled-out system groups keep the order returned
		// by loadMsgLists, and only the remaining conversations are sorted by time.
		List<MsgList4SystemGroup> msgList4SystemGroups = extractSystemGroups(msgList);
		Collections.sort(msgList, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				return compareByModifyTime((MsgList) arg0, (MsgList) arg1);
			}

			// Orders by modifyTime, latest first: with m1 at 10:00 and m2 at 11:00, m1 is before
			// m2, so 1 is returned and m2 comes first. Equal times return 0, and the stable sort
			// keeps their loaded order.
			public int compareByModifyTime(MsgList m1, MsgList m2) {
				if (m1.getModifyTime().before(m2.getModifyTime())) {
					return 1;
				}
				if (m1.getModifyTime().after(m2.getModifyTime())) {
					return -1;
				}
				return 0;
			}
		});
		// System groups are pushed to the front, so they always head the list regardless of their
		// timestamps.
		msgList.addAll(0, msgList4SystemGroups);
		adapter.setMsgs(msgList);
	}

	public List<MsgList4SystemGroup> extractSystemGroups(List<MsgList> msgList) {
		List<MsgList4SystemGroup> msgList4SystemGroups = new ArrayList<MsgList4SystemGroup>();
		// Any entry whose toId is a key in the cached entity map counts as a system group. The
		// LabeledItem count for that key becomes the wrapper's type.
		Map<String, LabeledItem> entityMap = EntityMapCache.getEntityMap(this, getCurrentUser().getAccountId());
		for (Iterator<MsgList> iterator = msgList.iterator(); iterator.hasNext();) {
			MsgList entity = iterator.next();
			if (entityMap.containsKey(entity.getToId())) {
				LabeledItem labeledItem = entityMap.get(entity.getToId());
				MsgList4SystemGroup msgList4SystemGroup = new MsgList4SystemGroup(entity);
				msgList4SystemGroup.setType(labeledItem.getCount());
				msgList4SystemGroups.add(msgList4SystemGroup);
				// Removing through the iterator changes the caller's list, which showMsgList
				// depends on.
				iterator.remove();
			}
		}
		return msgList4SystemGroups;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		// Same navigation as the on-screen back button; returning true consumes the key. Every
		// other key returns false without calling the base handler.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("fromWhere", "from_chat");
			intent.setClass(this, FrameActivity.class);
			startActivityWithAnim(intent);
			finish();
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume this runs in addition to the call from initSystemGroup, so the list
		// is loaded twice on creation.
		showMsgList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in initView.
		ReceiverUtils.unregisterReceiver(this, receiver2);
	}

}
