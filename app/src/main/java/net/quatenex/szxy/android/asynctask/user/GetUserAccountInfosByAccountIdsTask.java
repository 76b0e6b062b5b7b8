/*
 * Loads Account records for a set of account ids by passing the work to UserInfoHttpsModel and
 * returning its Result unchanged.
 */
package net.quatenex.szxy.android.asynctask.user;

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

    public GetUserAccountInfosByAccountIdsTask(Context context, boolean isShowDialog) {
        super(context, isShowDialog);
    }

    @Override
    protected Result<ArrayList<Account>> doHttpRequest(Object... params) {
        // The order of params is fixed: params[0] is a LoginedUser and params[1] is a String array
        // of ids. A wrong type throws ClassCastException, and fewer than two params throws
        // ArrayIndexOutOfBoundsException.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String[] accountIds = (String[]) params[1];
        return UserInfoHttpsModel.queryAccountsByAccountIds(loginedUser, accountIds);
    }


}
