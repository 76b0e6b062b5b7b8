/*
 * Lists saved accounts, each row showing the account's head icon and name. Tapping a row logs in
 * as that account: a LoginTask runs with it, and on success the first returned user goes to
 * LoginHelper. An empty result or a failure shows an alert instead.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.asynctask.login.LoginTask;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.helper.LoginHelper;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.BitmapUtils;

public class AccountListAdapter extends BaseAdapter {

	private final Activity activity;

	/**
	 * Held by reference, so getCount reads the current size of the caller's list each time.
	 */
	private final List<LoginUser> otherAccountList;

	public AccountListAdapter(final Activity activity, final List<LoginUser> otherAccountList) {
		this.activity = activity;
		this.otherAccountList = otherAccountList;

	}

	@Override
	public int getCount() {
		return otherAccountList.size();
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
		// A fresh row is inflated on every call and convertView is ignored, so each row gets its
		// own listeners and views.
		View view = LayoutInflater.from(activity).inflate(R.layout.change_account_item, null);

		final ImageView headIcon = (ImageView) view.findViewById(R.id.headIcon);
		final TextView accountName = (TextView) view.findViewById(R.id.accountName);
		final ImageView checkedIcon = (ImageView) view.findViewById(R.id.checkedIcon);
		// The check mark starts hidden on each bind and is shown only when this row is tapped.
		checkedIcon.setVisibility(View.GONE);
		// A null entry or one with an empty head icon URL falls back to the default avatar
		// background.
		if (otherAccountList.get(position) != null && !Validators.isEmpty(otherAccountList.get(position).getHeadIcon())) {

			// The cached image for this URL is cleared first, and the image is loaded from the URL
			// only in the callback, so it is fetched again rather than shown from cache.
			AnBitmapUtilsFace.clearCache(otherAccountList.get(position).getHeadIcon(), new AfterClearCacheListener() {

				@Override
				public void afterClearCache(int respcode) {
					BitmapUtils.loadImg4Url(activity, headIcon, otherAccountList.get(position).getHeadIcon(), R.drawable.icon_touxiang_default);
				}
			});

		} else {
			headIcon.setBackgroundResource(R.drawable.icon_touxiang_default);
		}
		accountName.setText(otherAccountList.get(position).getName());

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedIcon.setVisibility(View.VISIBLE);
				// The account is read from the list at tap time, so it is whatever sits at this
				// position then.
				final LoginUser chooseloginUser = otherAccountList.get(position);

				LoginTask loginTask = new LoginTask(activity);
				loginTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@SuppressWarnings("unchecked")
					public void successCallback(final Result result) {
						// On success, the result object is cast to a list of users. A null or
						// empty list means no user matched the account.
						List<LoginedUser> loginedUserList = (List<LoginedUser>) result.getObject();
						if (Validators.isEmpty(loginedUserList)) {
							AlertDialogUtils.displayAlert(activity, "登录失败", "用户不存在", "确定");
						} else {
							// Only the first returned user is passed on to finish the login.
							LoginedUser nowLoginedUser = loginedUserList.get(0);
							LoginHelper.instance(activity).doLoginAfter(nowLoginedUser);
						}
					}
				});
				loginTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(final Result result) {
						// On failure, the task's own message is shown as the body of the alert.
						String errorMessage = result.getMessage();

						AlertDialogUtils.displayAlert(activity, "登录失败", errorMessage, "确定");
					}
				});
				// The chosen account is the only parameter the task receives.
				loginTask.execute(new Params[] { new Params(chooseloginUser) });
			}

		});
		return view;
	}
}
