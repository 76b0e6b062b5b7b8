/*
 * Delegates to ClassInfoQuery.queryParStuClassTeaInfo with the LoginedUser from params[0] and
 * returns that Result unchanged. This task does no HTTP or JSON work itself and passes
 * showProgress straight to BaseRequestTask.
 */
package net.quatenex.szxy.android.contacts;

import android.content.Context;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.config.ClassInfoQuery;

/**
 * 查询当前用户的班级老师信息
 */
public class UserSummaryTask extends BaseRequestTask {

    public UserSummaryTask(Context context, Boolean showProgress) {
        super(context, showProgress);
    }

    @Override
    protected Result request(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        return ClassInfoQuery.queryParStuClassTeaInfo(loginedUser);

    }

}
