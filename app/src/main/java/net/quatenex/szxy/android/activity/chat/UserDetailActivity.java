/*
 * Shows a contact's details: name, teacher groups for teachers, and account fields from a profile
 * request, plus a button that starts a one-to-one chat. The user comes from the "txl.user" and/or
 * "user" intent extras; when both are present, both are loaded, and the second one's data
 * overwrites the first's on screen. Profiles are looked up in MemoryCacheUtils first. On a miss,
 * if the device has a network, they are fetched on a background thread and posted back through the
 * handler for display. The "is.hidden.send.weixin.btn" extra removes the message button entirely.
 */
package net.quatenex.szxy.android.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.adapter.ListItemAdapter;
import net.quatenex.szxy.android.adapter.ListItemAdapter.ListItemHolder;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.dao.UserDao;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.dto.DetailDto;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.user.Account;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.contacts.CurrentUserTask;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.UserApi;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 用户联系信息
 */
public class UserDetailActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button backButton;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.t1)
	private TextView nameView;
	@InjectView(R.id.t2)
	private TextView groupView;

	@InjectView(R.id.listView)
	private ListView detailListView;
	@InjectView(R.id.msgBtn)
	private Button msgButton;

	/**
	 * Holds only the "user" extra; the "txl.user" one is kept in a local.
	 */
	private EtohUser user;
	/**
	 * Created in onCreate before initViews, because loadAccount's background fetch posts its
	 * result on it.
	 */
	private Handler handler;

	private UserDao contactService = DaoRegistry.getUserDao();
	private MsgListDao msgService = DaoRegistry.getMsgListDao();
	/**
	 * Starts as an empty Account and is replaced by the cached or fetched profile.
	 */
	private Account account = new Account();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail);

		handler = new Handler();

		initViews();
	}

	private void initViews() {
		titleView.setText("详细资料");
		final EtohUser user1 = (EtohUser) getIntent().getSerializableExtra("txl.user");
		user = (EtohUser) getIntent().getSerializableExtra("user");
		if (user1 != null) {
			loadAccount(user1);
			initMsgButton(user1);
		}
		if (user != null) {
			loadAccount(user);
			initMsgButton(user);
		}

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		
		// Checked after initMsgButton, so GONE here takes precedence over the INVISIBLE set there.
		boolean isHiddenSendWeixinBtn = getIntent().getBooleanExtra("is.hidden.send.weixin.btn", false);
		if(isHiddenSendWeixinBtn) {
			msgButton.setVisibility(View.GONE);
		}
	}

	private void initMsgButton(final EtohUser u) {
		// The button is hidden for the signed-in user's own entry or a user with no account id,
		// but its click listener is still attached.
		if (StringUtils.equals(u.getUserId(), getCurrentUser().getUserId()) || Validators.isEmpty(u.getAccountId())) {
			msgButton.setVisibility(View.INVISIBLE);
		}
		msgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the contact and inserts a USER conversation row if none exists, so the
				// chat screen and the conversation list can find it.
				contactService.saveUsers(u);
				msgService.insertIfAbsent(new MsgList(u.getAccountId(), ToType.USER.getValue(), getCurrentUser().getAccountId()));
				Intent intent = new Intent();
				intent.setClass(UserDetailActivity.this, ChatActivity.class);
				intent.putExtra("toType", ToType.USER.getValue());
				intent.putExtra("toId", u.getAccountId());
				startActivity(intent);
			}
		});
	}

	private void loadAccount(final EtohUser eUser) {

		// 显示用户名字
		nameView.setText(eUser.getName());
		// 显示用户所在教师班组
		if (eUser.getOwnerType() == UserType.TEACHER.getValue()) {
			loadGroups(eUser);
		} else if (eUser.getOwnerType() == UserType.PARENT.getValue()) {
			groupView.setVisibility(View.GONE);
		}

		// A cache hit is shown at once with no request. A miss without network only shows a toast,
		// and the details list stays empty.
		Object o = MemoryCacheUtils.get2("profile.account" + eUser.getAccountId());
		if (o != null) {
			account = (Account) o;
			showAccountDetails(account);
		} else if (!ContextUtils.hasNetwork(this)) {
			ToastHelper.showShortToast(this, "请确认网络");
		} else {
			new Thread() {
				public void run() {
					final LoginedUser u = new LoginedUser();
					u.setAccountId(eUser.getAccountId());
					u.setWebsiteConfig(getCurrentUser().getWebsiteConfig());
					// The request goes to the current user's default domain rather than the
					// configured one.
					u.getWebsiteConfig().setDomain(getCurrentUser().getWebsiteConfig().getDefaultDomain());
					final Result result = UserApi.getProfile(u);
					handler.post(new Runnable() {
						public void run() {
							// UI updates and cache writes happen on the handler's thread. Only
							// successful profiles are cached, so failures are retried on the next
							// visit.
							if (result.isSuccess()) {
								account = (Account) result.getValue();
								MemoryCacheUtils.put2("profile.account" + eUser.getAccountId(), account);
								showAccountDetails(account);
							} else {
								ToastHelper.showShortToast(UserDetailActivity.this, result.getMessage());
							}
						}
					});
				}
			}.start();
		}
	}

	private void loadGroups(final EtohUser eUser) {
		LoginedUser u = new LoginedUser();
		u.setAccountId(eUser.getAccountId());
		u.setWebsiteConfig(getCurrentUser().getWebsiteConfig());
		u.getWebsiteConfig().setDomain(getCurrentUser().getWebsiteConfig().getDefaultDomain());
		KeyValuePair keyValuePair = new KeyValuePair(u);
		CurrentUserTask task = new CurrentUserTask(this, false);
		task.setSuccessCallback(new SuccessCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(net.quatenex.szxy.android.entity.Result result) {
				// Expects the task result object to be a string map with a "groupsStr" entry. An
				// empty value leaves groupView's text unchanged.
				String groupsStr = ((HashMap<String, String>) result.getObject()).get("groupsStr");
				if (!Validators.isEmpty(groupsStr)) {
					groupView.setText("所在教师组：" + StringUtils.cutOut(groupsStr, 15, "..."));
				}
			}
		});
		task.execute(keyValuePair);
	}

	/**
	 * Each row is inserted at index 0, so the display order is the reverse of the add order:
	 * account, sex, email, then phone.
	 */
	private void showAccountDetails(Account account) {
		final List<DetailDto> details = new ArrayList<DetailDto>();
		details.add(0, new DetailDto("手机：", account.getPhone()));
		details.add(0, new DetailDto("邮箱：", account.getEmail()));
		details.add(0, new DetailDto("性别：", account.getSexText()));
		details.add(0, new DetailDto("账号：", account.getUsername()));
		detailListView.setAdapter(new ListItemAdapter(this) {
			@Override
			public void bindItem(int position, ListItemHolder viewHolder) {
				DetailDto detail = details.get(position);
				viewHolder.getTitleText().setText(detail.getName());
				viewHolder.getSubtitleText().setText(detail.getValue());
				// The disabled button and hidden right icon make each row read-only.
				viewHolder.getButton().setEnabled(false);
				viewHolder.getRightIcon().setVisibility(View.INVISIBLE);
			}

			@Override
			public int getCount() {
				return details.size();
			}
		});
	}

	/**
	 * Only calls the base class; this activity registers nothing that needs releasing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
