/*
 * Takes the LoginedUser from params[0] and returns whatever Result
 * UserHttpModel.getAccountByUserId produces for it, adding no checks or handling of its own.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.model.UserHttpModel;

/**
 * 发送短信
 */
public class SendSmsTask extends AbstractTask {

	public SendSmsTask(Context context) {
		super(context);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		return UserHttpModel.getAccountByUserId(loginedUser);
	}

}
