/*
 * Shows the current user's contacts in class tabs plus a group-chat tab, with name or phone search
 * and an initial-letter index bar, and lets the user pick contacts to open a private chat, create
 * a group, or add members to an existing group. Intent extras are read before initViews, which
 * loads the class list for the user's role from a memory cache or through a background task.
 * refreshList, selectTab and loadContacts together rebuild the shared contactList and
 * letterIndexMap, and a ContactListAdapter is bound over that list and selectedUsers. The right
 * button first switches into selection mode and then submits the selection, and group requests go
 * to the message server on a worker thread.
 */
package net.quatenex.szxy.android.activity.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ContactListAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.chat.ChatActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.ContactSorter;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.message.MsgListManager;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgGroupDao;
import net.quatenex.szxy.android.dao.MsgGroupMemberDao;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.dao.UserDao;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.dto.BaseDto;
import net.quatenex.szxy.android.entity.dto.UserFlagDto;
import net.quatenex.szxy.android.entity.dto.ValueDto;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.message.MessageGroupMember;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.verify2.UnAuditCountTask;
import net.quatenex.szxy.android.contacts.ClassmateParentTeacherTask;
import net.quatenex.szxy.android.contacts.CourseTeacherTask;
import net.quatenex.szxy.android.contacts.ParentColleagueTask;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.NetworkUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.view.LetterSearchBar;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 通信录
 */
public class AddressBookActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView            titleText;

    @InjectView(R.id.txlTabs)
    private LinearLayout tabLayout;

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
    private RelativeLayout selectAllView;

    @InjectView(R.id.rightBtn)
    private Button rightButton;

    @InjectView(R.id.returnBtn)
    private Button returnButton;

    @InjectView(R.id.oneBtn)
    private Button oneButton;
    @InjectView(R.id.unReadText)
    private TextView unReadTextView;
  /**
   * Replaced with a new adapter whenever refreshList runs or the search box is emptied; tab clicks
   * and search results only push new items into the current one.
   */
  private ContactListAdapter adapter;
    /**
     * Group id from the intent. When set, submitting adds the selected users to that group; when
     * null, submitting opens a private chat or creates a new group.
     */
    private String groupId;
    /**
     * Maps an index letter to the list position of its header row and is rebuilt by every
     * loadContacts call. It stays null until the first load, so letter taps before then do
     * nothing.
     */
    private HashMap<String, Integer> letterIndexMap;

    /**
     * Matches from the most recent keyword change. Entering selection mode pushes them back into
     * the rebuilt adapter so the filtered view is kept.
     */
    private List<BaseDto> searchResults;

    /**
     * When true, the forwarded message's id, target and type are read from the intent and passed
     * on to the adapter and to ChatActivity.
     */
    private boolean isForward;
    private String msgDetailId;
    private String msgDetailToId;
    private String forwardType;
    @InjectView(R.id.welComeLayout)
    private RelativeLayout welcomeLayout;
    /**
     * Holds the per-user flag that decides whether the welcome overlay is shown.
     */
    PreferenceStore settings;

    /**
     * Shown while a group request runs and dismissed through dismissProgress, which posts the
     * dismissal to the main thread.
     */
    @InjectParamThis(ProgressDialog.class)
    private ProgressDialog progressDialog;
    private final UserDao contactService = DaoRegistry.getUserDao();
    private final MsgListDao msgListService = DaoRegistry.getMsgListDao();
    private final MsgGroupDao groupStore = DaoRegistry.getMsgGroupDao();
    private final MsgGroupMemberDao groupMemberService = DaoRegistry.getMsgGroupMemberDao();
    /**
     * Created during activity construction on the main thread, so work posted from the request
     * thread runs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Class tabs in display order. Index i here matches index i in tabViews, and the last entry is
     * the group tab added by addGroupTab.
     */
    private List<Clazz> clazzList = new ArrayList<Clazz>();
    /**
     * Contacts of the selected tab after sorting. loadContacts assigns a new list rather than
     * filling this one, so the field has to be handed to the adapter again after each reload.
     */
    private List<BaseDto> contactList = new ArrayList<BaseDto>();

    /**
     * Tab labels in the same order as clazzList, used by selectTab to highlight the chosen tab.
     */
    private final ArrayList<TextView> tabViews = new ArrayList<TextView>();

    /**
     * 选择的联系人
     */
    private final List<EtohUser> selectedUsers = new ArrayList<EtohUser>();

    /**
     * 是否选择模式
     */
    private boolean selectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// loadExtras must run before initViews, because initViews reads groupId, isForward and
		// selectMode to set up the button and the adapter.
		setContentView(R.layout.contact);
        settings=PreferenceStore.getInstance(this);
		loadExtras();
        initViews();
    }


	/**
	 * 装载extra
	 */
	public void loadExtras() {
		// Without the extras, every flag is false and groupId is null. The three forward fields
		// are read only in forward mode and otherwise stay null.
		isForward = getIntent().getBooleanExtra("isForward", false);
		selectMode = getIntent().getBooleanExtra("is_selected", false);
		groupId = getIntent().getStringExtra("groupId");
		if (isForward) {
			msgDetailId = getIntent().getStringExtra("msgDetailId");
			msgDetailToId = getIntent().getStringExtra("msgDetailToId");
			forwardType = getIntent().getStringExtra("forwardType");
		}
	}

    /**
     * 初始化页面
     */
    private void initViews() {
        letterSearchBar.setVisibility(View.VISIBLE);
        titleText.setText("班级私聊");
        // The flag defaults to true and is set to false at once, so the overlay is shown only on a
        // user's first visit. In that case the right button's label is set only after the overlay
        // is tapped away.
        if ((Boolean) settings.get("new.contact.frag" + getCurrentUser().getUserId(), true, Types.BOOLEAN)) {
        	settings.put("new.contact.frag" + getCurrentUser().getUserId(), false,Types.BOOLEAN);
            welcomeLayout.setVisibility(View.VISIBLE);
            welcomeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					welcomeLayout.setVisibility(View.GONE);
					if (groupId != null) {
						// A non-null tag marks the button as already in submit mode, so with an
						// existing group the first tap sends the selection instead of entering
						// selection mode.
						rightButton.setTag("true");
						rightButton.setText("确定");
					} else {
						rightButton.setText("发起群聊");
					}
				}
			});
        } else {
		if (groupId != null) {
			rightButton.setTag("true");
			rightButton.setText("确定");
		} else {
			rightButton.setText("发起群聊");
		}
       }
        rightButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        selectAllView.setVisibility(View.GONE);
        // 根据当前角色判断如何加载
        switch (getCurrentUser().getUserType().getValue()) {
        // 学生
        case 1:
            // 从缓存中读取
            List<Clazz> stuClazzList = (List<Clazz>) MemoryCacheUtils.get2("student.addressbook"
                    + getCurrentUser().getUserId());

            // Runs the task when the cache is null or empty. The success callback appends the
            // group tab before caching, so a list taken from the cache already has that tab and
            // must not get another one.
            if (Validators.isEmpty(stuClazzList)) {
                KeyValuePair param = new KeyValuePair();
                param.setValue(getCurrentUser());
                CourseTeacherTask task = new CourseTeacherTask(this, true);
                task.setSuccessCallback(new SuccessCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Result resultData) {
                        List<Clazz> clazzList = (List<Clazz>) resultData.getValue();
                        addGroupTab(clazzList);
                        MemoryCacheUtils.put2("student.addressbook" + getCurrentUser().getUserId(), clazzList);
                        AddressBookActivity.this.clazzList = clazzList;
                        refreshList();
                    }
                });

                task.execute(param);
            } else {
                clazzList = stuClazzList;
                refreshList();
            }
            break;
        // 老师
        case 2:
            // 从缓存中读取
            List<Clazz> teacherClazzList = (List<Clazz>) MemoryCacheUtils.get2("teacher.addressbook"
                    + getCurrentUser().getUserId());

            if (Validators.isEmpty(teacherClazzList)) {
                KeyValuePair param = new KeyValuePair();
                param.setValue(getCurrentUser());
                ParentColleagueTask task = new ParentColleagueTask(this, true);
                task.setSuccessCallback(new SuccessCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Result resultData) {
                        List<Clazz> clazzList = (List<Clazz>) resultData.getValue();
                        addGroupTab(clazzList);
                        MemoryCacheUtils.put2("teacher.addressbook" + getCurrentUser().getUserId(), clazzList);
                        AddressBookActivity.this.clazzList = clazzList;
                        refreshList();
                    }

                });
                // On failure nothing is shown and the list stays as it was.
                task.setFailureCallback(new ErrorCallback() {
                    @Override
                    public void onError(Result result) {
                    }
                });
                task.execute(param);
            } else {
                clazzList = teacherClazzList;
                refreshList();
            }

            break;
        // 家长
        case 3:
            // 从缓存中读取
            List<Clazz> parentClazzList = (List<Clazz>) MemoryCacheUtils.get2("parent.addressbook"
                    + getCurrentUser().getUserId());

            if (Validators.isEmpty(parentClazzList)) {
                KeyValuePair param = new KeyValuePair();
                param.setValue(getCurrentUser());
                ClassmateParentTeacherTask task = new ClassmateParentTeacherTask(this, true);
                task.setSuccessCallback(new SuccessCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Result resultData) {
                        List<Clazz> clazzList = (List<Clazz>) resultData.getValue();
                        addGroupTab(clazzList);
                        MemoryCacheUtils.put2("parent.addressbook" + getCurrentUser().getUserId(), clazzList);
                        AddressBookActivity.this.clazzList = clazzList;
                        refreshList();
                    }
                });
                task.execute(param);
            } else {
                clazzList = parentClazzList;
                refreshList();
            }
            break;
        default:
            break;
        }

        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {

            // Scrolls to the header row of the tapped letter and shows the letter in a large
            // overlay. A letter with no header row gives -1, which is passed to setSelection as
            // is.
            @Override
            public void onLetterChange(String letter) {
                LogUtils.debug("sxzy", "按下字母索引［" + letter + "]");
                if (letterIndexMap != null) {
                    Integer index = letterIndexMap.get(letter);
                    if (index == null) {
                        index = -1;
                    }
                    addressListView.setSelection(index.intValue());
                    letterShowView.setVisibility(View.VISIBLE);
                    letterShowView.setText(letter);
                }
            }
        });
        letterSearchBar.setDismissLetterShow(new LetterSearchBar.DismissLetterListener() {

            @Override
            public void onDismiss() {
                // Hides the letter overlay when the index bar reports that the touch has ended.
                letterShowView.setVisibility(View.GONE);
            }
        });
        keyWordView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("sxzy", "SEARCH WORDS:" + s.toString());
                // An empty keyword rebuilds the adapter over the full contactList and restores the
                // letter bar. Any keyword hides the bar, since header positions no longer match a
                // filtered list.
                if (Validators.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                    noResultView.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    if (isForward) {
                        adapter = new ContactListAdapter(AddressBookActivity.this, getCurrentUser(), contactList, selectedUsers,
                                selectMode, isForward, msgDetailId, msgDetailToId, forwardType);
                    } else {
                        adapter = new ContactListAdapter(AddressBookActivity.this, getCurrentUser(), contactList, selectedUsers,
                                selectMode);
                    }
                    addressListView.setAdapter(adapter);
                    letterSearchBar.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    letterSearchBar.setVisibility(View.GONE);
                }
                // User rows are matched on name or phone and group rows on name only. Other rows,
                // such as letter headers, keep both strings empty. An empty keyword therefore
                // matches every row, while a keyword never matches a header. For example, "138"
                // matches a user whose phone is 13800001111 but no group.
                searchResults = new ArrayList<BaseDto>();
                for (BaseDto baseDto : contactList) {
                    String name = "";
                    String tel = "";
                    if (baseDto instanceof UserFlagDto) {
                        UserFlagDto dto = (UserFlagDto) baseDto;
                        name = dto.getUser().getName();
                        tel = dto.getUser().getPhone();
                    }
                    if (baseDto instanceof MessageGroupMember) {
                        name = ((MessageGroupMember) baseDto).getName();
                    }

                    if (name.contains(s) || tel.contains(s) ) {
                        searchResults.add(baseDto);
                    }
                }
                LogUtils.debug("sxzy", "SEARCH RESULT:searchList SIZE:" + searchResults.size() + ";list SIZE:"
                        + contactList.size());
                // With no match, the list is hidden and the no-result text is shown, and the
                // adapter keeps its previous items.
                if (searchResults.size() > 0) {
                    noResultView.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    adapter.setItems(searchResults);
                } else {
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
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which restores the full list and the
                // letter bar.
                keyWordView.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            }
        });
        rightButton.setOnClickListener(confirmClickListener);
        // Opens VerifyActivity. The button is only shown when onResume finds pending join
        // requests.
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(AddressBookActivity.this,VerifyActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Appends a pseudo class whose name is the qun_zu string to the list passed in. refreshList,
     * selectTab and the tab click tell the group tab apart from a class only by comparing names
     * with this string.
     */
    public void addGroupTab(List<Clazz> clazzList) {
        clazzList.add(new Clazz(getResources().getText(R.string.qun_zu).toString()));
    }

    public List<BaseDto> loadGroupContacts() {
         // Reads the current account's conversation list and looks up the stored group for every
         // entry whose target type is not USER. This gives one row per group conversation, in
         // conversation-list order, before sorting.
         List<MsgList> lists = MsgListManager.getInstance(this).getMsgLists(currentUser.getAccountId());
        List<BaseDto> list = new ArrayList<BaseDto>();
        for (MsgList dto : lists) {
            if(ToType.valueOf(dto.getToType())!= ToType.USER){
                MessageGroupMember groupMemberDto=groupStore.findGroup(dto.getToId());
                list.add(groupMemberDto);
            }
        }
        return list;
    }

    /**
     * 生成班级标签
     */
    private void initTabs(final List<Clazz> tabs) {
        // Old tab views are removed first so that repeated refreshes do not duplicate tabs, and
        // tabViews is cleared so its indexes match tabs again.
        tabLayout.removeAllViews();
        tabViews.clear();
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            TextView tabText = (TextView) layout.findViewById(R.id.tabTextView);
            tabText.setText(tabs.get(i).getName());
            final int index = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search hint asks for a group name on the group tab and for a name or
                    // phone number on class tabs.
                    if (getResources().getText(R.string.qun_zu).toString().equals(tabs.get(index).getName())) {
                        keyWordView.setHint(R.string.qing_shu_rqzmc);
                    } else {
                        keyWordView.setHint(R.string.qing_shu_rxmhsjhm);
                    }
                    // selectTab must run first because it reloads contactList for the tapped tab,
                    // and that new list is what the adapter receives next.
                    selectTab(index);
                    // SMS actions are hidden only on the first tab, and only for users with SMS
                    // disabled; every other tab shows them.
                    if (currentUser.isSmsDisabled() && index == 0) {
                        adapter.setItemsAndShowSms(contactList, false);
                    } else {
                        adapter.setItemsAndShowSms(contactList, true);
                    }
                }
            });
            tabLayout.addView(layout);
            tabViews.add(tabText);
        }
    }

    /**
     * Reloads contacts for the given index and highlights only that tab. It loops over clazzList
     * and indexes tabViews, so initTabs must already have built one label per class. An empty
     * clazzList does nothing.
     */
    public void selectTab(int index) {
        for (int i = 0; i < clazzList.size(); i++) {
            if (index == i) {
                if (getResources().getText(R.string.qun_zu).toString().equals(clazzList.get(index).getName())) {
                    loadContacts(null, true);
                } else {
                    loadContacts(clazzList.get(index).getEtohUserList(), false);
                }
                tabViews.get(i).setTextColor(getResources().getColor(R.color.color_tab_text_sel));
                tabViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
            } else {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.color_light_black1));
                tabViews.get(i).setBackgroundResource(R.color.color_transparent);
            }
        }
    }

    private void refreshList() {
        // Each loadContacts call here replaces contactList, and selectTab(0) below reloads the
        // first tab anyway. The list bound to the adapter is therefore the first tab's, or an
        // empty list when there are no classes.
        if (!Validators.isEmpty(clazzList)) {
            for (Clazz clazz : clazzList) {
                if (getResources().getText(R.string.qun_zu).toString().equals(clazz.getName())) {
                	loadContacts(null, true);
                } else {
                    loadContacts(clazzList.get(0).getEtohUserList(), false);
                }
            }
        } else {
            loadContacts(new ArrayList<EtohUser>(), false);
        }
        initTabs(clazzList);
        selectTab(0);
        // The adapter is rebuilt here so that a change to selectMode, made by the right button,
        // takes effect.
        if (isForward) {
            adapter = new ContactListAdapter(AddressBookActivity.this, getCurrentUser(), contactList, selectedUsers,
                    selectMode, isForward, msgDetailId, msgDetailToId, forwardType);
        } else {
            adapter = new ContactListAdapter(AddressBookActivity.this, getCurrentUser(), contactList, selectedUsers,
                    selectMode);
        }
        addressListView.setAdapter(adapter);
        // Sets SMS visibility for the first tab, which is the tab shown after a refresh.
        if (currentUser.isSmsDisabled()) {
            adapter.setItemsAndShowSms(contactList, false);
        } else {
            adapter.setItemsAndShowSms(contactList, true);
        }
    }

    /**
     * The parameter shadows the field and is ignored in group mode. Users are wrapped as unflagged
     * UserFlagDto rows, and the sorter's output becomes the new field value.
     */
    private void loadContacts(List<EtohUser> contactList, boolean isGroup) {
        this.contactList = new ArrayList<BaseDto>();
        if (isGroup) {
            this.contactList = loadGroupContacts();
        } else {
            for (EtohUser dto : contactList) {
                this.contactList.add(new UserFlagDto(dto, false));
            }
        }

        ContactSorter sorter = new ContactSorter(AddressBookActivity.this);
        this.contactList = sorter.sortContacts(this.contactList);
        letterIndexMap = new HashMap<String, Integer>();
        // ValueDto rows in the sorted list act as letter headers: each one's value is mapped to
        // its position. For a sorted list [A header, user, user, B header, user], the map gets A→0
        // and B→3.
        for (int i = 0, length = this.contactList.size(); i < length; i++) {
            BaseDto dto = this.contactList.get(i);
            if(dto instanceof ValueDto){
                ValueDto valueDto = (ValueDto) dto;
                letterIndexMap.put(valueDto.getValue(), i);
            }
        }
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // The tag holds the two-step state: null means the next tap enters selection mode, and
            // non-null means the next tap submits selectedUsers.
            Button button = (Button) view;
            if(button.getTag() == null){
                //确定按钮
                button.setTag("true");
                button.setText("确定");
                selectMode = true;
                // refreshList rebuilds the adapter with selectMode on and returns to the first
                // tab; any earlier search results are then put back in.
                refreshList();
                //如果有查询结果，在adapter中显示
                if(addressListView.getAdapter() != null && searchResults != null){
                    ((ContactListAdapter) addressListView.getAdapter()).setItems(searchResults);
                }
            }else{
                //提交按钮
                final Set<String> accountIds = new HashSet<String>();
                // A set is used so that repeated accounts are kept once, and the current account
                // is always a member of the group request.
                accountIds.add(getCurrentUser().getAccountId());
                for (EtohUser user : selectedUsers) {
                    accountIds.add(user.getAccountId());
                }
                
                if(selectedUsers.isEmpty()){
                    ToastHelper.showLongToast(AddressBookActivity.this, "请选择要发起聊天的用户");
                }else if(selectedUsers.size() + 1 > 200){
                    ToastHelper.showLongToast(AddressBookActivity.this, "自定义群组最大成员数为200");
                }else{
                    // 需要创建群组时，先保存用户数据
                    contactService.saveUsers(selectedUsers.toArray(new EtohUser[selectedUsers.size()]));
                    // 单人时，直接作为私聊
                    if(selectedUsers.size() == 1 && StringUtils.isEmpty(groupId)){
                        final EtohUser user = selectedUsers.get(0);
                        msgListService.insertIfAbsent(new MsgList(user.getAccountId(), ToType.USER.getValue(), getCurrentUser().getAccountId()));
                        Intent intent = new Intent();
                        intent.setClass(AddressBookActivity.this, ChatActivity.class);
                        intent.putExtra("toType", ToType.USER.getValue());
                        intent.putExtra("toId", user.getAccountId());  
                        intent.putExtra("to.user", user);
                        startActivity(intent);
                    }else{
                        // Group creation and member changes need the message server, so the
                        // request stops here with a toast when offline.
                        if (!NetworkUtils.isNetworkAvailable(AddressBookActivity.this)) {
                        	ToastHelper.showLongToast(AddressBookActivity.this, "请先连接WIFI或蜂窝网络");
                            return;
                        }
                        progressDialog.show();
                        // The request runs on its own thread because sendRequest waits for a
                        // reply, for up to 6000 ms.
                        new Thread(){
                            @Override
                            public void run() {
                                try {
                                    if(StringUtils.isEmpty(groupId)){
                                        //创建群组，需要选择多个用户
                                        StringBuilder nameBuilder = new StringBuilder();
                                        // The new group's name is built from the selected names.
                                        // Two or more users give the first two names joined by "、"
                                        // and followed by "等", for example A、B等.
                                        if (selectedUsers.size() == 1) {
                                            nameBuilder.append(selectedUsers.get(0).getName());
                                        } else {
                                        	nameBuilder.append(selectedUsers.get(0).getName()).append("、")
                                        			   .append(selectedUsers.get(1).getName()).append("等");
                                        }
                                        // The first constructor argument is true to create a new
                                        // group with an empty id, and false with groupId to change
                                        // an existing one. The member list is copied from the
                                        // account set.
                                        AbstractMessage response = MessageClient.getInstance().sendRequest(
                                                null,
                                                new GroupCreateMessage(true, "", new ArrayList<String>(accountIds), nameBuilder.toString()),
                                                6000L);
                                        // A reply of any other type does nothing apart from
                                        // closing the progress dialog in finally.
                                        if(response instanceof GroupCreateRespMessage){
                                            GroupCreateRespMessage groupResp = (GroupCreateRespMessage) response;
                                            if(groupResp.isSuccess()){
                                                //保存本地群组
                                                groupStore.saveGroup(new MessageGroupMember(groupResp.getGroupId(), nameBuilder.toString(), groupResp.getGroupMemberHash()));
                                                //保存群组成员
                                                groupMemberService.replaceMembers(groupResp.getGroupId(), accountIds);
                                                msgListService.insertIfAbsent(new MsgList(groupResp.getGroupId(), ToType.GROUP.getValue(), getCurrentUser().getAccountId()));
                                                Intent intent = new Intent();
                                                intent.setClass(AddressBookActivity.this, ChatActivity.class);
                                                //信息转发的参数
                    							intent.putExtra("isForward", isForward);
                    							intent.putExtra("msgDetailId", msgDetailId);
                    							intent.putExtra("msgDetailToId", msgDetailToId);
                    							intent.putExtra("forwardType", forwardType);
                                                intent.putExtra("toType", ToType.GROUP.getValue());
                                                intent.putExtra("toId", groupResp.getGroupId());
                                                startActivity(intent);
                                            }else{
                                                //服务器端返回错误提示
                                                ToastHelper.showToastOnHandler(AddressBookActivity.this, "处理失败,请稍后重试", handler);
                                            }
                                        }
                                    }else{
                                        //修改群组信息
                                        AbstractMessage response = MessageClient.getInstance().sendRequest(
                                                null,
                                                new GroupCreateMessage(false, groupId, new ArrayList<String>(accountIds), ""),
                                                6000L);
                                        if(response instanceof GroupCreateRespMessage){
                                            GroupCreateRespMessage groupResp = (GroupCreateRespMessage) response;
                                            if(groupResp.isSuccess()){
                                                // The returned members are added to the local group,
                                                // and the conversation's modify time is set to now.
                                                // finish is posted so that it runs on the UI thread.
                                                groupMemberService.addMembers(groupResp.getGroupId(), accountIds);
                                                msgListService.updateModifyTime(groupResp.getGroupId(), ToType.GROUP.getValue(), getCurrentUser().getAccountId(), new Date());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                });
                                            }else{
                                                //服务器端返回错误提示
                                                ToastHelper.showToastOnHandler(AddressBookActivity.this, "处理失败,请稍后重试", handler);
                                            }
                                        }
                                    }
                                } catch (TimeoutException e) {
                                    // Toasts go through the handler because this code runs off the
                                    // main thread.
                                    ToastHelper.showToastOnHandler(AddressBookActivity.this, "处理超时,请稍后重试", handler);
                                } finally {
                                    // Runs on every outcome, including success, a server error and
                                    // a timeout, so the progress dialog is always closed.
                                    dismissProgress();
                                }
                            }

                        }.start();
                        
                    }
                }
            }
        }
    };
    
    private void dismissProgress(){
        // Posting makes this method callable from the request thread; the dialog is closed on the
        // UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        LogUtils.debug("sxzy", "AddressBookActivity onDestroy");
        super.onDestroy();
    }

    @Override
    public void onOrientationChanged(int requestCode) {
        super.onOrientationChanged(requestCode);
        // Shows a long toast after the base class has handled the callback.
        ToastHelper.showLongToast(this, "拨号权限已开通，您现在可以重新拨打电话");
    }
    
    @Override
    protected void onResume() {
    	// Only auditors query the counts, and the check runs on every resume so the badge stays
    	// current after returning from VerifyActivity.
    	if (getCurrentUser().isAuditor()) {
			UnAuditCountTask unAuditCountTask = new UnAuditCountTask(this);
			unAuditCountTask.setSuccessCallback(new SuccessCallback() {
				@Override
				public void onSuccess(Result result) {
					String str = (String) result.getValue();
					String unReadMsgCount = "";
					String requestJoinCount = "";
					if (!StringUtils.isEmpty(str)) {
						// The value is expected as "unread,requests". For example, "3,0" shows a
						// badge reading 3 and hides the verify button.
						String[] arrays = str.split(",");
						unReadMsgCount = arrays[0];
						requestJoinCount = arrays[1];
					}
					// Both parts must be present and numeric; otherwise the badge and the button
					// keep their current state.
					if (!StringUtils.isEmpty(unReadMsgCount) && !StringUtils.isEmpty(requestJoinCount)
							&& StringUtils.isNumeric(unReadMsgCount) && StringUtils.isNumeric(requestJoinCount)) {
						if (Integer.parseInt(requestJoinCount) > 0) {
							oneButton.setVisibility(View.VISIBLE);
						} else {
							oneButton.setVisibility(View.GONE);
						}
						if (Integer.parseInt(unReadMsgCount) > 0) {
							unReadTextView.setVisibility(View.VISIBLE);
							unReadTextView.setText(unReadMsgCount);
						} else {
							unReadTextView.setVisibility(View.GONE);
						}
					}
				}
			});
			unAuditCountTask.setFailureCallback(new ErrorCallback() {

				@Override
				public void onError(Result result) {
					// On failure, the message from the task's result is shown in a short toast.
					ToastHelper.showShortToast(AddressBookActivity.this, result.getMessage());
				}
			});
			unAuditCountTask.execute(new KeyValuePair(getCurrentUser()));
    	  }
    	super.onResume();
    }
}
