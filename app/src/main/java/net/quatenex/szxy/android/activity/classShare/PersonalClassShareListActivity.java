/*
 * Shows a paged list of one user's class shares: the user comes from the ClassShare extra, or is
 * the logged-in user when that extra is absent. initTitle reads the share and sets the title bar.
 * initWidgets wires the footer, the adapter and the listeners, then starts a first PAGE_DOWN load.
 * Pull-to-refresh reloads with PAGE_DOWN, and stopping a scroll at the bottom requests PAGE_UP.
 * updatePersonalClassShareList runs PersonalClassMsgTask, and its callbacks replace or extend the
 * shared list and update the footer and isLoadMore. A deletion reported back through
 * onActivityResult makes onResume reload.
 */
package net.quatenex.szxy.android.activity.classShare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter.classShare.PersonalClassShareAdapter;
import net.quatenex.szxy.android.asynctask.classShare.PersonalClassMsgTask;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.util.DateUtils2;

/**
 * 
 * 个人班级分享列表
 * 
 * 
 */
public class PersonalClassShareListActivity extends TitleBaseActivity
{

    /**
     * Intent extra key under which a caller passes the ClassShare whose author's page is shown;
     * with no extra, the logged-in user's own page is shown.
     */
    public static String PERSONAL_USER_SHARE = "personal.user.share";

    /**
     * Static, so it is shared by every instance of this activity. It gates bottom-of-list loading,
     * is set back to true by initWidgets and by each successful refresh, and is set to false when
     * a PAGE_UP load returns an empty page.
     */
    private static boolean isLoadMore = true;

    /**
     * Holds "true" or "false" as text: it is set from the result extra in onActivityResult, then
     * read and reset in onResume.
     */
    public String isDelete = "false";

    @InjectView(R.id.contentList)
    private PullToRefreshListView personalClassShareListView;

    private View pull2refresh_footer;

    private TextView pull2refresh_footer_textview;

    private ProgressBar pull2refresh_footer_progress;

    private PersonalClassShareAdapter personalClassShareAdapter;

    private ClassShare share;

    /**
     * The one list instance handed to both the adapter and the task; the callbacks clear and
     * append to it in place rather than replacing it.
     */
    private final List<MyDayClassShare> allPersonalClassShareList = new ArrayList<MyDayClassShare>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_auto_list);
        initWidgets();
    }

    @Override
    protected TitleConfig initTitle()
    {
        share = (ClassShare) getIntent().getSerializableExtra(PERSONAL_USER_SHARE);
        String titile;
        // It is the user's own page when there is no share, or when the share's user id, after
        // trimming, equals the logged-in id; only then is the message button shown.
        if (share == null || share.getUserId().trim().equals(getLoginedUser().getUserId()))
        {
            titile = "我的主页";
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(R.drawable.btn_msg_title);
        }
        else
        {
            titile = share.getRealName();
            rightButton.setVisibility(View.GONE);
        }
        TitleConfig titleBarWraper = new TitleConfig(titile, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBackPress();
            }

        }, "", new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(PersonalClassShareListActivity.this, NewClassMsgListActivity.class);
                // Opens the message list with SHARE_MSG_ISNEW set to "0".
                intent.putExtra(NewClassMsgListActivity.SHARE_MSG_ISNEW, "0");
                startActivity(intent);
            }

        });
        return titleBarWraper;
    }

    private void initWidgets()
    {
        isLoadMore = true;
        // Inflated with no parent, and added as a footer before setAdapter, which ListView on
        // older platform versions requires.
        pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
        pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
        pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
        personalClassShareListView.addFooterView(pull2refresh_footer);
        personalClassShareListView.setDividerHeight(0);
        personalClassShareAdapter = new PersonalClassShareAdapter(this, getLoginedUser(), allPersonalClassShareList, share);
        personalClassShareListView.setAdapter(personalClassShareAdapter);
        // The first load uses PAGE_DOWN, so its result replaces the list's contents instead of
        // being appended.
        updatePersonalClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), this);
        // 下拉刷新监听
        personalClassShareListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                updatePersonalClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), PersonalClassShareListActivity.this);
            }
        });
        // 上拉加载监听
        personalClassShareListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // 交给listview处理
                personalClassShareListView.onScrollStateChanged(view, scrollState);
                // Loading more only happens while isLoadMore is true and the scroll has come to
                // rest (IDLE); other scroll states are ignored.
                if (isLoadMore == true)
                {
                    boolean scrollEnd = false;
                    switch (scrollState)
                    {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // At the bottom means the last visible position is the last row and not
                        // every row fits on screen. For example, with 12 rows, 8 visible and the
                        // last visible row at 11, a load starts; with 5 rows that all fit, it does
                        // not.
                        if (view.getLastVisiblePosition() == view.getCount() - 1
                                && personalClassShareListView.getVisibleItemCount() != view.getCount())
                        {
                            scrollEnd = true;// 表示到达底部
                            if (pull2refresh_footer.getVisibility() != View.VISIBLE)
                            {
                                pull2refresh_footer.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    if (scrollEnd)
                    {
                        pull2refresh_footer_textview.setText("努力加载中");
                        pull2refresh_footer_progress.setVisibility(View.VISIBLE);
                        updatePersonalClassShareList(EventTypeEnum.PAGE_UP.getValue(), PersonalClassShareListActivity.this);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // 交给listview处理
                personalClassShareListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // When every row fits on screen, the footer is made INVISIBLE rather than GONE, so
                // it still keeps its space.
                if (visibleItemCount == totalItemCount)
                {
                    pull2refresh_footer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void updatePersonalClassShareList(final int eventType, final Context context)
    {
        // The request params come from the current user, while userId picks whose shares are
        // fetched: the share's author, or the logged-in user when there is no share.
        Params params = new Params(getCurrentUser());
        String userId;
        if (share == null)
        {
            userId = getLoginedUser().getUserId();
        }
        else
        {
            userId = share.getUserId();
        }

        PersonalClassMsgTask personalClassMsgTask = new PersonalClassMsgTask(this, userId, allPersonalClassShareList, eventType,
                true);
        personalClassMsgTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            @SuppressWarnings("unchecked")
            public void successCallback(Result result)
            {
                List<MyDayClassShare> personalClassShareList = (List<MyDayClassShare>) result.getObject();
                // A refresh replaces the whole list, stamps the refresh time and turns paging back
                // on.
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue())
                {
                    allPersonalClassShareList.clear();
                    allPersonalClassShareList.addAll(personalClassShareList);
                    personalClassShareListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));
                    isLoadMore = true;
                }
                else if (eventType == EventTypeEnum.PAGE_UP.getValue())
                {
                    // An empty page ends paging until the next refresh; a non-empty page is
                    // appended after the existing items.
                    if (personalClassShareList.size() == 0)
                    {
                        pull2refresh_footer_textview.setText("没有更多记录啦");
                        isLoadMore = false;
                    }
                    else
                    {
                        allPersonalClassShareList.addAll(personalClassShareList);
                        pull2refresh_footer_textview.setText("下滑加载更多");
                    }
                    pull2refresh_footer_progress.setVisibility(View.GONE);
                }
                // Runs for both event types, after the list has been changed in place.
                personalClassShareAdapter.notifyDataSetChanged(allPersonalClassShareList);
            }
        });
        personalClassMsgTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Result result)
            {
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue())
                {
                    // If a refresh fails, the adapter is attached again when it is missing, and
                    // the refresh indicator is closed with no time stamp.
                    if (personalClassShareListView.getAdapter() == null)
                    {
                        personalClassShareListView.setAdapter(personalClassShareAdapter);
                    }
                    personalClassShareListView.onRefreshComplete();
                }
                else if (eventType == EventTypeEnum.PAGE_UP.getValue())
                {
                    pull2refresh_footer_progress.setVisibility(View.GONE);
                    pull2refresh_footer_textview.setText("下滑加载更多");
                }
            }
        });
        personalClassMsgTask.execute(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only this result code carries the deletion flag, and its data is read from the extras
        // under "isDelete".
        if (Constants.MSGDETAITOPERSONALCODE == resultCode)
        {
            // 删除分享
            isDelete = data.getExtras().getString("isDelete");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (getIntent() != null)
        {
            // onActivityResult runs before onResume, so a flag set there makes the list reload on
            // return; resetting it stops later resumes from reloading again.
            if ("true".equals(isDelete))
            { // 表示有删除分享更新
                updatePersonalClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), PersonalClassShareListActivity.this);
                isDelete = "false";
            }
        }
    }
}
