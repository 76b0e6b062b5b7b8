/*
 * Lets the logged-in user pick contacts, grouped by class, and then either open a one-to-one chat,
 * create a group, or add members to the group named by the groupId extra. initWidgits loads the
 * class list from a per-role memory cache. On a cache miss it fetches the list with a
 * role-specific task and caches the result, and setAdapter then builds one tab per class and the
 * rows of the first class. selectedUserList is handed to every AddressAdapter and is the list the
 * confirm listener reads; no other code here adds to it. Confirming saves the selected users, then
 * opens ChatActivity directly or sends a GroupCreateMessage from a worker thread.
 */
package net.quatenex.szxy.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.AddressAdapter;
import net.quatenex.szxy.android.asynctask.user.ParentAddressBookTask;
import net.quatenex.szxy.android.asynctask.user.StudentAddressBookTask;
import net.quatenex.szxy.android.asynctask.user.TeacherAddressBookTask;
import net.quatenex.szxy.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.android.entity.BaseMenuDto;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.MsgGroup;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.SelectionMenuDto;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import net.quatenex.szxy.android.util.LogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.LetterSearchBar;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 通讯录，用于选择发起聊天的对象
 */

public class AddressBookActivity extends BaseActivity {
	/**
	 * Group store, written only after the server reports that a new group was created.
	 */
	@InjectParamThis(MsgGroupDaoAdapter.class)
	private MsgGroupDaoAdapter msgGroupDaoAdapter;

	/**
	 * Conversation-list store: written for a one-to-one chat or a new group, and given a new
	 * modify time when members join an existing group.
	 */
	@InjectParamThis(MsgListDaoAdapter.class)
	private MsgListDaoAdapter msgListDaoAdapter;

	/**
	 * Every selected user is saved here on confirm, before either branch runs and whether or not a
	 * later group request succeeds.
	 */
	@InjectParamThis(EtohUserDaoAdapter.class)
	private EtohUserDaoAdapter etohUserDaoAdapter;

	/**
	 * Group member store: the members of a new group replace any stored ones, while members for an
	 * existing group are only added if absent.
	 */
	@InjectParamThis(MsgGroupMemberDaoAdapter.class)
	private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.frameHead3Text)
	private TextView frameHead3Text;

	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;

	@InjectView(R.id.selectAllView)
	private RelativeLayout selectAllView;

	@InjectView(R.id.keyWord)
	private TextView keyWord;

	@InjectView(R.id.clearBtn)
	private Button clearBtn;

	@InjectView(R.id.addressListView)
	private ListView addressListView;

	@InjectView(R.id.txlTabs)
	private LinearLayout txlTabs;

	@InjectView(R.id.noResult)
	private TextView noResult;

	/**
	 * Created with the activity, so code on the worker thread uses it to dismiss the dialog, show
	 * toasts and finish.
	 */
	private final Handler handler = new Handler();

	/**
	 * Shown just before the group request and dismissed from the finally block of the worker
	 * thread.
	 */
	@InjectParamThis(ProgressDialog.class)
	private ProgressDialog progressDlg;

	/**
	 * Classes with their users; index i here matches tab i and textViews index i.
	 */
	private List<Clazz> classList = new ArrayList<Clazz>();
	private AddressAdapter addressAdapter;
	/**
	 * Rows of the currently selected class; buildBaseMenuDtoList replaces it with a new list, and
	 * tab clicks then hand that new list to the adapter.
	 */
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();

	/**
	 * Tab labels in the order addClassTabs added them; setSelector indexes this list with
	 * classList indices.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();

	private List<EtohUser> selectedUserList = new ArrayList<EtohUser>();

	/**
	 * Null or empty means start a new chat or group; otherwise the selected users are added to
	 * this group.
	 */
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_txl);
		// A missing extra gives null, which StringUtils.isEmpty treats as empty.
		groupId = getIntent().getStringExtra("groupId");
		initWidgits();
	}

	private void initWidgits() {
		frameHead3Text.setText("通讯录");

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_title_send);
		rightBtn.setText("确定");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		letterSearchBar.setVisibility(View.GONE);
		selectAllView.setVisibility(View.GONE);

		// 1: 学生, 2: 老师, 3: 家长
		switch (getLoginedUser().getUserType().getValue()) {
		// The cache key is the role prefix plus the account id, e.g. "student.addressbook"
		// followed by the id. A cached list that Validators.isEmpty rejects triggers a fetch. Its
		// result is cached under the same key and then passed to setAdapter, so tabs and rows
		// appear only after the task succeeds.
		case 1:
			List<Clazz> cacheStudentClassList = (List<Clazz>) MemoryCacheUtils.get2("student.addressbook"
					+ getLoginedUser().getAccountId());
			if (Validators.isEmpty(cacheStudentClassList)) {
				Params params = new Params();
				params.setObject(getLoginedUser());
				StudentAddressBookTask task = new StudentAddressBookTask(this,
						false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						List<Clazz> resultList = (List<Clazz>) result
								.getObject();
						MemoryCacheUtils
								.put2(
										"student.addressbook"
												+ getLoginedUser()
														.getAccountId(),
										resultList);
						classList = resultList;
						setAdapter();
					}
				});
				task.execute(params);
			} else {
				classList = cacheStudentClassList;
				setAdapter();
			}
			break;
		// Same cache-or-fetch flow as the first case, under the teacher key.
		case 2:
			List<Clazz> cacheTeacherClassList = (List<Clazz>) MemoryCacheUtils
					.get2("teacher.addressbook"
							+ getLoginedUser().getAccountId());
			if (Validators.isEmpty(cacheTeacherClassList)) {
				Params params = new Params();
				params.setObject(getLoginedUser());
				TeacherAddressBookTask task = new TeacherAddressBookTask(this,
						false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						List<Clazz> resultList = (List<Clazz>) result
								.getObject();
						MemoryCacheUtils
								.put2(
										"teacher.addressbook"
												+ getLoginedUser()
														.getAccountId(),
										resultList);
						classList = resultList;
						setAdapter();
					}
				});
				task.execute(params);
			} else {
				classList = cacheTeacherClassList;
				setAdapter();
			}
			break;
		// Same cache-or-fetch flow, under the parent key.
		case 3:
			List<Clazz> cacheParentClassList = (List<Clazz>) MemoryCacheUtils
					.get2("parent.addressbook"
							+ getLoginedUser().getAccountId());
			if (Validators.isEmpty(cacheParentClassList)) {
				Params params = new Params();
				params.setObject(getLoginedUser());
				ParentAddressBookTask task = new ParentAddressBookTask(this,
						false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						List<Clazz> resultList = (List<Clazz>) result
								.getObject();
						MemoryCacheUtils
								.put2(
										"parent.addressbook"
												+ getLoginedUser()
														.getAccountId(),
										resultList);
						classList = resultList;
						setAdapter();
					}
				});
				task.execute(params);
			} else {
				classList = cacheParentClassList;
				setAdapter();
			}
			break;
		// Any other user type loads nothing, so no tabs or list adapter are created.
		default:
			break;
		}

		// 设置查询过滤动作
		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence words, int start,
					int before, int count) {
				LogUtils.debug("SEARCH WORDS:" + words.toString());

				// Empty text installs a fresh adapter over the current class rows. The loop below
				// still runs, and because every string contains the empty sequence, all rows
				// match.
				if (Validators.isEmpty(words.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					addressAdapter = new AddressAdapter(AddressBookActivity.this, baseMenuDtoList,
							selectedUserList);
					addressListView.setAdapter(addressAdapter);
				} else {
					clearBtn.setVisibility(View.VISIBLE);
				}

				List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
				for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
					String name = "";
					String phone = "";
					// Only SelectionMenuDto rows carry a user; other rows keep an empty name and
					// phone and match only empty text.
					if (baseMenuDto instanceof        SelectionMenuDto) {
						SelectionMenuDto dto = (SelectionMenuDto) baseMenuDto;
						name = dto.getUser().getName();
						phone = dto.getUser().getPhone();
					}

					// Case-sensitive substring match on name or phone; typing 138 keeps every user
					// whose name or phone contains 138.
					if (name.contains(words) || phone.contains(words)) {
						searchList.add(baseMenuDto);
					}
				}
				LogUtils.debug("SEARCH RESULT:searchList SIZE:"
						+ searchList.size() + ";list SIZE:"
						+ baseMenuDtoList.size());
				// Matches refresh the adapter with the filtered rows; no match hides the list and
				// shows the no-result label instead.
				if (searchList.size() > 0) {
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					addressAdapter.notifyDataSetChanged(searchList);
				} else {
					noResult.setVisibility(View.VISIBLE);
					addressListView.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 清空输入框
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which restores the full row list of the
				// current class.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
			}
		});

		rightBtn.setOnClickListener(MulSelConfirmBtnListener);

	}

	/**
	 * Posting to handler runs the dismissal on the thread that created handler, even when this is
	 * called from the worker thread.
	 */
	private void dismissProgressDlg() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDlg.dismiss();
			}
		});
	}

	/**
	 * Builds one SelectionMenuDto per user with false as its second argument, assigning a new list
	 * rather than clearing the old one.
	 */
	private void buildBaseMenuDtoList(List<EtohUser> userList) {
		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for (EtohUser user : userList) {
			baseMenuDtoList.add(new SelectionMenuDto(user, false));
		}
	}

	/**
	 * Inflates one tab_item per class and captures its index in a final local, so each click
	 * selects its own class. Labels go into textViews in the same order as classList.
	 */
	private void addClassTabs(List<Clazz> clazzList) {
		for (int i = 0; i < clazzList.size(); i++) {
			LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.tab_item, null);
			TextView tabName = (TextView) tabLayout
					.findViewById(R.id.tabTextView);
			tabName.setText(clazzList.get(i).getName());
			final int id = i;
			tabLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setSelector must rebuild baseMenuDtoList first, so the adapter receives the
					// rows of the clicked class.
					setSelector(id);
					addressAdapter.notifyDataSetChanged(baseMenuDtoList);
				}
			});
			txlTabs.addView(tabLayout);
			textViews.add(tabName);
		}
	}

	/**
	 * Highlights tab id, clears the other tabs and rebuilds rows from class id. For 3 classes and
	 * id 1: tab 1 gets bg_nav_contacts, tabs 0 and 2 turn transparent, and the rows come from
	 * class 1. The loop runs over classList, so textViews needs at least as many entries.
	 */
	public void setSelector(int id) {
		for (int i = 0; i < classList.size(); i++) {
			if (id == i) {
				textViews.get(i).setBackgroundResource(
						R.drawable.bg_nav_contacts);
				buildBaseMenuDtoList(classList.get(id).getEtohUserList());
			} else {
				textViews.get(i).setBackgroundResource(
						R.color.color_transparent);
			}
		}
	}

	/**
	 * Builds rows for the first class, or an empty row list when there are no classes. It then
	 * adds the tabs, highlights tab 0 and installs an adapter that also receives the logged-in
	 * user.
	 */
	private void setAdapter() {
		if (!Validators.isEmpty(classList)) {
			buildBaseMenuDtoList(classList.get(0).getEtohUserList());
		} else {
			buildBaseMenuDtoList(new ArrayList<EtohUser>());
		}
		addClassTabs(classList);
		// With no classes the loop inside does nothing, so the empty row list built above stays in
		// place.
		setSelector(0);
		addressAdapter = new AddressAdapter(AddressBookActivity.this,
				getLoginedUser(), baseMenuDtoList, selectedUserList);
		addressListView.setAdapter(addressAdapter);

	}

	/**
	 * Builds the member set from the logged-in account plus every selected account; being a
	 * HashSet, it holds each account once, even if the user selected themself.
	 */
	View.OnClickListener MulSelConfirmBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Set<String> memberAccountIds = new HashSet<String>();
			memberAccountIds.add(getLoginedUser().getAccountId());
			for (EtohUser su : selectedUserList) {
				memberAccountIds.add(su.getAccountId());
			}
			 //没有选择用户
			 if (selectedUserList.isEmpty()) {
			 ToastUtils.displayTextLong(AddressBookActivity.this,
			 "请选择要发起聊天的用户");
			 return;
			 }
			
			 etohUserDaoAdapter.addOrModifyEtohUsers(selectedUserList.toArray(new
			 EtohUser[selectedUserList.size()]));
			
			 // 非群聊(只选了一个用户)
			 if (selectedUserList.size() == 1 &&
			 StringUtils.isEmpty(groupId)) {
			 // One user and no groupId: ensure a conversation entry from the logged-in account to
			 // that user, then open ChatActivity with toType, toId and the user object.
			 EtohUser etohUser = selectedUserList.get(0);
			 msgListDaoAdapter.addMsgListIfNotExists(new MsgList(etohUser
			 .getAccountId(), ToType.USER.getValue(),
			 getLoginedUser().getAccountId()));
			
			 Intent intent = new Intent();
			 intent.setClass(AddressBookActivity.this, ChatActivity.class);
			 intent.putExtra("toType", ToType.USER.getValue());
			 intent.putExtra("toId", etohUser.getAccountId());
			 intent.putExtra("to.user", etohUser);
			 startActivity(intent);
			 } else {
			 // 群聊
			 if (!ContextUtils.hasNetwork(AddressBookActivity.this)) {
			 // Without a network connection the listener returns before the dialog is shown or any
			 // request is sent.
			 ToastUtils.displayTextLong(AddressBookActivity.this,
			 "请先连接WIFI或蜂窝网络");
			 return;
			 }
			
			 progressDlg.show(); // 发送成功或失败都取消
			
			 // sendForResponse gets a 6000 ms limit and can throw TimeoutException; toasts,
			 // dismissal and finish from this thread go through handler.
			 new Thread() {
			 @Override
			 public void run() {
			 try {
			 AbstractMessage msgObject = null;
			
			 if (StringUtils.isEmpty(groupId)) {
			 StringBuilder str = new StringBuilder();
			 // The group name is the first selected name, or the first two names joined by 、 and
			 // followed by 等; selecting A, B and C gives "A、B等".
			 if (selectedUserList.size() == 1) {
			 str.append(selectedUserList.get(0)
			 .getName());
			 } else {
			 str.append(selectedUserList.get(0)
			 .getName())
			 .append("、")
			 .append(selectedUserList
			 .get(1).getName())
			 .append("等");
			 }
			 // The new-group request carries the full member set, including the logged-in account,
			 // and the composed name.
			 msgObject = MessageClient.getInstance().sendForResponse(
			 null,
			 new GroupCreateMessage(true, "",
			 new ArrayList<String>(memberAccountIds), str.toString()), 6000L);
			
			 // A reply of any other type, or null, leads to no toast and no navigation; the
			 // finally block only dismisses the dialog.
			 if (msgObject instanceof
			 GroupCreateRespMessage) {
			 GroupCreateRespMessage gr =
			 ((GroupCreateRespMessage) msgObject);
			
			 // On success the group row, its members and a conversation entry are stored under the
			 // server's group id before ChatActivity opens on it.
			 if (gr.isSuccess()) {
			 msgGroupDaoAdapter
			 .addOrModifyGroup(new
			 MsgGroup(gr
			 .getGroupId(), str.toString(), gr
			 .getGroupMemberHash()));
			 msgGroupMemberDaoAdapter
			 .removeAndAddGroupMembers(
			 gr.getGroupId(),
			 memberAccountIds);
			 msgListDaoAdapter
			 .addMsgListIfNotExists(new
			 MsgList(
			 gr.getGroupId(),
			 ToType.GROUP
			 .getValue(),
			 getLoginedUser()
			 .getAccountId()));
			
			 Intent intent = new Intent();
			 intent.setClass(AddressBookActivity.this,
			 ChatActivity.class);
			 intent.putExtra("toType",
			 ToType.GROUP.getValue());
			 intent.putExtra("toId",
			 gr.getGroupId());
			 startActivity(intent);
			 } else {
			 ToastUtils.displayTextLong2Handler(
			 AddressBookActivity.this,
			 "处理失败,请稍后重试", handler);
			 }
			 }
			 } else {
			 // Adding to an existing group sends the same member set with the current groupId and
			 // an empty name.
			 msgObject = MessageClient.getInstance().sendForResponse(
			 null,
			 new GroupCreateMessage(false, groupId, new ArrayList<String>(memberAccountIds), ""), 6000L);
			
			 if (msgObject instanceof GroupCreateRespMessage) {
			 GroupCreateRespMessage gr = ((GroupCreateRespMessage) msgObject);
			
			 if (gr.isSuccess()) {
			 // Members not already stored are added, the conversation gets the current time as its
			 // modify time, and finish is posted through handler.
			 msgGroupMemberDaoAdapter.addGroupMembersIfNotExists(gr.getGroupId(), memberAccountIds);
			 msgListDaoAdapter.modifyModifyTime(gr.getGroupId(), ToType.GROUP.getValue(), getLoginedUser().getAccountId(), new Date());
			 handler.post(new Runnable() {
			 @Override
			 public void run() {
							//新增成员成功后，返回到聊天界面
							finish();
			 }
			 });
			 }else {
			 ToastUtils.displayTextLong2Handler(AddressBookActivity.this,
					"处理失败,请稍后重试", handler);
			}
			}
			}
			 } catch (TimeoutException e) {
			 // A timeout gets its own message; other exceptions thrown in the try are not caught
			 // here.
			 ToastUtils.displayTextLong2Handler(AddressBookActivity.this,
			 "处理超时,请稍后重试", handler);
			 } finally {
			 dismissProgressDlg();
			 }
			 }
			 }.start();
			 }			
		}
	};

	/**
	 * Only logs before the normal teardown; the worker thread is not stopped here.
	 */
	@Override
	protected void onDestroy() {
		LogUtils.debug("AddressBookActivity onDestroy");
		super.onDestroy();
	}

}
