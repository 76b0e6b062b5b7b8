/*
 * Shows a read-only profile of another user: portrait, name, teacher groups and a list of account
 * fields, plus a button that starts a chat. The user arrives in the launching intent.
 * setAccountInfo fills the views, taking the account from the in-memory cache or from a
 * background-thread fetch whose result is posted back through handler. setTeacherGroup loads group
 * names with GroupTask. setSendWeiXinBtn decides whether the chat button shows; on click it stores
 * the user and a message-list entry locally, then opens ChatActivity.
 */
package net.quatenex.szxy.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.BaseListAdapter;
import net.quatenex.szxy.android.asynctask.user.GroupTask;
import net.quatenex.szxy.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.android.entity.user.Account;
import net.quatenex.szxy.android.entity.dto.DetailDto;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.SzxyHttpUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 个人详细资料
 */
public class UserDetailActivity extends BaseActivity {

    /**
     * Intent extra key read by initWidgits; both PARAM_USER and TXL_USER carry an EtohUser.
     */
    public static final String PARAM_USER = "user";

    public static final String TXL_USER = "txl.user";

    /**
     * Boolean extra; when true, the chat button is removed no matter whose profile this is.
     */
    public static final String IS_HIDDEN_SEND_WEIXIN_BTN = "is.hidden.send.weixin.btn";

    public static final String ENTRY_TYPE = "entry.type";
    public static final String ENTRY_TYPE_JSUT_SHOW_INFO = "just.show.info";

    private MessageClient msgClient;
    private EtohUser etohUser;
    private Handler handler;

    private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();

    /**
     * Starts empty and is replaced by the cached or fetched account before the list is built.
     */
    private Account account = new Account();// 用户手机、邮箱、性别、账号

    @InjectView(R.id.t1)
    private TextView t1;

    @InjectView(R.id.t2)
    private TextView t2;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.msgBtn)
    private Button msgBtn;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.portraitImageView)
    private ImageView portraitImageView; // 头像

    @InjectView(R.id.listView)
    private ListView listView;// 手机、邮箱、性别、账号

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        // Created in onCreate on the main thread, so runnables posted from the fetch thread update
        // views on that thread.
        handler = new Handler();
        initWidgits();
    }

    private void initWidgits() {
        title.setText("详细资料");
        msgClient = MessageClient.getInstance();
        EtohUser user = (EtohUser) getIntent().getSerializableExtra(TXL_USER);
        etohUser = (EtohUser) getIntent().getSerializableExtra(PARAM_USER);

        // The two extras are handled independently. If both are present, the second user's texts
        // and click listener replace the first's, but a pending network fetch for either may still
        // finish in any order.
        if (user != null) {
            setAccountInfo(user);
            setSendWeiXinBtn(user);
        }

        if (etohUser != null) {
            setAccountInfo(etohUser);
            setSendWeiXinBtn(etohUser);
        }

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPress();
            }
        });

        // 是否隐藏“发微信”按钮
        if (getIntent().getBooleanExtra(IS_HIDDEN_SEND_WEIXIN_BTN, false)) {
            msgBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置“发微信”按钮
     *
     * @param user
     */
    private void setSendWeiXinBtn(final EtohUser user) {
        // Hidden when viewing one's own profile or a user with no account id, because chats are
        // addressed by account id. INVISIBLE keeps the button's layout space, and the listener
        // below is still attached.
        if (StringUtils.equals(user.getUserId(), getLoginedUser().getUserId())
                || Validators.isEmpty(user.getAccountId())) {
            msgBtn.setVisibility(View.INVISIBLE);
        }

        msgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The user and a MsgList row are stored before ChatActivity starts. The row is
                // keyed by the target account, type USER and the viewer's account, so the chat
                // screen opens with both already stored.
                etohUserDaoAdapter.addOrModifyEtohUsers(user);
                msgListDaoAdapter.addMsgListIfNotExists(new MsgList(user.getAccountId(), ToType.USER.getValue(),
                        getLoginedUser().getAccountId()));
                Intent intent = new Intent();
                intent.setClass(UserDetailActivity.this, ChatActivity.class);
                intent.putExtra("toType", ToType.USER.getValue());
                intent.putExtra("toId", user.getAccountId());
                startActivity(intent);
            }
        });
    }

    /**
     * 设置用户账户信息
     *
     * @param user
     */
    private void setAccountInfo(final EtohUser user) {
        // The portrait loads only for a non-null, non-empty URL; otherwise the layout's default
        // image stays.
        if (user.getHeadIconUrl() != null && !"".equals(user.getHeadIconUrl())) {
            BitmapUtils.loadImg4Url(this, portraitImageView, user.getHeadIconUrl());
        }

        // 用户姓名
        t1.setText(user.getName());

        // Teachers get their groups fetched into t2, parents have t2 removed, and any other owner
        // type leaves t2 as the layout defines it.
        if (user.getOwnerType() == UserType.TEACHER.getValue()) {
            setTeacherGroup(user);

        } else if (user.getOwnerType() == UserType.PARENT.getValue()) {
            t2.setVisibility(View.GONE);
        }

        // The cache key is the prefix plus the account id; account id 1001 gives
        // "profile.account1001". The same key is written after a successful fetch, so a later
        // visit skips the network.
        Object profileObject = MemoryCacheUtils.get2("profile.account" + user.getAccountId());

        if (profileObject != null) {
            account = (Account) profileObject;
            setListAdapter(account);
        } else {
            // Without a network the user sees a toast and the list stays empty; no retry is
            // scheduled.
            if (!ContextUtils.hasNetwork(this)) {
                ToastUtils.displayTextShort(this, "请确认网络");
            } else {
                new Thread() {

                    @Override
                    public void run() {
                        // A temporary LoginedUser carries the viewed account id along with the
                        // viewer's website config; this is what SzxyHttpUtils.getAccount receives.
                        LoginedUser loguser = new LoginedUser();
                        loguser.setAccountId(user.getAccountId());
                        loguser.setWebsiteConfig(getLoginedUser().getWebsiteConfig());
                        loguser.getWebsiteConfig().setEtohUrl(getLoginedUser().getWebsiteConfig().getEtohUrl());
                        final Result<Account> result = SzxyHttpUtils.getAccount(loguser);

                        // The network call runs on this worker thread, while the cache write and
                        // view updates are posted back to the main thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                if (result.isSuccess()) {
                                    account = result.getValue();
                                    MemoryCacheUtils.put2("profile.account" + user.getAccountId(), account);
                                    setListAdapter(account);
                                } else {
                                    ToastUtils.displayTextShort(UserDetailActivity.this, result.getMessage());
                                }
                            }
                        });

                    }
                }.start();
            }
        }
    }

    /**
     * 设置教师组
     *
     * @param user
     */
    private void setTeacherGroup(EtohUser user) {
        // Built the same way as in setAccountInfo, so GroupTask looks up this user's account
        // against the viewer's site.
        LoginedUser loguser = new LoginedUser();
        loguser.setAccountId(user.getAccountId());
        loguser.setWebsiteConfig(getLoginedUser().getWebsiteConfig());
        loguser.getWebsiteConfig().setEtohUrl(getLoginedUser().getWebsiteConfig().getEtohUrl());

        Params params = new Params(loguser);
        GroupTask groupTask = new GroupTask(this, false);
        groupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(net.quatenex.szxy.android.entity.Result result) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> returnResultMap = (HashMap<String, String>) result.getObject();
                String groupsStr = returnResultMap.get("groupsStr");

                // An empty or missing groupsStr leaves t2 untouched. Otherwise the text is
                // shortened by StringUtils.cutOut with limit 15 and suffix "...".
                if (!Validators.isEmpty(groupsStr)) {
                    t2.setText("所在教师组：" + StringUtils.cutOut(groupsStr, 15, "..."));
                }
            }
        });
        groupTask.execute(params);
    }

    /**
     * 资料列表适配器
     *
     * @param account
     */
    private void setListAdapter(final Account account) {
        // Each entry is inserted at index 0, so the final order reverses the calls: 账号, 性别, 邮箱, 手机
        // at positions 0 to 3.
        final ArrayList<DetailDto> list = new ArrayList<DetailDto>();
        list.add(0, new DetailDto("手机：", account.getPhone()));
        list.add(0, new DetailDto("邮箱：", account.getEmail()));
        list.add(0, new DetailDto("性别：", account.getSexText()));
        list.add(0, new DetailDto("账号：", account.getUsername()));
        listView.setAdapter(new BaseListAdapter(this) {
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                DetailDto detailDto = list.get(position);
                viewItem.getLeftTextView().setText(detailDto.getName());
                viewItem.getRightTextView().setText(detailDto.getValue());
                // Rows are display-only: the row button is disabled, and the right icon is hidden
                // but keeps its space.
                viewItem.getButton().setEnabled(false);
                viewItem.getRightIcon().setVisibility(View.INVISIBLE);
            }

            @Override
            public int getCount() {
                // Always four rows, matching the entries added above.
                return list.size();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the base class teardown runs here.
        super.onDestroy();

    }
}
