/*
 * Shows one list row per previously logged-in account and switches the session to the account
 * whose row is tapped. If a user is currently logged in, the last stored user is logged out
 * silently, and the tapped account goes straight on. Otherwise the stored username, password and
 * region are sent through LoginAppTask, and the first account it returns goes on instead. In both
 * paths, an account flagged isEasyPwd is sent to ModifyPasswordActivity without calling onLogin.
 * Any other account is registered with SessionManager.onLogin and FrameActivity is opened.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.login.ModifyPasswordActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.SessionManager;
import net.quatenex.szxy.android.login.LoginAppTask;

public class ChangeAccountAdapter extends BaseAdapter {
	
	private final Activity activity;
	
	/**
	 * Backs both the row count and each row's label; its order decides which account a given
	 * position refers to.
	 */
	private final List<LoginedUser> loginedUsers;
	
	public ChangeAccountAdapter(Activity activity, List<LoginedUser> loginedUsers) {
		this.activity = activity;
		this.loginedUsers = loginedUsers;
	}

	@Override
	public int getCount() {
		return loginedUsers.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call and convertView is not reused, so each row starts
		// from the defaults set below.
		View itemView = LayoutInflater.from(activity).inflate(R.layout.change_account_item, null);
		
		//默认头像
		final ImageView headIcon = (ImageView) itemView.findViewById(R.id.headIcon);
		
		final TextView accountName = (TextView) itemView.findViewById(R.id.accountName);
		
		final ImageView checkedIcon = (ImageView) itemView.findViewById(R.id.checkedIcon);
		// The check mark stays hidden until the row is tapped, and a rebuilt row hides it again.
		checkedIcon.setVisibility(View.GONE);
		headIcon.setBackgroundResource(R.drawable.icon_touxiang_default);
		accountName.setText(loginedUsers.get(position).getDisplayName());
		
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkedIcon.setVisibility(View.VISIBLE);
				// The account is read at click time through the captured position, so the list
				// must still hold that index when the row is tapped.
				LoginedUser loginedUser = loginedUsers.get(position);
				if(LoginUserStore.isLoggedIn(activity)) {
					// Switch directly to the already logged-in account
					LoginedUser tmpUser = LoginUserStore.getLastLoginUser(activity);
					// The previous session is ended before either branch below opens a new screen.
					SessionManager.get(activity).logoutSilently(tmpUser);
					// The password screen receives the phone number and the whole account object
					// under the keys "phone" and "loginedUser".
					if(loginedUser.isEasyPwd()) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("phone", loginedUser.getPhone());
						intent.putExtra("loginedUser", loginedUser);
						intent.setClass(activity, ModifyPasswordActivity.class);
						activity.startActivity(intent);
					} else {
						SessionManager.get(activity).onLogin(loginedUser);
						Intent intent = new Intent();
	          			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	          			intent.setClass(activity, FrameActivity.class);
	          			activity.startActivity(intent);
					}
				} else {
					// Log in again with the stored credentials
					LoginUser user = new LoginUser();
					// Only these three stored fields are copied into the login request.
					user.setUsername(loginedUser.getUsername());
					user.setPassword(loginedUser.getPassword());
					user.setRegionId(loginedUser.getRegionId());
					LoginAppTask loginErrorTask = new LoginAppTask(activity);
					loginErrorTask.setSuccessCallback(new SuccessCallback() {

						@Override
						public void onSuccess(Result result) {
							List<LoginedUser> list = (List<LoginedUser>) result.getObject();
							// An empty or missing list shows a "user does not exist" alert and
							// leaves the current session untouched, since no logout happens on
							// this path.
							if(Validators.isEmpty(list)) {
								AlertDialogUtils.displayAlert(activity, "登录失败", "用户不存在", "确定");
							}else {
								LoginedUser tmpUser = LoginUserStore.getLastLoginUser(activity);
								SessionManager.get(activity).logoutSilently(tmpUser);
								// Only the first returned account is used, and it shadows the
								// tapped row's account for the rest of this callback.
								final LoginedUser loginedUser = list.get(0);
								if(loginedUser.isEasyPwd()) {
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									intent.putExtra("phone", loginedUser.getPhone());
									intent.putExtra("loginedUser", loginedUser);
									intent.setClass(activity, ModifyPasswordActivity.class);
									activity.startActivity(intent);
								} else {
									SessionManager.get(activity).onLogin(loginedUser);
									Intent intent = new Intent();
				          			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				          			intent.setClass(activity, FrameActivity.class);
				          			activity.startActivity(intent);
								}
							}
						}
						
					});
					loginErrorTask.setErrorCallback(new ErrorCallback() {
						@Override
						public void onError(Result result) {
							String errorMsg = result.getMessage();
							// The task's own error message is shown as the alert body.
							AlertDialogUtils.displayAlert(activity, "登录失败", errorMsg, "确定");
						}
						
					});
					// The credentials go to the task wrapped in a KeyValuePair, and the switch
					// only happens later, inside one of the callbacks set above.
					loginErrorTask.execute(new KeyValuePair<LoginUser>(user));
				}
			}
		});
		return itemView;
	}

}
