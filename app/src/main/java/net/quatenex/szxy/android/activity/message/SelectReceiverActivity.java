/*
 * Lets the user pick message receivers grouped by class, with one tab per class, and hands the
 * picks back to the calling activity. Class lists come from a memory cache keyed by the current
 * user's id; when the cache is empty they come from ReceiverListTask, which then fills the cache.
 * Selection state is kept per tab in two maps keyed by the tab index as a string: one holds the
 * chosen users, the other the select-all flag. Both maps can be seeded from the launching intent
 * and both are written back as bundles on confirm. The tab clicks, search filter, select-all box
 * and adapter callbacks all read currentGroupKey, so selectTab must run before the adapter is
 * built.
 */
package net.quatenex.szxy.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ContactListAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.b.message.ReceiverListTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.dto.BaseDto;
import net.quatenex.szxy.android.entity.dto.UserFlagDto;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.view.LetterSearchBar;

import org.apache.commons.lang.StringUtils;

public class SelectReceiverActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.addressListView)
    private ListView addressListView;

    @InjectView(R.id.keyWord)
    private TextView keyWord;

    @InjectView(R.id.txlTabs)
    private LinearLayout tabs;

    @InjectView(R.id.clearBtn)
    private Button clearBtn;

    @InjectView(R.id.noResult)
    private TextView noResult;

    @InjectView(R.id.selectedNumText)
    private TextView selectedNumText;

    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;

    @InjectView(R.id.nullImage)
    private ImageView nullImage;

    @InjectView(R.id.letterSearchBar)
    private LetterSearchBar letterSearchBar;

    @InjectView(R.id.selectAllCheckBox)
    private CheckBox selectAllCheckBox;

    @InjectView(R.id.selectAllText)
    private TextView selectAllText;

    @InjectView(R.id.selectAllView)
    private RelativeLayout selectAllView;

    /**
     * Null until setupAdapter runs; the search watcher checks for this because typing can happen
     * before the class list arrives.
     */
    private ContactListAdapter adapter;
    private final Handler handler = new Handler();
    private final ArrayList<TextView> tabTextViews = new ArrayList<TextView>();
    private final Clazz defaultClazz = new Clazz();
    /**
     * Rows for the current tab only, rebuilt by buildReceiverItems on every tab switch; the search
     * filter runs over this list.
     */
    private List<BaseDto> receiverItems;
    private List<Clazz> clazzList = new ArrayList<Clazz>();
    private List<EtohUser> userList = new ArrayList<EtohUser>();
    /**
     * String form of the selected tab index, empty until selectTab runs. It is parsed back with
     * Integer.parseInt to index clazzList, and it is the key into both selection maps.
     */
    private String currentGroupKey = "";
    /**
     * Tab index key to whether select-all is on for that tab; it drives the checkbox state when
     * switching tabs.
     */
    private final Map<String, Boolean> allSelectedMap = new HashMap<String, Boolean>();
    /**
     * Tab index key to the users picked in that tab. The item check listener adds to and removes
     * from these lists in place.
     */
    private final Map<String, List<EtohUser>> selectedReceiverMap = new HashMap<String, List<EtohUser>>();

    public SelectReceiverActivity() {
        receiverItems = new ArrayList<BaseDto>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        setupViews();
    }

    private void setupViews() {
        title.setText("选择收件人");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        // 隐藏字母索引栏
        letterSearchBar.setVisibility(View.GONE);

        selectAllView.setVisibility(View.VISIBLE);
        updateSelectedCount(selectedReceiverMap);
        // Same key that loadReceivers stores under, so a later opening reuses the class list
        // without running the task again.
        Object cacheObj = MemoryCacheUtils.get2("dailyperformance.class" + getCurrentUser().getUserId());
        // 判断班级内存中是否有数据
        if (cacheObj != null) {
            clazzList = (List<Clazz>) cacheObj;
            if (clazzList.size() > 0) {
                // The first class is shown initially; selectTab(0) below rebuilds receiverItems
                // from the same class.
                userList = clazzList.get(0).getEtohUserList();
                buildReceiverItems(userList);
                // 动态加tab
                addTabs(clazzList);
                // Present when the caller passes back the flags from an earlier confirm, keyed by
                // tab index just as confirm wrote them.
                Bundle allSelectedBundle = getIntent().getBundleExtra("groupId2IsAllSelectedMap");
                if (allSelectedBundle != null) {
                    // 恢复之前的状态
                    for (String key : allSelectedBundle.keySet()) {
                        allSelectedMap.put(key, allSelectedBundle.getBoolean(key));
                    }
                } else {
                    // 设置初始状态
                    for (int i = 0; i < clazzList.size(); i++) {
                        // For example, three classes give keys "0", "1" and "2", all false.
                        allSelectedMap.put(String.valueOf(i), false);
                    }
                }
                // Runs before setupAdapter so currentGroupKey is "0" when the adapter is given
                // selectedReceiverMap.get(currentGroupKey).
                selectTab(0);
                setupAdapter(userList);
            } else {
                // An empty class list shows the placeholder image in place of the list.
                addressListView.setVisibility(View.GONE);
                nullImage.setVisibility(View.VISIBLE);
            }
        } else {
            loadReceivers();
        }
        keyWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("sxzy", "SEARCH WORDS:" + s.toString());
                if (adapter == null) {
                    return;
                }
                // Empty text restores the full list of the current tab.
                if (StringUtils.isEmpty(s.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    adapter.setItems(receiverItems);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    List<BaseDto> searchList = new ArrayList<BaseDto>();

                    // A row matches when the query is a substring of the user's name or phone, so
                    // "138" matches any phone containing 138. Rows that are not UserFlagDto get
                    // empty strings and never match a non-empty query.
                    for (BaseDto dto : receiverItems) {
                        String name = "";
                        String phone = "";
                        if (dto instanceof UserFlagDto) {
                            name = ((UserFlagDto) dto).getUser().getName();
                            phone = ((UserFlagDto) dto).getUser().getPhone();
                        } else {
                            name = "";
                            phone = "";
                        }
                        // The query is non-empty in this branch, so only the name and phone tests
                        // decide.
                        if (name.contains(s) || phone.contains(s) || s == null || "".equals(s)) {
                            searchList.add(dto);
                        }
                    }

                    if (searchList.size() > 0) {
                        LogUtils.debug("sxzy", "SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + receiverItems.size());
                        noResult.setVisibility(View.GONE);
                        addressListView.setVisibility(View.VISIBLE);
                        adapter.setItems(searchList);
                    } else {
                        // With no match the list is hidden and noResult shown; the adapter keeps
                        // its previous items.
                        addressListView.setVisibility(View.INVISIBLE);
                        noResult.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which puts the full list back into the
                // adapter.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
                noResult.setVisibility(View.GONE);
            }
        });
        // 增加全选按钮
        selectAllCheckBox.setVisibility(View.VISIBLE);
        selectAllText.setVisibility(View.VISIBLE);
        selectedNumText.setVisibility(View.VISIBLE);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read after the click has toggled the box, so this is the new state.
                boolean isChecked = ((CheckBox) v).isChecked();
                if (isChecked) {
                    // 全选
                    if (clazzList.size() > 0) {
                        // Copies the class's user list, so later single unchecks change this tab's
                        // selection and not the class's own list.
                        List<EtohUser> selectedReceiver = new ArrayList<EtohUser>();
                        selectedReceiver.addAll(clazzList.get(Integer.parseInt(currentGroupKey)).getEtohUserList());
                        allSelectedMap.put(currentGroupKey, true);
                        selectedReceiverMap.put(currentGroupKey, selectedReceiver);
                    }
                } else {
                    // 取消全选
                    if (clazzList.size() > 0) {
                        allSelectedMap.put(currentGroupKey, false);
                        // Replacing the list with a fresh empty one clears the picks of this tab
                        // only; other tabs keep theirs.
                        selectedReceiverMap.put(currentGroupKey, new ArrayList<EtohUser>());
                    }
                }
                updateSelectedCount(selectedReceiverMap);
                if (adapter != null) {
                    // Passes the current tab's selection so every row redraws its checked state.
                    adapter.setItemsAndSelection(receiverItems, selectedReceiverMap.get(currentGroupKey));
                }
            }
        });
        // 选择完毕,返回已选择收件人的列表信息
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // Each tab's list goes into the bundle under its index key, the same shape
                // setupAdapter reads back when the screen is opened again.
                if (selectedReceiverMap.size() != 0) {
                    Bundle data = new Bundle();
                    for (String key : selectedReceiverMap.keySet()) {
                        data.putSerializable(key, (Serializable) selectedReceiverMap.get(key));
                    }
                    intent.putExtra("groupId2SelectedReceiverListMap", data);
                }
                // The select-all flags travel back too, so that reopening restores the checkbox
                // state per tab.
                if (allSelectedMap.size() != 0) {
                    Bundle isAllSelectedData = new Bundle();
                    for (String key : allSelectedMap.keySet()) {
                        isAllSelectedData.putBoolean(key, allSelectedMap.get(key));
                    }
                    intent.putExtra("groupId2IsAllSelectedMap", isAllSelectedData);
                }
                setResult(RESULT_OK, intent);
                // Slide-out animation for leaving this screen.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                finish();
            }
        });
    }

    private void loadReceivers() {
        KeyValuePair kvp = new KeyValuePair();
        kvp.setValue(getCurrentUser());
        ReceiverListTask receiverListTask = new ReceiverListTask(this, true);
        receiverListTask.setSuccessCallback(new SuccessCallback() {

            @Override
            public void onSuccess(Result result) {
                // The task's result value is taken as the list of classes and cached under the key
                // used in setupViews.
                List<Clazz> list = (List<Clazz>) result.getValue();
                MemoryCacheUtils.put2("dailyperformance.class" + getCurrentUser().getUserId(),
                        list);
                clazzList = list;
                // Same setup as the cached path in setupViews: first class shown, tabs added,
                // flags restored or set to false, tab 0 selected, adapter built.
                if (clazzList.size() > 0) {
                    userList = clazzList.get(0).getEtohUserList();
                    buildReceiverItems(userList);
                    // 动态加tab
                    addTabs(clazzList);
                    Bundle allSelectedBundle = getIntent().getBundleExtra(
                            "groupId2IsAllSelectedMap");
                    if (allSelectedBundle != null) {
                        // 恢复之前的状态
                        for (String key : allSelectedBundle.keySet()) {
                            allSelectedMap.put(key, allSelectedBundle.getBoolean(key));
                        }
                    } else {
                        // 设置初始状态
                        for (int i = 0; i < clazzList.size(); i++) {
                            allSelectedMap.put(String.valueOf(i), false);
                        }
                    }
                    selectTab(0);
                    setupAdapter(userList);
                } else {
                    // Empty result shows the placeholder image, posted through the handler created
                    // with the activity.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            addressListView.setVisibility(View.GONE);
                            nullImage.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        receiverListTask.setFailureCallback(new ErrorCallback() {

            @Override
            public void onError(Result result) {
                // On failure the same placeholder is shown as for an empty result.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        addressListView.setVisibility(View.GONE);
                        nullImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        receiverListTask.execute(kvp);
    }

    /**
     * Restores each tab's picks from the intent, or gives every tab an empty list, then builds the
     * adapter over the current tab's rows and its selection list.
     */
    private void setupAdapter(List<EtohUser> list) {
        // 恢复选择的收件人
        Bundle selectedReceivers = getIntent().getBundleExtra("groupId2SelectedReceiverListMap");

        if (selectedReceivers != null) {
            for (String key : selectedReceivers.keySet()) {
                selectedReceiverMap.put(key,
                        (List<EtohUser>) selectedReceivers.getSerializable(key));
            }
        } else {
            // Keys follow the class list order, so "0" through size minus one each get a list
            // before any tab is used.
            for (int i = 0; i < clazzList.size(); i++) {
                selectedReceiverMap.put(String.valueOf(i), new ArrayList<EtohUser>());
            }
        }
        adapter = new ContactListAdapter(this, receiverItems, getCurrentUser(),
                selectedReceiverMap.get(currentGroupKey), new ContactListAdapter.ItemCheckListener() {

                    @Override
                    public void onItemChecked(EtohUser user, boolean isChecked) {
                        // The contains checks keep each user at most once per tab and skip
                        // removing someone who was never added; they rely on EtohUser equality.
                        if (isChecked) {
                            if (!selectedReceiverMap.get(currentGroupKey).contains(user)) {
                                selectedReceiverMap.get(currentGroupKey).add(user);
                            }
                        } else {
                            if (selectedReceiverMap.get(currentGroupKey).contains(user)) {
                                selectedReceiverMap.get(currentGroupKey).remove(user);
                            }
                        }
                        // The count label is refreshed after every single tick or untick.
                        updateSelectedCount(selectedReceiverMap);
                    }
                }, new ContactListAdapter.SelectionListener() {

                    @Override
                    public void onSelectionChanged(List<EtohUser> selectedItems, boolean selected) {
                        // The select-all box is ticked when the selection covers the whole class,
                        // for example 30 of 30. It is unticked when a deselect happens while the
                        // box is checked, and the flag map is kept in step with the box.
                        if (selected
                                && selectedItems.size() == clazzList.get(
                                        Integer.parseInt(currentGroupKey)).getEtohUserList().size()) {
                            allSelectedMap.put(currentGroupKey, true);
                            selectAllCheckBox.setChecked(true);
                        } else if (!selected && selectAllCheckBox.isChecked()) {
                            allSelectedMap.put(currentGroupKey, false);
                            selectAllCheckBox.setChecked(false);
                        }
                    }
                }, true, false, true);
        addressListView.setAdapter(adapter);
        updateSelectedCount(selectedReceiverMap);
    }

    /**
     * Each user is wrapped with a false flag. A new list is made on each call, so the list object
     * held by the adapter is not changed in place.
     */
    private void buildReceiverItems(List<EtohUser> list) {
        receiverItems = new ArrayList<BaseDto>();
        for (EtohUser u : list) {
            receiverItems.add(new UserFlagDto(u, false));
        }
    }

    // 增加tab操作
    private void addTabs(List<Clazz> list) {
        // Tabs are appended in class-list order, so tab i, tabTextViews index i, clazzList index i
        // and map key String.valueOf(i) all refer to the same class.
        for (int i = 0; i < list.size(); i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.tab_item, null);
            TextView tab = (TextView) layout.findViewById(R.id.tabTextView);
            tab.setText(list.get(i).getName());
            // Copied to a final local so the click listener keeps this tab's own index.
            final int index = i;
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectTab(index);
                    // Clearing the search first lets the watcher reset the rows; the next line
                    // then applies the new tab's rows together with its selection.
                    keyWord.setText("");
                    adapter.setItemsAndSelection(receiverItems, selectedReceiverMap.get(currentGroupKey));
                }
            });
            tabs.addView(layout);
            tabTextViews.add(tab);
        }
    }

    /**
     * Sets currentGroupKey and syncs the select-all box from allSelectedMap when an entry exists
     * for the index. It then highlights the chosen tab, clears the others and rebuilds
     * receiverItems from that class's users; the adapter is not updated here, so callers refresh
     * it afterwards.
     */
    public void selectTab(int index) {
        currentGroupKey = String.valueOf(index);
        // 设置全选按钮状态
        if (allSelectedMap.size() != 0 && allSelectedMap.get(String.valueOf(index)) != null) {
            selectAllCheckBox.setChecked(allSelectedMap.get(String.valueOf(index)));
            updateSelectedCount(selectedReceiverMap);
        }
        for (int i = 0; i < clazzList.size(); i++) {
            if (index == i) {
                tabTextViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
                // Rows are rebuilt only for the matching index; tabTextViews must hold one view
                // per class, which addTabs ensures.
                buildReceiverItems(clazzList.get(index).getEtohUserList());
            } else {
                tabTextViews.get(i).setBackgroundResource(R.color.color_transparent);
            }
        }
    }

    /**
     * Counts distinct users across all tabs, so someone picked in two classes counts once. For
     * example, tab 0 holding {A, B} and tab 1 holding {B, C} shows 3.
     */
    private void updateSelectedCount(Map<String, List<EtohUser>> selectedUserMap) {
        List<EtohUser> selectedList = new ArrayList<EtohUser>();
        // 先把所有人放在一起
        for (String key : selectedUserMap.keySet()) {
            for (EtohUser e : selectedUserMap.get(key)) {
                if (!selectedList.contains(e)) {
                    selectedList.add(e);
                }
            }
        }

        // The count is rendered as HTML so the number appears in its own color within the label.
        TextViewHtmlUtils
                .setTextByHtml(selectedNumText, "已选<font color='#f5696c'>"
                        + String.valueOf(selectedList.size()) + "</font>人");
    }
}
