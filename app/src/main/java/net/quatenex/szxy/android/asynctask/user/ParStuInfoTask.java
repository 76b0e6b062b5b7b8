/*
 * Fetches class and teacher information for the parent's student. It hands the LoginedUser from
 * the first Params to ClassInfoQuery.queryParStuClassTeaInfo and returns that Result unchanged.
 */
package net.quatenex.szxy.android.asynctask.user;

import android.content.Context;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.config.ClassInfoQuery;

public class ParStuInfoTask extends AbstractTask{

	public ParStuInfoTask(Context context,Boolean isShow  ){
		super(context,isShow);
	}
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		return ClassInfoQuery.queryParStuClassTeaInfo(user);
	}
}
