/*
 * Shows the columns of the APP_RMHD source type for the current user, optionally filtered by a
 * region picked from a popup city list. Each view creation reads columns from the local ColumnDao.
 * If the user has no stored columns at all it runs LayoutTask2, and if only the APP_RMHD set is
 * empty it runs LayoutTask; a logged-in user without a token gets one from TokenTask first. Task
 * callbacks, pull-to-refresh and both filter controls re-query the DAO with the shared userId and
 * regionCode and push the result into the adapter.
 */
package net.quatenex.szxy.android.activity.frame.etoh;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter2.PopupItemAdapter;
import net.quatenex.szxy.android.activity.frame.fragment.BaseFragment;
import net.quatenex.szxy.android.study.adapter.ActionListAdapter;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.dao.ColumnDao;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.changelog.CityUtils;
import net.quatenex.szxy.android.menu.module.MenuModules;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.TokenHelper;
import net.quatenex.szxy.android.task.TokenTask;
import net.quatenex.szxy.android.column.task.LayoutTask;
import net.quatenex.szxy.android.column.task.LayoutTask2;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ToastHelper;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;

import org.apache.commons.lang.StringUtils;

public class ActionFragment extends BaseFragment {
    private Activity activity;
    @InjectView(R.id.tabLayout)
    private LinearLayout tabLayout;
    @InjectView(R.id.newText)
    private TextView newText;
    @InjectView(R.id.regionLayout)
    private RelativeLayout regionLayout;
    @InjectView(R.id.regionText)
    private TextView regionText;
    @InjectView(R.id.actionListView)
    private PullToRefreshListView actionListView;

    private ActionListAdapter adapter;

    private String userId;

    View rootView = null;
    private final ColumnDao columnService = DaoRegistry.getColumnDao();

    private List<Column> columns = new ArrayList<Column>();
    /**
     * Region filter passed to every loadColumnsBySource call; the newText tab sets it to an empty
     * string and a popup pick sets it to the matching code from CityUtils.getCityCodeMap().
     */
    private String regionCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across calls, so the layout is inflated once and the same tree is
        // handed back. It may still be attached to the old container, and a view can have only one
        // parent, so it is detached before being returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {
            rootView = inflater.inflate(R.layout.fragment_4_action, container, false);

            // Fields annotated with InjectView are filled only on first inflation, since the same
            // views are reused afterwards.
            ViewUtils.inject(this, rootView);
        }
        // Logged-out users share the fixed id "0000000000", used both as the DAO query key and in
        // preference keys.
        userId = LoginUserStore.isLoggedIn(activity) ? getLoginedUser().getUserId() : "0000000000";
        regionCode = "";
        setupViews();

        return rootView;
    }

    private void setupViews() {
        newText.setTextColor(getResources().getColor(R.color.color_sky_blue));
        regionText.setTextColor(getResources().getColor(R.color.color_hint_gray));

        // The adapter is created before the DAO query below; the queried list reaches it through
        // setColumns, not through this constructor argument.
        adapter = new ActionListAdapter(activity, columns, getLoginedUser());
        actionListView.setAdapter(adapter);

        // Chooses the data source: no columns for this user at all triggers the LayoutTask2
        // download, columns present but none of the APP_RMHD type triggers the LayoutTask
        // download, and otherwise the stored list is shown without a network call.
        columns = columnService.loadColumnsBySource(ColumnTypeEnum.APP_RMHD.getImageCode(), userId, regionCode);
        if (Validators.isEmpty(columnService.loadColumnsByUser(userId))) {
            loadColumns();
        } else {
            if (Validators.isEmpty(columns)) {
                loadLayoutColumns();
            } else {
                adapter.setColumns(columns);
            }
        }

        // Pull-to-refresh only re-reads the local store with the current region filter; it starts
        // no download.
        actionListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshColumns();

            }
        });
        newText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newText.setTextColor(getResources().getColor(R.color.color_sky_blue));
                regionText.setTextColor(getResources().getColor(R.color.color_hint_gray));
                regionCode = "";
                refreshColumns();
                actionListView.setSelection(0);
            }
        });
        regionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRegionPopup();
            }
        });
    }

    /**
     * Re-queries the DAO, shows a short toast when nothing comes back, stamps the refresh header
     * with the current time from DateUtils2.formatSecond and rebinds the adapter.
     */
    private void refreshColumns() {
        columns = columnService.loadColumnsBySource(ColumnTypeEnum.APP_RMHD.getImageCode(), userId, regionCode);
        if (columns.size() == 0) {
            ToastHelper.showShortToast(activity, "暂无活动上线");
        }
        actionListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));
        adapter.setColumns(columns);
    }

    /**
     * Picks the user sent to fetchColumns: null when logged out, the logged-in user carrying its
     * stored token when TokenHelper has one, or else the user once TokenTask returns a fresh
     * token.
     */
    private void loadColumns() {
        if (!LoginUserStore.isLoggedIn(activity)) {
            fetchColumns(null);
        } else {
            final LoginedUser user = getLoginedUser();

            String token = TokenHelper.getToken(activity, user);
            if (!StringUtils.isEmpty(token)) {
                user.setToken(token);

                fetchColumns(user);
            } else {
                // With no stored token the download waits until TokenTask succeeds; its result
                // value, cast to String, becomes the user's token.
                TokenTask tokenTask = new TokenTask(activity, false);
                tokenTask.setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        user.setToken((String) result.getValue());

                        fetchColumns(user);
                    }
                });
                tokenTask.execute(new KeyValuePair(user));
            }
        }
    }

    /**
     * Runs LayoutTask2 with the app version name, the user (possibly null) and the tag
     * "Fragment4Action", in that argument order.
     */
    private void fetchColumns(final LoginedUser user) {
        final String versionName = AppVersionInfo.getInstance(activity).getVersionName();

        LayoutTask2 layoutTask2 = new LayoutTask2(activity, false);
        layoutTask2.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                // Columns are read back from the DAO, not from the result; regionCode is read at
                // callback time, so a filter chosen while the task ran is applied.
                columns = columnService.loadColumnsBySource(ColumnTypeEnum.APP_RMHD.getImageCode(), userId, regionCode);
                adapter.setColumns(columns);
            }
        });
        layoutTask2.setFailureCallback(new ErrorCallback() {

            @Override
            public void onError(Result result) {
                // Only the server's invalid-or-expired-token message is acted on, and only for a
                // logged-in user, by starting a TokenTask with no callbacks set; other errors are
                // ignored.
                if ("无效或者已过期的token值".equals(result.getMessage())) {
                    if (user != null) {
                        TokenTask tokenTask = new TokenTask(activity, false);
                        tokenTask.execute(new KeyValuePair(user));
                    }
                }
            }
        });
        layoutTask2.execute(new KeyValuePair(versionName), new KeyValuePair(user), new KeyValuePair("Fragment4Action"));
    }

    private void loadLayoutColumns() {
        if (!LoginUserStore.isLoggedIn(activity)) {
            fetchLayoutColumns(null);
        } else {
            final LoginedUser user = getLoginedUser();

            String token = TokenHelper.getToken(activity, user);
            if (!StringUtils.isEmpty(token)) {
                user.setToken(token);

                fetchLayoutColumns(user);
            } else {
                TokenTask tokenTask = new TokenTask(activity, false);
                tokenTask.setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        user.setToken((String) result.getValue());

                        fetchLayoutColumns(user);
                    }
                });
                tokenTask.execute(new KeyValuePair(user));
            }
        }
    }

    private void fetchLayoutColumns(final LoginedUser user) {
        // Titles for every column type from MenuModules, read for this user and sent with the
        // request.
        Map<String, String> moduleTitles = columnService.loadModuleTitles(MenuModules.getAllColumnTypes(), userId);
        final String versionName = AppVersionInfo.getInstance(activity).getVersionName();

        LayoutTask layoutTask = new LayoutTask(activity, false);
        layoutTask.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                // 写入下载完毕时间
                PreferenceStore.getInstance(activity).put(
                        "layout_json_check_time" + userId, DateUtils2.formatMillis(new Date()),
                        Types.STRING);
                // After the check time is saved under a per-user key, the list is reloaded from
                // the DAO as in fetchColumns.
                columns = columnService.loadColumnsBySource(ColumnTypeEnum.APP_RMHD.getImageCode(), userId, regionCode);
                adapter.setColumns(columns);
            }
        });
        layoutTask.setFailureCallback(new ErrorCallback() {

            @Override
            public void onError(Result result) {
                if ("无效或者已过期的token值".equals(result.getMessage())) {
                    if (user != null) {
                        TokenTask tokenTask = new TokenTask(activity, false);
                        tokenTask.execute(new KeyValuePair(user));
                    }
                }
            }
        });
        // Argument order is version name, module titles, user, tag: one more than LayoutTask2
        // takes.
        layoutTask.execute(new KeyValuePair(versionName), new KeyValuePair(moduleTitles), new KeyValuePair(user),
                new KeyValuePair("Fragment4Action"));
    }

    /**
     * Builds a fresh popup on each tap and fills it with city names; a pick sets regionCode, moves
     * the highlight to regionText and reloads the list.
     */
    private void showRegionPopup() {
        final PopupWindow popupWindow = createRegionPopup();
        ListView listView = (ListView) popupWindow.getContentView().findViewById(R.id.listView);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {

            final List<String> cityNames = CityUtils.getCityNames();
            final PopupItemAdapter popupAdapter = new PopupItemAdapter(activity, cityNames);

            listView.setAdapter(popupAdapter);
            // Sizes the popup from the first row, so at least one city name is needed. A measure
            // spec of 0 is UNSPECIFIED, so the row reports its natural height: a 48px row gives 48
            // × 6 = 288px, six rows before scrolling.
            View listItem = popupAdapter.getView(0, null, listView);
            listItem.measure(0, 0);
            int height = listItem.getMeasuredHeight() * 6;
            popupWindow.setHeight(height);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    regionText.setText(cityNames.get(position));
                    newText.setTextColor(getResources().getColor(R.color.color_hint_gray));
                    regionText.setTextColor(getResources().getColor(R.color.color_sky_blue));
                    popupWindow.dismiss();
                    Map<String, String> citys = CityUtils.getCityCodeMap();
                    // Reverse lookup from the chosen name to its code; the first matching entry
                    // wins, and if none matches regionCode keeps its previous value.
                    for (String code : citys.keySet()) {
                        if (cityNames.get(position).equals(citys.get(code))) {
                            regionCode = code;
                            break;
                        }
                    }
                    refreshColumns();
                    actionListView.setSelection(0);
                }
            });
            popupWindow.showAsDropDown(newText, -15, 0);
        }
    }

    private PopupWindow createRegionPopup() {
        View view = activity.getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        // The popup is as wide as tabLayout at call time and is focusable, so it takes key and
        // touch focus while shown.
        PopupWindow mPop = new PopupWindow(view, tabLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        mPop.setContentView(view);
        mPop.setFocusable(true);
        mPop.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.user_select_popup_window));
        return mPop;
    }
}
