/*
 * Delegates to ClassInfoQuery.queryTeaGroupAndCourse with the LoginedUser taken from params[0] and
 * returns that Result as is. No HTTP or JSON work happens here, and the showProgress flag goes
 * unchanged to BaseRequestTask.
 */
package net.quatenex.szxy.android.contacts;

import android.content.Context;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.config.ClassInfoQuery;

/**
 * 查询老师所带班级以及课程信息
 */
public class CurrentUserTask extends BaseRequestTask {

    public CurrentUserTask(Context context, Boolean showProgress) {
        super(context, showProgress);
    }

    @Override
    protected Result request(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        return ClassInfoQuery.queryTeaGroupAndCourse(loginedUser);

    }

}
