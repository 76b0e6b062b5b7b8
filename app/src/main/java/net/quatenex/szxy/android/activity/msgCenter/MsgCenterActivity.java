/*
 * Shows a paged, pull-to-refresh list of message-center columns. initViews wires the adapter and
 * footer and requests page 1. A pull-down refresh resets to page 1, and scrolling to the bottom
 * requests the next page. loadColumns sends the account id, page index, page size and column type.
 * Its success callback either replaces the displayed `columns` (PAGE_DOWN) or appends to them
 * (PAGE_UP), and then updates the footer and the `hasMore` flag that gates further scroll loads.
 * `pageIndex` is raised before a next-page request and rolled back if that request fails.
 */
package net.quatenex.szxy.android.activity.msgCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.column.MsgCenterAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.column.task.ColumnPageTask;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ToastHelper;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;

import org.apache.commons.lang.StringUtils;

/**
 * 消息中心
 */
public class MsgCenterActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnButton;

    @InjectView(R.id.title)
    private TextView titleView;

    @InjectView(R.id.refreshListView)
    private PullToRefreshListView refreshListView;

    @InjectView(R.id.noMsgLayout)
    private RelativeLayout noMsgLayout;

    private MsgCenterAdapter adapter;

    private View footerView;
    private TextView footerText;
    private ProgressBar footerProgress;

    /**
     * Passed to the adapter; it stays null until updateLatestTime runs after a non-empty first
     * page.
     */
    private Date latestTime;

    private List<Column> columns = new ArrayList<Column>();

    /**
     * The page returned by the most recent successful request.
     */
    private List<Column> fetchedColumns = new ArrayList<Column>();
    /**
     * A copy of the previous page, which hasNewColumns compares against to detect a page that was
     * already seen.
     */
    private List<Column> knownColumns = new ArrayList<Column>();
    private static int pageSize = 10;

    private boolean footerAdded = false;
    /**
     * Static, so the value is shared by every instance of this activity; initViews and each
     * refresh set it back to true.
     */
    private static boolean hasMore = true;

    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.msg_center);

        initViews();
    }


    private void initViews() {
        titleView.setText("消息中心");

        returnButton.setVisibility(View.VISIBLE);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        refreshListView.setDividerHeight(0);
        adapter = new MsgCenterAdapter(this, columns, latestTime);
        refreshListView.setAdapter(adapter);

        loadColumns(EventTypeEnum.PAGE_DOWN.getTypeCode());
        // Reset here because the static flag may still hold false from an earlier instance.
        hasMore = true;

        // Keeps the footer from being added more than once.
        if (!footerAdded) {
            footerView = getLayoutInflater().inflate(R.layout.pull2refresh_footer, null);
            footerText = (TextView) footerView.findViewById(R.id.pull2refresh_footer_textview);
            footerProgress = (ProgressBar) footerView.findViewById(R.id.pull2refresh_footer_progressbar);
            refreshListView.addFooterView(footerView);
            footerAdded = true;
        }

        // Hidden until a full first page arrives and the success callback shows it.
        footerView.setVisibility(View.GONE);

        refreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                hasMore = true;
                loadColumns(EventTypeEnum.PAGE_DOWN.getTypeCode());
            }
        });

        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                refreshListView.onScrollStateChanged(view, scrollState);

                if (hasMore == false) {
                    return;
                }

                //如果单页数据够显示一页，那么滚动到最后就自动加载下一页
                if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1 && refreshListView.getVisibleItemCount() != view.getCount()) {
                    if (footerView.getVisibility() != View.VISIBLE) {
                        footerView.setVisibility(View.VISIBLE);
                    }

                    footerText.setText("努力加载中");
                    footerProgress.setVisibility(View.VISIBLE);

                    // Raised before the request; onError lowers it again if the request fails.
                    pageIndex += 1;

                    loadColumns(EventTypeEnum.PAGE_UP.getTypeCode());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // When every row is visible, there is nothing to page through, so the footer is
                // hidden.
                if (visibleItemCount == totalItemCount) {
                    footerView.setVisibility(View.GONE);
                }
            }
        });


    }


    private void loadColumns(final int actionCode) {
        ColumnPageTask columnPageTask = new ColumnPageTask(this, true);
        columnPageTask.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result r) {
                // Unchecked cast: the task's result object must be a List<Column>.
                fetchedColumns = (List<Column>) r.getObject();

                // A short page means the server has no more. Example: 7 rows with pageSize 10 hide
                // the footer and set hasMore to false, whatever the action.
                if (fetchedColumns.size() < pageSize) {
                    footerView.setVisibility(View.GONE);
                    hasMore = false;
                }

                // First page or refresh: the displayed list is replaced, not appended to.
                if (EventTypeEnum.PAGE_DOWN.getTypeCode() == actionCode) {
                    columns.clear();
                    columns.addAll(fetchedColumns);

                    if (fetchedColumns.size() < pageSize) {
                        footerView.setVisibility(View.GONE);
                        hasMore = false;
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                        footerText.setText("上滑加载更多");
                    }

                    refreshListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));

                    if (Validators.isEmpty(columns)) {
                        titleView.setText("消息中心");
                        noMsgLayout.setVisibility(View.VISIBLE);
                    } else {
                        noMsgLayout.setVisibility(View.GONE);
                        updateLatestTime();
                    }
                } else {
                    // The next page is appended only if it shares no id with the previous page;
                    // otherwise the end-of-list text is shown and loading stops.
                    if (hasNewColumns()) {
                        columns.addAll(fetchedColumns);

                        if (fetchedColumns.size() < pageSize) {
                            footerView.setVisibility(View.GONE);
                            hasMore = false;
                        } else {
                            footerText.setText("上滑加载更多");
                        }
                    } else {
                        footerText.setText("没有更多记录啦");
                        hasMore = false;
                    }

                    footerProgress.setVisibility(View.GONE);
                }

                // This page becomes the reference for the next hasNewColumns check.
                knownColumns.clear();
                knownColumns.addAll(fetchedColumns);
                adapter.setColumns(columns, latestTime);
            }
        });
        columnPageTask.setFailureCallback(new ErrorCallback() {
            @Override
            public void onError(Result r) {
                refreshListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));
                footerProgress.setVisibility(View.GONE);
                // Only a next-page request raised pageIndex, so only that action rolls it back; a
                // refresh always uses page 1.
                if (EventTypeEnum.PAGE_UP.getTypeCode() == actionCode) {
                    pageIndex -= 1;
                }
                ToastHelper.showShortToast(MsgCenterActivity.this, r.getMessage());
            }
        });

        // A guest is queried with an empty account id.
        String accountId = LoginUserStore.isLoggedIn(this) ? this.getCurrentUser().getAccountId() : "";
        // The server expects parameters in this order: account id, page index, page size, column
        // type value.
        columnPageTask.execute(new KeyValuePair[] {new KeyValuePair(accountId), new KeyValuePair(Integer.valueOf(pageIndex)), new KeyValuePair(Integer.valueOf(pageSize)), new KeyValuePair(Integer.valueOf(ColumnTypeEnum.APP_XXZX.getValue()))});
    }

    /**
     * Returns false as soon as any id in knownColumns also appears in fetchedColumns. Example:
     * known {a,b} and fetched {b,c} give false. On the first load knownColumns is empty, so the
     * result is true.
     */
    private boolean hasNewColumns() {
        for (int i = 0; i < knownColumns.size(); i++) {
            String id = knownColumns.get(i).getId();
            for (int j = 0; j < fetchedColumns.size(); j++) {
                if (id.equals(fetchedColumns.get(j).getId())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sets latestTime to the time stored on the previous run, or to now if none is stored, then
     * stores the current time under the same per-user key for the next run.
     */
    private void updateLatestTime() {
        String timeStr = (String) PreferenceStore.getInstance(this).get("msg_center_latest_time" + this.getCurrentUser().getUserId(), "", Types.STRING);
        if (StringUtils.isEmpty(timeStr)) {
            latestTime = new Date();
        } else {
            latestTime = DateUtils2.parseSecond(timeStr);
        }
        String now = DateUtils2.formatMillis(new Date());

        PreferenceStore.getInstance(this).put("msg_center_latest_time" + this.getCurrentUser().getUserId(), now, Types.STRING);
    }
}
