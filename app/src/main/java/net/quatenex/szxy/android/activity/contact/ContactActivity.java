/*
 * Shows the logged-in user's address book, grouped by class, with one tab per class, an
 * alphabetical letter index and a name/phone search box. initTxl either takes a class list from
 * the memory cache or starts a load task chosen by user type; both paths end in setAdapter, which
 * builds the list for the first class, adds the tabs and binds the adapter. buildBaseMenuDtoList
 * is the shared step: it replaces baseMenuDtoList and indexMap, which the letter bar, the search
 * watcher and the tab clicks all read. Results from a task also pass through loadTxl, which may
 * copy every class's users into the local database.
 */
package net.quatenex.szxy.android.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.UserDetailActivity;
import net.quatenex.szxy.android.adapter.AddressAdapter;
import net.quatenex.szxy.android.asynctask.user.GetTeacherByParentTask;
import net.quatenex.szxy.android.asynctask.user.StudentAddressBookTask;
import net.quatenex.szxy.android.asynctask.user.TeacherAddressBookTask;
import net.quatenex.szxy.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.android.entity.ActivityMenuDto;
import net.quatenex.szxy.android.entity.BaseMenuDto;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.SplitMenuDto;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.model.FriendModel;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.view.LetterSearchBar;
import net.quatenex.weixinserver.entity.User;

public class ContactActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.letterSearchBar)
    private LetterSearchBar letterSearchBar;
    @InjectView(R.id.addressListView)
    private ListView addressListView;
    @InjectView(R.id.letterShow)
    private TextView letterShow;
    @InjectView(R.id.txlTabs)
    private LinearLayout txlTabs;
    //搜索输入
    @InjectView(R.id.keyWord)
    private TextView keyWord;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    //没有搜到结果时显示该textView
    @InjectView(R.id.noResult)
    private TextView noResult;
    @InjectView(R.id.nullImage)
    private ImageView imageView;

    /**
     * Classes whose getEtohUserList supplies the contacts; position i here matches tab i in
     * textViews.
     */
    private List<Clazz> classList = new ArrayList<>();
    /**
     * Flat, sorted list for the selected class; buildBaseMenuDtoList swaps in a new list each
     * time, so handlers read the field rather than keeping a reference.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<>();

    /**
     * Tab labels in class order; setSelector indexes it by class position, so it needs one entry
     * per class before any selection.
     */
    private final ArrayList<TextView> textViews = new ArrayList<>();

    private AddressAdapter addressAdapter;
    /**
     * Maps a section header's name to its position in baseMenuDtoList; it stays null until the
     * first build.
     */
    private HashMap<String, Integer> indexMap;

    /**
     * Created with the activity, so posted work runs on the main thread.
     */
    private final Handler handler = new Handler();
    private final EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        initTxl();
    }

    @SuppressWarnings("unchecked")
    private void initTxl() {
        title.setText("通讯录");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // 1: student, 2: teacher, 3: parent
        switch (getLoginedUser().getUserType().getValue()) {
        // Each case reads a cache key made of a prefix plus the account id; on a hit the task and
        // loadTxl are skipped, so the database copy only happens after a fresh load.
        case 1:
            Object cacheStudentClassList = MemoryCacheUtils.get2("student.addressbook"
                    + getLoginedUser().getAccountId());
            if (cacheStudentClassList != null) {
                classList = (List<Clazz>) cacheStudentClassList;
                setAdapter();
                // This break leaves the switch, so the listeners below are still registered on the
                // cached path.
                break;
            }
            Params params = new Params();
            params.setObject(getLoginedUser());
            StudentAddressBookTask task = new StudentAddressBookTask(this, true);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Result result) {
                    List<Clazz> resultList = (List<Clazz>) result.getObject();
                    // Caching under the same key as the lookup above lets a later visit take the
                    // cached branch.
                    MemoryCacheUtils.put2(
                            "student.addressbook" + getLoginedUser().getAccountId(), resultList);
                    classList = resultList;
                    loadTxl(classList);
                    setAdapter();
                }

            });
            task.execute(params);
            break;
        case 2:
            Object cacheTeacherClassList = MemoryCacheUtils.get2("teacher.addressbook"
                    + getLoginedUser().getAccountId());
            if (cacheTeacherClassList != null) {
                classList = (List<Clazz>) cacheTeacherClassList;
                setAdapter();
                break;
            }
            Params params2 = new Params();
            params2.setObject(getLoginedUser());
            TeacherAddressBookTask task2 = new TeacherAddressBookTask(this, true);
            task2.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Result result) {
                    List<Clazz> resultList = (List<Clazz>) result.getObject();
                    MemoryCacheUtils.put2(
                            "teacher.addressbook" + getLoginedUser().getAccountId(), resultList);
                    classList = resultList;
                    loadTxl(classList);
                    setAdapter();
                }

            });
            task2.execute(params2);
            break;
        case 3:
            // Parents use their own cache prefix and GetTeacherByParentTask, but the result is
            // handled the same way as in the other cases.
            Object cacheParentClassList = MemoryCacheUtils.get2("parent.onlytea.addressbook"
                    + getLoginedUser().getAccountId());
            if (cacheParentClassList != null) {
                classList = (List<Clazz>) cacheParentClassList;
                setAdapter();
                break;
            }
            Params params3 = new Params();
            params3.setObject(getLoginedUser());
            GetTeacherByParentTask task3 = new GetTeacherByParentTask(this, true);
            task3.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Result result) {
                    List<Clazz> resultList = (List<Clazz>) result.getObject();
                    MemoryCacheUtils.put2(
                            "parent.onlytea.addressbook" + getLoginedUser().getAccountId(),
                            resultList);
                    classList = resultList;
                    loadTxl(classList);
                    setAdapter();
                }

            });
            task3.execute(params3);
            break;
        default:
            break;
        }
        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {

            @Override
            public void onLetterChange(String letter) {
                LogUtils.debug("按下字母索引［" + letter + "]");
                // If indexMap is {"A":0,"B":4}, pressing B selects row 4; a letter with no header
                // gives -1.
                Integer indexInteger = indexMap.get(letter);
                int i = indexInteger == null ? -1 : indexInteger;
                addressListView.setSelection(i);
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);
            }
        });
        letterSearchBar.setDismissLetterShow(new LetterSearchBar.DismissLetterListener() {

            @Override
            public void onDismiss() {
                letterShow.setVisibility(View.GONE);
            }
        });
        keyWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence words, int start, int before, int count) {
                LogUtils.debug("SEARCH WORDS:" + words.toString());
                // Empty text rebuilds the adapter over the full list and shows the letter bar
                // again; with text, the bar is hidden because indexMap positions do not match a
                // filtered list.
                if (Validators.isEmpty(words.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    addressAdapter =
                            new AddressAdapter(ContactActivity.this, getLoginedUser(),
                                    baseMenuDtoList);
                    addressListView.setAdapter(addressAdapter);
                    letterSearchBar.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    letterSearchBar.setVisibility(View.GONE);
                }
                // The filter runs even for empty text; "" is contained in every string, so then
                // every entry matches, headers included.
                List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
                for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
                    String name = "";
                    String phone = "";
                    // Only ActivityMenuDto entries carry a user; other entries keep "" for name
                    // and phone, so non-empty text never matches them and headers drop out of
                    // results.
                    if (baseMenuDto instanceof ActivityMenuDto) {
                        ActivityMenuDto dto = (ActivityMenuDto) baseMenuDto;
                        name = dto.getUser().getName();
                        phone = dto.getUser().getPhone();
                    }
                    // A case-sensitive substring match on either field; typing 138 keeps every
                    // user whose phone contains 138.
                    if (name.contains(words) || phone.contains(words)) {
                        searchList.add(baseMenuDto);
                    }
                }
                LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:"
                        + baseMenuDtoList.size());
                if (searchList.size() > 0) {
                    noResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    // Matches are pushed into the current adapter, which on the empty-text path is
                    // the one created just above.
                    addressAdapter.notifyDataSetChanged(searchList);
                } else {
                    // Nothing matched, so the list is hidden rather than emptied, keeping its
                    // previous contents.
                    noResult.setVisibility(View.VISIBLE);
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
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which restores the full list.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void loadTxl(final List<Clazz> classList) {
        final PreferenceStore preferenceModel = PreferenceStore.getInstance(this);
        // The gate reads the new_login_download key, which counts as true when unset; the put
        // below writes the separate new_install key, so it leaves this check unchanged.
        if ((Boolean) preferenceModel.get(
                "new_login_download" + getLoginedUser().getAccountId(), true, Types.BOOLEAN)) {
            preferenceModel.put("new_install" + getLoginedUser().getAccountId(), false, Types.BOOLEAN);
            // Posting moves the write out of the current callback; it still runs later on the main
            // thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    List<EtohUser> userList = null;
                    // Users of every class are written, not just the first; null or empty lists
                    // are skipped.
                    for (int i = 0; i < classList.size(); i++) {
                        userList = classList.get(i).getEtohUserList();
                        if (userList != null && userList.size() > 0) {
                            etohUserDaoAdapter.addOrModifyEtohUsers(userList
                                    .toArray(new EtohUser[userList.size()]));
                        }
                    }
                }
            });

        }
    }

    private void setAdapter() {
        // The first class's users are shown first; an empty classList gives an empty list and the
        // placeholder image.
        if (!Validators.isEmpty(classList))
            buildBaseMenuDtoList(classList.get(0).getEtohUserList());
        else
            buildBaseMenuDtoList(new ArrayList<EtohUser>());
        // If the first class has no users, the list is replaced by the image and no tabs are
        // added, so other classes are not shown.
        if (Validators.isEmpty(baseMenuDtoList)) {
            addressListView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            addClassTabs(classList);
            // Highlights tab 0 and rebuilds the list from class 0 again before it is bound.
            setSelector(0);
            // A new adapter over the newly built list; search and tab clicks later reuse it.
            addressAdapter = new AddressAdapter(ContactActivity.this, getLoginedUser(), baseMenuDtoList);
            addressListView.setAdapter(addressAdapter);
        }
    }

    /**
     * Wraps each user in an ActivityMenuDto that opens UserDetailActivity with the user under
     * "txl.user", sorts them, then indexes the header entries.
     */
    private void buildBaseMenuDtoList(List<EtohUser> userList) {
        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        Bundle bundle = null;
        for (EtohUser user : userList) {
            bundle = new Bundle();
            bundle.putSerializable("txl.user", user);
            baseMenuDtoList.add(new ActivityMenuDto(user, UserDetailActivity.class, bundle));
        }
        FriendModel friendModel = new FriendModel(this);
        // The sorted list replaces the field, and only SplitMenuDto entries in it feed indexMap
        // below.
        baseMenuDtoList = friendModel.sortByFirstLetterList(baseMenuDtoList);
        // A fresh map on each build, so letters from a previous class do not linger.
        indexMap = new HashMap<String, Integer>();
        int n = baseMenuDtoList.size();
        for (int i = 0; i < n; i++) {
            BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
                // Positions refer to the sorted list, e.g. headers at 0 and 4 give {"A":0,"B":4}
                // when those are their names.
                indexMap.put(splitMenuDto.getName(), i);
            }
        }
    }

    /**
     * Inflates one tab per class and appends its label to textViews in the same order, so a tab's
     * position is also its class index.
     */
    private void addClassTabs(List<Clazz> classList) {
        for (int i = 0; i < classList.size(); i++) {
            LinearLayout tabItem =
                    (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            TextView tabTextView = (TextView) tabItem.findViewById(R.id.tabTextView);
            tabTextView.setText(classList.get(i).getName());
            // Captured per iteration so each tab's click selects its own class.
            final int id = i;
            tabItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // setSelector rebuilds baseMenuDtoList for this class, then the adapter is
                    // given that new list.
                    setSelector(id);
                    addressAdapter.notifyDataSetChanged(baseMenuDtoList);
                }
            });
            txlTabs.addView(tabItem);
            textViews.add(tabTextView);
        }
    }

    /**
     * With three classes, setSelector(2) clears the backgrounds of tabs 0 and 1, highlights tab 2
     * and rebuilds the list and indexMap from class 2's users.
     */
    public void setSelector(int id) {
        for (int i = 0; i < classList.size(); i++) {
            if (id == i) {
                textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
                // The rebuild happens only for the matching index, so an out-of-range id leaves
                // the list unchanged.
                buildBaseMenuDtoList(classList.get(id).getEtohUserList());
            } else {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
            }
        }
    }

}
