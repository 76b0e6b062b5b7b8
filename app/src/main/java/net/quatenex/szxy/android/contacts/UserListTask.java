/*
 * Looks up user accounts for the set of class ids given at construction. It passes them to
 * UserApi.queryAccounts with the LoginedUser from params[0] and wraps the returned list in a
 * Result. No server-failure check happens here, so the Result is marked successful whatever
 * UserApi returns.
 */
package net.quatenex.szxy.android.contacts;

import android.content.Context;

import java.util.List;
import java.util.Set;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.UserApi;

public class UserListTask extends NetworkRequestTask {

	private Set<String> classIds;

	public UserListTask(Context context, boolean showProgress,
			Set<String> classIds) {
		super(context, showProgress);
		this.classIds = classIds;
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		List<EtohUser> users = UserApi.queryAccounts(loginedUser,
				classIds.toArray(new String[classIds.size()]));
		return new Result(true, null, users);
	}

}
