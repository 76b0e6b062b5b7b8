/*
 * Async task that queries account records for a set of account ids over HTTPS on behalf of the
 * logged-in user.
 */
package net.quatenex.szxy.android.model.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;

import net.quatenex.szxy.android.entity.user.Account;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.model.https.UserInfoHttpsModel;

public class GetUserAccountInfosByAccountIdsTask extends AbstractTask<ArrayList<Account>> {
	
	public GetUserAccountInfosByAccountIdsTask(Context context) {
		super(context);
	}
	
	/**
	 * isShow is passed to AbstractTask unchanged; the one-argument constructor leaves that choice
	 * to the base class.
	 */
	public GetUserAccountInfosByAccountIdsTask(Context context, boolean isShow) {
		super(context, isShow);
	}

	@Override
	protected Result<ArrayList<Account>> doHttpRequest(Object... objects) {
		
		// Callers must pass the LoginedUser first and a String[] second. Other types throw
		// ClassCastException, and fewer arguments throw ArrayIndexOutOfBoundsException.
		LoginedUser loginedUser = (LoginedUser)objects[0];
		String[] accountIds = (String[])objects[1];
		
		// The Result from UserInfoHttpsModel is returned as is, so success, failure and the
		// account list all come from that call.
		return UserInfoHttpsModel.queryAccountsByAccountIds(loginedUser, accountIds);
		
	}
	
}
