/*
 * Lists the signed-in user's contacts by class, one tab per class, and sends an SMS invite to
 * every contact in the selected tab who has not been invited yet. onCreate reads the
 * spring-festival flag and calls initViews. initViews picks a loader task by user type value (1, 2
 * or 3) and fills clazzList, then reaches showContacts either directly or through loadInviteInfo.
 * showContacts builds the sorted item list, rebuilds the tabs, selects tab 0 and attaches a fresh
 * adapter. Tab clicks, the search box and the letter bar then all work on contactItems and
 * letterPositions. Invite texts and codes are passed between methods through MemoryCacheUtils
 * keys: loadInviteInfo fills them and the invite button reads them.
 */
package net.quatenex.szxy.android.activity.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ContactListAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.chat.UserDetailActivity;
import net.quatenex.szxy.android.b.sms.SendSmsTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.ContactSorter;
import net.quatenex.szxy.android.contacts.ClassmateParentTeacherTask;
import net.quatenex.szxy.android.contacts.CourseTeacherTask;
import net.quatenex.szxy.android.contacts.ParentColleagueTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.dto.ActivityLaunchDto;
import net.quatenex.szxy.android.entity.dto.BaseDto;
import net.quatenex.szxy.android.entity.dto.ValueDto;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.ClientInviteTask;
import net.quatenex.szxy.android.task.RegisterExperienceUserTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.view.LetterSearchBar;

/**
 * 邀请
 * 按班级列出联系人，可一键发送短信邀请。
 */
public class InvitedUserActivity extends BaseActivity {

    /**
     * Intent extra key read in onCreate. When it is true, the adapter gets the flag and each
     * successful send also sends a request to the server.
     */
    public static String EXTRA_FROM_SPRING_FEST = "is.from.spring.fest";

    /**
     * Static, and reassigned on every onCreate. It holds the per-user daily invite date and click
     * count that the invite button reads and writes.
     */
    private static PreferenceModel preferences;
    @InjectView(R.id.title)
    private TextView titleView;
    @InjectView(R.id.txlTabs)
    private LinearLayout tabsLayout;
    @InjectView(R.id.clearBtn)
    private Button clearButton;
    @InjectView(R.id.noResult)
    private TextView noResultView;

    @InjectView(R.id.keyWord)
    private TextView keyWordView;
    @InjectView(R.id.letterSearchBar)
    private LetterSearchBar letterSearchBar;
    @InjectView(R.id.letterShow)
    private TextView letterShowView;

    @InjectView(R.id.addressListView)
    private ListView addressListView;
    @InjectView(R.id.selectAllView)
    private RelativeLayout selectAllLayout;
    @InjectView(R.id.rightBtn)
    private Button rightButton;

    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.moreInviteLayout)
    private View moreInviteLayout;

    private ContactListAdapter contactAdapter;
    /**
     * Classes returned by the loader tasks. Each Clazz carries its own EtohUser list, and a
     * class's index here matches its tab index in tabViews.
     */
    private List<Clazz> clazzList = new ArrayList<Clazz>();
    /**
     * Replaced, not changed in place, by every buildContactItems call. Holds sorted
     * ActivityLaunchDto user entries, plus ValueDto entries whose value is used as a letter-bar
     * key.
     */
    private List<BaseDto> contactItems = new ArrayList<BaseDto>();
    /**
     * The list the one-click invite scans. selectTab points it at the selected tab's contactItems;
     * search filtering does not change it.
     */
    private List<BaseDto> currentItems = new ArrayList<BaseDto>();
    /**
     * Null until the first buildContactItems call. After that it maps each letter key to its
     * position in contactItems.
     */
    private HashMap<String, Integer> letterPositions;
    /**
     * Kept in step with clazzList by buildTabs so that selectTab can recolour each tab by index.
     */
    private final ArrayList<TextView> tabViews = new ArrayList<TextView>();
    /**
     * Passed as an extra argument to the loader tasks for user types 2 and 3.
     */
    private String startDate = "2014-12-08";

    /**
     * Recomputed on every invite click from the stored daily count.
     */
    private boolean inviteLimitReached = false;

    /**
     * Sent with ClientInviteTask when the one-to-one invite text is fetched.
     */
    private String inventType = "1";

    private boolean fromSpringFest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        // Must be set before initViews, because the invite button's click handler reads it.
        preferences = PreferenceModel.instance(this);

        fromSpringFest = getIntent().getBooleanExtra(EXTRA_FROM_SPRING_FEST, false);

        initViews();
    }

    private void initViews() {
        letterSearchBar.setVisibility(View.VISIBLE);
        titleView.setText("邀请");
        rightButton.setText("一键邀请");
        rightButton.setVisibility(View.VISIBLE);
        selectAllLayout.setVisibility(View.GONE);
        moreInviteLayout.setVisibility(View.GONE);

        // The user type value selects the loader. Any other value loads nothing, but the buttons,
        // search box and letter bar below are still wired up.
        switch (getCurrentUser().getUserType().getValue()) {
        case 1:

            // Type 1 keeps the list in a per-account memory cache. A cache hit skips the network
            // task; a null or empty list fetches again.
            @SuppressWarnings("unchecked")
            List<Clazz> list = (List<Clazz>) MemoryCacheUtils.get2("student.addressbook" + getCurrentUser().getAccountId());
            if (Validators.isEmpty(list)) {
                KeyValuePair p1 = new KeyValuePair();
                p1.setValue(getCurrentUser());

                ClassmateParentTeacherTask task = new ClassmateParentTeacherTask(this, true);
                task.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result result) {
                        @SuppressWarnings("unchecked")
                        List<Clazz> list = (List<Clazz>) result.getObject();
                        // Stored under the same key that is read above, so reopening the screen
                        // reuses the list.
                        MemoryCacheUtils.put2("student.addressbook" + getCurrentUser().getAccountId(), list);
                        clazzList = list;
                        showContacts();
                    }
                });
                task.execute(p1);
            } else {
                clazzList = list;
                showContacts();
            }

            break;
        case 2:

            KeyValuePair p1 = new KeyValuePair();
            p1.setValue(getCurrentUser());

            // The type 2 result is not cached. The list is shown only through loadInviteInfo with
            // refresh true; every path of that call ends in showContacts.
            CourseTeacherTask t = new CourseTeacherTask(this, true);
            t.setSuccessCallback(new SuccessCallback() {

                @Override
                public void onSuccess(Result result) {

                    @SuppressWarnings("unchecked")
                    List<Clazz> list = (List<Clazz>) result.getObject();
                    clazzList = list;
                    // An empty result only shows a toast and builds no tabs.
                    if (clazzList.size() != 0) {
                        if (currentUser.isClassInviteEnabled() && !Validators.isEmpty(clazzList.get(0).getName())) {
                            loadInviteInfo(clazzList.get(0).getId(), true);
                        }
                    } else {
                        ToastHelper.showShortToast(InvitedUserActivity.this, "未关联班级！");
                    }

                }
            });
            t.execute(p1, new KeyValuePair(startDate));
            break;
        case 3:
            KeyValuePair p2 = new KeyValuePair();
            p2.setValue(getCurrentUser());

            ParentColleagueTask task2 = new ParentColleagueTask(this, true);
            task2.setSuccessCallback(new SuccessCallback() {

                @Override
                public void onSuccess(Result result) {

                    @SuppressWarnings("unchecked")
                    List<Clazz> list = (List<Clazz>) result.getObject();
                    clazzList = list;
                    // Type 3 loads invite info for the user's invite group id instead of a class
                    // id.
                    if (currentUser.isInviteGroupEnabled() && !Validators.isEmpty(currentUser.getInviteGroupId())) {
                        loadInviteInfo(currentUser.getInviteGroupId(), true);
                    }

                }
            });
            task2.execute(p2, new KeyValuePair(startDate));
            break;
        default:
            break;
        }

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ids and phones are collected as comma-terminated lists. For example, uninvited
                // users with ids 11 and 12 give "11,12,".
                StringBuffer accountIdBuffer = new StringBuffer();
                StringBuffer phoneBuffer = new StringBuffer();
                String lastInviteDate = "";
                int inviteNum = 0;
                lastInviteDate = (String) preferences.getSystemProperties(currentUser.getUsername(), "",
                    Types.STRING);
                inviteNum = (Integer) preferences.getSystemProperties(currentUser.getUsername()+"inviteNum", 0,
                    Types.INTEGER);
                // The daily cap lives in two preferences: the day's date under the login name,
                // and a click count under the login name plus "inviteNum". The count is raised
                // only while it is 3 or less, so it stops at 4. Example on one day: clicks raise
                // it 0→1, 1→2 and 2→3, and those three invites go through. The fourth click raises
                // it to 4 and is refused.
                String date = DateUtils2.formatDate(new Date());
                // 新的一天：记下当天日期，次数从头计
                if (!DateUtils2.isSameString(date, lastInviteDate)) {
                    preferences.saveSystemProperties(currentUser.getUsername(), date, Types.STRING);
                    inviteNum = 0;
                }
                if (inviteNum <= 3) {
                	inviteNum = inviteNum + 1;
                    preferences.saveSystemProperties(currentUser.getUsername()+"inviteNum", inviteNum, Types.INTEGER);
                }
                inviteLimitReached = inviteNum >= 4;

                // The count was already raised above, so a click that finds no one to invite still
                // counts toward the cap.
                if (!inviteLimitReached) {
                    // Scans the selected tab, not the search results. ValueDto entries fail the
                    // instanceof test and are skipped.
                    for (BaseDto item : currentItems) {
                        if (item instanceof ActivityLaunchDto) {
                            ActivityLaunchDto userItem = (ActivityLaunchDto)item;
                            // The first user with an empty account id or phone ends the scan.
                            // Users collected before that user are still sent; users already
                            // invited are skipped without a message.
                            if(Validators.isEmpty(userItem.getUser().getAccountId())){
                            	ToastHelper.showShortToast(InvitedUserActivity.this, "存在用户帐号为空");
                            	break;
                            } else if(Validators.isEmpty(userItem.getUser().getPhone())){
                            	ToastHelper.showShortToast(InvitedUserActivity.this, "存在手机号码为空");
                            	break;
                            }else if (!userItem.getUser().isInvited()) {
                                accountIdBuffer.append(userItem.getUser().getAccountId() + ",");
                                phoneBuffer.append(userItem.getUser().getPhone() + ",");
                            }
                        }
                    }
                    // Text cached by loadInviteInfo; when it is absent, an empty string is used.
                    // The body is the sender's name, then that text, a line break, and the site
                    // URL ending in an open toAccountId parameter.
                    String inviteText = (String) MemoryCacheUtils.get2("one.to.one.invent");
                    String invent = currentUser.getName() + (inviteText == null ? "" : inviteText) + "\r\n" + currentUser.getWebsiteConfig().getBaseUrl()
                            + "/inventLogin/addInventReation.htm?accountId=" + currentUser.getAccountId() + "&toAccountId=";
                    SendSmsTask t;
                    // Every append adds to both buffers together, so both are non-empty only when
                    // at least one user was collected.
                    if(!Validators.isEmpty(accountIdBuffer.toString()) && !Validators.isEmpty(phoneBuffer.toString())){
                    t = new SendSmsTask(InvitedUserActivity.this, false);
                    t.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                        @Override
                        public void successCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
                            ToastHelper.showShortToast(InvitedUserActivity.this, result.getMessage());
                            // The red-packet notice goes out on a separate thread because Android
                            // does not allow network calls on the main thread. Any exception from
                            // it is only logged.
                            if(fromSpringFest){
                                // 调用服务器接口通知服务端，增加红包数
                                new Thread(){
                                    @Override
                                    public void run() {
                                        try {
                                            String httpUrl = LoginUserStore.getWebsiteUrl()+"/app/addRenRenShareRedPacket.htm?userId="+currentUser.getUserId();
                                            HttpUtil.request(httpUrl, 5000, 5000);
                                        } catch (Exception e) {
                                            LogUtils.error("sxzy","通知服务器红包数+1异常"+e.getMessage());
                                        }
                                    }
                                }.start();
                            }
                        }
                    });
                    // Arguments: the sender, the comma-joined phones, the message body and the
                    // comma-joined account ids.
                    t.execute(currentUser, phoneBuffer.toString(), invent, accountIdBuffer.toString());
                    }else{
                    	ToastHelper.showShortToast(InvitedUserActivity.this, "不存在可以被邀请的用户");
                    }
                } else {
                    ToastHelper.showShortToast(InvitedUserActivity.this, "一天只能发起三次一键邀请，明天再来试试吧");
                }
            }
        });

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        // Jumps the list to the section of the touched letter. It does nothing until the first
        // contact list has been built.
        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChangeListener() {

            @Override
            public void onLetterChange(String letter) {
                LogUtils.debug("sxzy", "按下字母索引［" + letter + "]");
                if (letterPositions != null) {
                    Integer index = letterPositions.get(letter);
                    // A letter with no section falls back to -1 before being passed to
                    // setSelection.
                    if (index == null) {
                        index = -1;
                    }

                    addressListView.setSelection(index);

                    letterShowView.setVisibility(View.VISIBLE);
                    letterShowView.setText(letter);
                }
            }

        });

        letterSearchBar.setDismissLetterShow(new LetterSearchBar.OnDismissListener() {

            @Override
            public void onDismiss() {
                letterShowView.setVisibility(View.GONE);
            }
        });

        // Live search over contactItems. Clearing the text attaches a new adapter over the full
        // list; any other text hides the letter bar.
        keyWordView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("sxzy", "SEARCH WORDS:" + s.toString());

                if (Validators.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                    noResultView.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    contactAdapter = new ContactListAdapter(InvitedUserActivity.this, contactItems, getCurrentUser(), true);
                    addressListView.setAdapter(contactAdapter);
                    letterSearchBar.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    letterSearchBar.setVisibility(View.GONE);
                }

                // Runs for empty text too. Because contains("") is always true for a non-null
                // string, every item then matches, and setItems restores the full list.
                List<BaseDto> searchList = new ArrayList<BaseDto>();
                for (BaseDto item : contactItems) {
                    String accountName = "";
                    String mobilePhone = "";
                    if (item instanceof ActivityLaunchDto) {
                        ActivityLaunchDto userItem = (ActivityLaunchDto) item;
                        accountName = userItem.getUser().getName();
                        mobilePhone = userItem.getUser().getPhone();
                    }

                    // Matching is a case-sensitive substring test on name or phone. ValueDto
                    // entries keep both strings empty, so they match only empty text and drop out
                    // of any real search.
                    if (accountName.contains(s) || mobilePhone.contains(s)) {
                        searchList.add(item);
                    }
                }

                LogUtils.debug("sxzy", "SEARCH RESULT:" + "searchList SIZE:" + searchList.size() + ";list SIZE:" + contactItems.size());

                // With no match, the list is hidden and the no-result view is shown.
                if (searchList.size() > 0) {
                    noResultView.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    contactAdapter.setItems(searchList);
                }
                else {
                    noResultView.setVisibility(View.VISIBLE);
                    addressListView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Setting empty text triggers onTextChanged above, which restores the full list and the
        // letter bar.
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyWordView.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Makes sure the invite texts and the code for classId are cached. When refresh is true it
     * then shows contacts on every path; tab clicks pass false because selecting a tab already
     * rebuilt the list.
     */
    protected void loadInviteInfo(final String classId, final boolean refresh) {
        // The one-to-one text is fetched only when it is not cached. The check below reads the
        // cache as it stands at that moment.
        if (MemoryCacheUtils.get2("one.to.one.invent") == null) {
            ClientInviteTask task = new ClientInviteTask(this, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                @Override
                public void successCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<Object> result) {
                    MemoryCacheUtils.put2("one.to.one.invent", (String) result.getValue());
                }
            });
            task.execute(currentUser, inventType);
        }
        // When all three values are cached, no request is made. Otherwise
        // RegisterExperienceUserTask fetches and caches all three.
        if ((MemoryCacheUtils.get2("one.to.one.invent") != null)
                && (MemoryCacheUtils.get2("more.invent")) != null
                && (MemoryCacheUtils.get2(classId)) != null) {
            if(refresh){
                showContacts();
            }
        } else {
            RegisterExperienceUserTask myregisterExperienceUserTask = new RegisterExperienceUserTask(this);
            myregisterExperienceUserTask.setSuccessCallback(new SuccessCallback() {

                @Override
                public void onSuccess(Result result) {
                    EtohUser user = (EtohUser) result.getObject();
                    // The code is cached under the class or group id itself as the key. The
                    // "more.invent" value has the form "邀请码： " + code + "，" + text.
                    MemoryCacheUtils.put2("one.to.one.invent", user.getOneToOneInventText());
                    MemoryCacheUtils.put2("more.invent", "邀请码： " + user.getInventCode() + "，" + user.getMoreInventText());
                    MemoryCacheUtils.put2(classId, user.getInventCode());
                    if(refresh){
                    	showContacts();
                    }
                }
            });
            // A null result still shows contacts when refresh is set, so the list appears even
            // without invite texts.
            myregisterExperienceUserTask.setNullResultCallback(new AsyncTaskResultNullCallback() {

                @Override
                public void resultNullCallback() {
                	if(refresh){
                		showContacts();
                	}
                }
            });
            // A failure is handled the same way as a null result: contacts are still shown when
            // refresh is set.
            myregisterExperienceUserTask.setFailureCallback(new ErrorCallback() {

                @Override
                public void onError(Result result) {
                	if(refresh){
                		showContacts();
                	}
                }
            });
            myregisterExperienceUserTask.execute(new KeyValuePair(currentUser), new KeyValuePair(classId));
        }
    }

    /**
     * Wraps each user in an ActivityLaunchDto that opens UserDetailActivity with the user under
     * "txl.user". It then sorts the items with ContactSorter and records where each letter key
     * sits.
     */
    private void buildContactItems(final List<EtohUser> users) {
        contactItems = new ArrayList<BaseDto>();
        for (EtohUser user : users) {
            Bundle attachedInfo = new Bundle();
            attachedInfo.putSerializable("txl.user", user);
            ActivityLaunchDto ald = new ActivityLaunchDto(user, UserDetailActivity.class, attachedInfo);
            contactItems.add(ald);
        }

        // 对user进行排序
        contactItems = new ContactSorter(this).sortContacts(contactItems);
        // A new map on every build, so positions never refer to an older list. For example,
        // ValueDto "A" at 0, users at 1 and 2, and ValueDto "B" at 3 give {A:0, B:3}; a repeated
        // value keeps its last index.
        letterPositions = new HashMap<String, Integer>();

        int size = contactItems.size();
        for (int i = 0; i < size; i++) {
            BaseDto item = contactItems.get(i);
            if (item instanceof ValueDto) {
                ValueDto dto = (ValueDto) item;
                letterPositions.put(dto.getValue(), i);
            }
        }
    }

    /**
     * Clears both the layout and tabViews first, so the tab views stay in the same number and
     * order as clazzList.
     */
    private void buildTabs(final List<Clazz> clazzList) {
        tabsLayout.removeAllViews();
        tabViews.clear();
        for (int i = 0; i < clazzList.size(); i++) {
            LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            final TextView tabTextView = (TextView) tabLayout.findViewById(R.id.tabTextView);
            tabTextView.setText(clazzList.get(i).getName());

            // A final copy of the loop index, so that each click listener keeps its own tab
            // position.
            final int index = i;
            tabLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    keyWordView.setHint(R.string.qing_shu_rxmhsjhm);

                    selectTab(index);
                    contactAdapter.setItems(contactItems);
                    // Users with group invites enabled always load their group's info. Otherwise a
                    // tab titled "我的同事" loads nothing and every other tab loads its class.
                    if (currentUser.isInviteGroupEnabled() && !Validators.isEmpty(currentUser.getInviteGroupId())) {
                        loadInviteInfo(currentUser.getInviteGroupId(), false);
                    } else {
                        if(!tabTextView.getText().toString().equals("我的同事")){
                            loadInviteInfo(clazzList.get(index).getId(), false);
                        }
                    }
                }
            });

            tabsLayout.addView(tabLayout);
            tabViews.add(tabTextView);
        }
    }

    /**
     * Rebuilds contactItems from the chosen class, points currentItems at it and highlights that
     * tab. An index outside clazzList rebuilds nothing and greys every tab.
     */
    public void selectTab(int cur) {
        for (int i = 0; i < clazzList.size(); i++) {
            if (cur == i) {
                buildContactItems(clazzList.get(cur).getEtohUserList());
                currentItems = contactItems;
                tabViews.get(i).setTextColor(getResources().getColor(R.color.color_tab_text_sel));
                tabViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
            } else {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.color_light_black1));
                tabViews.get(i).setBackgroundResource(R.color.color_transparent);
            }
        }
    }

    /**
     * An empty or null clazzList builds an empty item list, so letterPositions becomes an empty
     * map and no tabs are created.
     */
    private void showContacts() {
        if (!Validators.isEmpty(clazzList)) {
            buildContactItems(clazzList.get(0).getEtohUserList());
        } else {
            buildContactItems(new ArrayList<EtohUser>());
        }

        // 构建选项卡
        buildTabs(clazzList);

        // 默认选择第一个
        selectTab(0);

        // A new adapter is created on each call and is given fromSpringFest, unlike the one the
        // search box creates.
        contactAdapter = new ContactListAdapter(InvitedUserActivity.this, contactItems, getCurrentUser(), true,fromSpringFest);
        addressListView.setAdapter(contactAdapter);
    }

    /**
     * Only logs; no loader tasks are cancelled here.
     */
    @Override
    protected void onDestroy() {
        LogUtils.debug("sxzy", "AddressBookActivity onDestroy");
        super.onDestroy();
    }

}
