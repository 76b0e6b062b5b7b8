/*
 * Shows the accounts that share the current login. On create it sets the layout, sets up a title
 * bar with only a return button, and runs SameAccountUsersTask with the current user. A non-empty
 * result fills the list through ChangeAccountAdapter, while an empty result or a task error hides
 * the list and shows the no-message layout.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ChangeAccountAdapter;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.SameAccountUsersTask;

public class ChangeAccountActivity extends TitleBaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView titleText;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.accountList)
    private ListView accountList;
    @InjectView(R.id.noMsgLayout2)
    private RelativeLayout noMsgLayout;

    /**
     * Replaced by the list from the task result; the initial empty list never reaches an adapter.
     */
    private ArrayList<LoginedUser> accounts = new ArrayList<LoginedUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before initTitleBar and loadAccounts, which both use its views.
        setContentView(R.layout.change_account);

        initTitleBar();

        loadAccounts();
    }

    private void initTitleBar() {
        rightBtn.setVisibility(View.GONE);
        titleText.setText("切换帐号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with the same left-side animation the back key uses.
                finishWithAnim();
            }
        });
    }

    private void loadAccounts() {
        KeyValuePair loginedUser = new KeyValuePair(getCurrentUser());
        // Without a network only a toast appears; the task does not run and the views stay as the
        // layout defines them.
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort(this, "请确认网络");
        } else {
            SameAccountUsersTask task = new SameAccountUsersTask(this, true);
            task.setSuccessCallback(new SuccessCallback() {
                @Override
                public void onSuccess(Result result) {
                    // The task's data is cast unchecked to a list of users; a size of zero takes
                    // the placeholder branch below.
                    accounts = (ArrayList<LoginedUser>) result.getData();
                    if (accounts.size() > 0) {
                        accountList.setVisibility(View.VISIBLE);
                        noMsgLayout.setVisibility(View.GONE);
                        showAccounts(accounts);
                    } else {
                        accountList.setVisibility(View.GONE);
                        noMsgLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            task.setFailureCallback(new ErrorCallback() {
                @Override
                public void onError(Result result) {
                    accountList.setVisibility(View.GONE);
                    noMsgLayout.setVisibility(View.VISIBLE);
                }
            });
            task.execute(loginedUser);
        }
    }

    private void showAccounts(ArrayList<LoginedUser> accounts) {
        // Each successful load makes a new adapter, which replaces any previous one.
        ChangeAccountAdapter adapter = new ChangeAccountAdapter(this, accounts);
        accountList.setAdapter(adapter);
    }
}
