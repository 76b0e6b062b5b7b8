/*
 * Shows a parent the messages teachers sent, grouped into one list row per day, with
 * pull-to-refresh, scroll-triggered paging and a date filter. loadMessages pages through two
 * streams, new messages (queryType "0", pageIndex) and history ("1", otherPageIndex), and merges
 * each page into dayList; DayListAdapter renders each row as one inflated view per message. The
 * server's currentPageIndex, read from the first returned day, drives paging, and -1 ends a stream
 * and switches the bottom area to a "view history" or "no history" prompt. A date query replaces
 * dayList and blocks load-more until the next pull-to-refresh. Deletions, from a long-press or
 * from the detail screen's result, rely on the row and message positions the adapter stamps on
 * each MessageDto.
 */
package net.quatenex.szxy.android.activity.message;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.b.message.MessageListTask;
import net.quatenex.szxy.android.b.message.UpdateReadFlagTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.dialog.DatePickDialog;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.HomeworkTypeEnum;
import net.quatenex.szxy.android.enums.MessageType;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.UserApi;

/**
 * 老师说（家长）
 */
public class TeaSaidForParentActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView titleText;

    @InjectView(R.id.returnBtn)
    private Button returnButton;

    @InjectView(R.id.rightBtn)
    private Button rightButton;

    @InjectView(R.id.teaSaidContentArea)
    private PullToRefreshListView contentListView;

    /**
     * Shown together with either showHistoryLayout1 or noHistoryLayout when a stream runs out, and
     * hidden whenever a page with data arrives.
     */
    @InjectView(R.id.bottomLayout)
    private LinearLayout bottomLayout;
    @InjectView(R.id.showHistoryMsg1)
    private LinearLayout showHistoryLayout1;
    @InjectView(R.id.noHistoryLayout)
    private LinearLayout noHistoryLayout;

    /**
     * Empty-state panel, shown when no day has messages; showHistoryLayout2 is the history button
     * offered alongside it.
     */
    @InjectView(R.id.jxNoMsgLayout)
    private RelativeLayout jxNoMsgLayout;
    @InjectView(R.id.showHistoryMsg2)
    private LinearLayout showHistoryLayout2;
    /**
     * Footer inflated in initViews and attached once; its text and progress bar signal a load-more
     * in progress.
     */
    private View footerView;
    private TextView footerTextView;
    private ProgressBar footerProgressBar;// 底部加载更多的进度条

    private DayListAdapter adapter; // 教学信息 列表适配器

    /**
     * Chosen date, month zero-based as in Calendar; seeded with today in onCreate, overwritten by
     * the picker, and fed back into the dialog each time it opens.
     */
    private int year;
    private int month;
    private int day;
    // listview data:date;messageDtoList
    private List<HashMap<String, Object>> dayList = new ArrayList<HashMap<String, Object>>();

    private final Handler handler = new Handler();
    /**
     * Next page of new messages to request; replaced by the server's currentPageIndex after each
     * new-message page, where -1 means no more. loadMessages also copies otherPageIndex into it
     * for history requests, because it is the value sent.
     */
    private int pageIndex = 1;
    /**
     * Next page of history to request, updated from currentPageIndex after each history page; -1
     * means history is exhausted.
     */
    private int otherPageIndex = 1;
    /**
     * True from the start of loadMessages until its success or failure callback finishes; the
     * scroll handler skips load-more while it is set, so a page is not requested twice.
     */
    private boolean loading = false;
    private String queryType = "0";// 0: 新信息 1: 历史信息
    /**
     * Set by a date query and cleared by pull-to-refresh; while true, reaching the bottom of the
     * list loads nothing.
     */
    private boolean isDateQuery = false;
    // 设置时间选择监听
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            TeaSaidForParentActivity.this.year = year;
            TeaSaidForParentActivity.this.month = monthOfYear;
            TeaSaidForParentActivity.this.day = dayOfMonth;
            // The pick is stored first so that onPrepareDialog reopens the picker on it.
            loadMessagesForSelectedDate();
        }
    };

    // 显示日期选择对话框
    Handler dateClickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // showDialog builds the dialog through onCreateDialog only the first time and calls
            // onPrepareDialog before every showing.
            showDialog(1);// 选择日期显示日期选择对话框
        }
    };
    /**
     * yyyy-MM-dd string built from the chosen date and sent as the query key by
     * loadMessagesByDate.
     */
    private String selectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_said_jx_message);
        // The adapter must exist before initViews attaches it to the list.
        adapter = new DayListAdapter(this);

        initViews();
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Starts in new-message mode at page one, replacing any list content.
        pageIndex = 1;
        queryType = "0";
        loadMessages(true);
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {

        titleText.setText("老师说");

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("日期");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date button posts through dateClickHandler instead of calling showDialog
                // directly, so the dialog opens on a later pass of the main looper.
                Message msg = new Message();
                dateClickHandler.sendMessage(msg);
            }
        });

        contentListView.setAdapter(adapter);
        footerView = LayoutInflater.from(TeaSaidForParentActivity.this).inflate(R.layout.pull2refresh_footer, null);
        footerTextView = (TextView) footerView.findViewById(R.id.pull2refresh_footer_textview);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pull2refresh_footer_progressbar);

        // Guards against attaching the footer twice.
        if (contentListView.getFooterViewsCount() == 0) {
            contentListView.addFooterView(footerView);
        }
        contentListView.setDividerHeight(0);
        contentListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets both paging streams, leaves date mode and reloads new
                // messages from page one, replacing the list.
                pageIndex = 1;
                otherPageIndex = 1;
                queryType = "0";
                isDateQuery = false;
                loadMessages(true);
            }
        });

        contentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwards the event so the pull-to-refresh list keeps its own header handling
                // working.
                contentListView.onScrollStateChanged(view, scrollState);
                // Counts as the bottom only when scrolling has stopped with the last item, the
                // footer, visible.
                boolean isLastVisibleItem = ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (view
                        .getLastVisiblePosition() == (view.getCount() - 1)));
                // Stays false when every item already fits on screen, so a short list never pages.
                boolean hasLargeData = false;
                if (contentListView.getVisibleItemCount() != view.getCount()) {
                    hasLargeData = true;
                }

                // Skipped during a load and in date mode. Example: in new-message mode with
                // pageIndex 2, reaching the bottom raises it to 3 and appends page 3; once the
                // server has answered with currentPageIndex -1, the same gesture instead offers
                // the history button.
                if (isLastVisibleItem && hasLargeData && !loading && !isDateQuery) {
                    footerTextView.setText("努力加载中");
                    footerProgressBar.setVisibility(View.VISIBLE);
                    // 再次跳出新信息页面进入历史信息页面
                    if (pageIndex == -1) {
                        footerView.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        showHistoryLayout1.setVisibility(View.VISIBLE);
                        // Its click switches to history mode from page one and appends, so the new
                        // messages stay above.
                        showHistoryLayout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                otherPageIndex = 1;
                                queryType = "1";
                                loadMessages(false);
                                showHistoryLayout1.setVisibility(View.GONE);
                            }
                        });
                    } else if (otherPageIndex == -1) {
                        // 没有更多的历史信息就隐藏查看历史按钮
                        showHistoryLayout1.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        noHistoryLayout.setVisibility(View.VISIBLE);
                    } else {
                        // 新信息更新后分页索引加一
                        if ("0".equals(queryType)) {
                            pageIndex++;
                            // 不是最新信息更新后分页索引加一
                        } else {
                            otherPageIndex++;
                        }
                        // false keeps the existing days and merges the page into them.
                        loadMessages(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                contentListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Hides the footer when all rows fit, the same case in which load-more is
                // disabled.
                if (visibleItemCount == totalItemCount) {
                    footerView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The empty-state history button loads history from page one as a refresh, so the list is
        // rebuilt rather than appended to.
        showHistoryLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherPageIndex = 1;
                queryType = "1";
                loadMessages(true);
            }
        });
    }

    /**
     * 加载教学信息
     * 
     * @param isRefresh 是否清空已有数据
     */
    private void loadMessages(final boolean isRefresh) {
        // Set before the request and cleared only in the callbacks.
        loading = true;
        // The task always sends pageIndex, so a history request copies its page into it;
        // afterwards pageIndex holds that history page rather than -1, and the history branches
        // take over in the scroll handler.
        if ("1".equals(queryType)) {
            pageIndex = otherPageIndex;
        }
        // Page and type are captured now because the fields may change before the callback runs,
        // and the failure path needs the values that were actually sent.
        final int requestedPage = pageIndex;
        final String requestedType = queryType;
        MessageListTask listTask = new MessageListTask(this, true, false);
        listTask.setSuccessCallback(new SuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Result result) {
                // Each element is one day: a map with date and messageDtoList, and
                // currentPageIndex is read from the first element.
                List<HashMap<String, Object>> dtoList = (List<HashMap<String, Object>>) result.getObject();
                // A refresh discards the current days before merging, so the result below replaces
                // the list.
                if (isRefresh) {
                    dayList.clear();
                }
                // The empty state appears only when both the page and the kept list are empty; an
                // empty load-more page on a populated list keeps the list.
                if (Validators.isEmpty(dtoList) && Validators.isEmpty(dayList)) {
                    contentListView.setVisibility(View.GONE);
                    noHistoryLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    jxNoMsgLayout.setVisibility(View.VISIBLE);

                    // The history button is offered only when the empty result came from new
                    // messages.
                    if ("1".equals(queryType)) {
                        showHistoryLayout2.setVisibility(View.GONE);
                    } else {
                        showHistoryLayout2.setVisibility(View.VISIBLE);
                    }
                } else {
                    jxNoMsgLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    contentListView.setVisibility(View.VISIBLE);

                    // Pages can split a day across a boundary, so a returned day with the same
                    // date as the current last row is appended into that row instead of adding a
                    // second header. Example: the list ends with a day holding 3 messages and the
                    // next page starts with that date holding 2, so the row now holds 5. Each
                    // later day is compared with whatever row is last at that moment.
                    if (dayList.size() > 0) {
                        for (HashMap<String, Object> newDay : dtoList) {
                            if (newDay.get("date").equals(dayList.get(dayList.size() - 1).get("date"))) {
                                List<MessageDto> messageDtoList = (List<MessageDto>) dayList.get(dayList.size() - 1)
                                        .get("messageDtoList");
                                List<MessageDto> messageDtoListOther = (List<MessageDto>) newDay.get("messageDtoList");
                                if (messageDtoList != null && messageDtoListOther != null) {
                                    messageDtoList.addAll(messageDtoListOther);
                                    dayList.get(dayList.size() - 1).put("messageDtoList", messageDtoList);
                                }
                            } else {
                                dayList.add(newDay);
                            }
                        }
                    } else {
                        // With nothing kept, the returned list itself becomes dayList, and the
                        // pull header is closed with a time stamp; in the success path this is the
                        // only place it is closed.
                        dayList = dtoList;
                        contentListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));
                    }
                    adapter.notifyDataSetChanged();
                }

                // The page marker for the stream just queried comes from the first day; an empty
                // page leaves both indexes unchanged.
                if (dtoList.size() > 0) {
                    if ("0".equals(queryType)) {
                        pageIndex = (Integer) dtoList.get(0).get("currentPageIndex");
                    } else {
                        otherPageIndex = (Integer) dtoList.get(0).get("currentPageIndex");
                    }
                }

                // Here -1 means new messages ran out; the prompt offers history, which is appended
                // below through loadMessages(false).
                if (pageIndex == -1) {
                    // 新信息没有更多，显示查看历史信息view
                    bottomLayout.setVisibility(View.VISIBLE);
                    showHistoryLayout1.setVisibility(View.VISIBLE);
                    noHistoryLayout.setVisibility(View.GONE);
                    showHistoryLayout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            otherPageIndex = 1;
                            queryType = "1";
                            loadMessages(false);

                            showHistoryLayout1.setVisibility(View.GONE);
                        }
                    });

                } else if (otherPageIndex == -1) {
                    // 旧信息没有更多，显示没有历史信息view
                    showHistoryLayout1.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    noHistoryLayout.setVisibility(View.VISIBLE);
                }
                // Both outcomes end the load-more indicator and release the loading guard.
                footerProgressBar.setVisibility(View.GONE);
                loading = false;
            }

        });
        listTask.setFailureCallback(new ErrorCallback() {
            @Override
            public void onError(Result result) {
                // A failed load-more steps the index back so the same page is asked for again.
                if (!isRefresh) {
                    // Example: scrolling raised pageIndex from 2 to 3 and page 3 failed; it drops
                    // back to 2, so the next scroll raises it to 3 and retries. For history,
                    // requestedPage is the otherPageIndex value copied in before the request.
                    if ("0".equals(requestedType)) {
                        pageIndex = requestedPage - 1;
                    } else {
                        otherPageIndex = requestedPage - 1;
                    }
                }
                // Only a refresh owns the pull header; a failed load-more leaves it alone.
                if (isRefresh) {
                    contentListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));
                }
                footerProgressBar.setVisibility(View.GONE);
                ToastHelper.showShortToast(TeaSaidForParentActivity.this, result.getMessage());
                loading = false;
            }
        });
        // Arguments are the user, the page number and the stream type, in that order.
        listTask.execute(new KeyValuePair(getCurrentUser()), new KeyValuePair(pageIndex), new KeyValuePair(queryType));
    }

    /**
     * 删除信息
     * 
     * @param messageDto 要删除的信息
     */
    @SuppressWarnings("unchecked")
    private void removeMessage(MessageDto messageDto) {
        // Positions come from the last getView pass: outPosition is the day row and inPosition is
        // the message within it.
        int inPosition = messageDto.getInPosition();
        Object messageDtoList = dayList.get(messageDto.getOutPosition()).get("messageDtoList");
        // Nothing is removed unless the day holds an ArrayList and the index is still inside it,
        // so a stale position past the end is ignored.
        if (messageDtoList instanceof ArrayList) {
            List<MessageDto> childList = (List<MessageDto>) messageDtoList;
            if (!Validators.isEmpty(childList) && childList.size() > inPosition) {
                childList.remove(inPosition);
                // A day emptied by the removal is dropped, which shifts later rows until the next
                // render stamps fresh positions.
                if (childList.isEmpty()) {
                    dayList.remove(messageDto.getOutPosition());
                }
            }
        }
        if (dayList.size() == 0) {
            jxNoMsgLayout.setVisibility(View.VISIBLE);
        } else {
            jxNoMsgLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches startActivityForResult in the adapter; result code 1 from the
        // detail screen asks for the message to be deleted, on the server through UserApi and
        // locally through removeMessage.
        if (requestCode == 1) {
            if (resultCode == 1) {// 接收子页面返回信息
                // The returned object still carries the positions stamped by getView, and
                // removeMessage uses them to find the message.
                MessageDto messageDto = (MessageDto) data.getSerializableExtra("data");
                UserApi.removeMessages(messageDto.getMessageId(), getCurrentUser());
                removeMessage(messageDto);
            }
        }
    }

    /**
     * 通过日期加载教学信息
     */
    private void loadMessagesByDate(int year, int month, int day) {
        // Date mode turns off scroll paging until a pull-to-refresh clears it.
        isDateQuery = true;
        // Month is zero-based, so one is added, and month and day are padded to two digits; month
        // index 2 and day 7 become 03 and 07.
        selectedDate = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day);
        // This task is given a single date instead of a page and a type, and its result replaces
        // dayList outright.
        MessageListTask listTask = new MessageListTask(this, true, true);
        listTask.setSuccessCallback(new SuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Result result) {
                dayList = (List<HashMap<String, Object>>) result.getObject();
                // Treated as empty when no day comes back or when the first day has no messages.
                if (Validators.isEmpty(dayList)
                        || (!Validators.isEmpty(dayList) && Validators.isEmpty((List<MessageDto>) dayList.get(0).get("messageDtoList")))) {
                    contentListView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    jxNoMsgLayout.setVisibility(View.VISIBLE);
                    showHistoryLayout2.setVisibility(View.GONE);
                } else {
                    contentListView.setVisibility(View.VISIBLE);
                    jxNoMsgLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listTask.execute(new KeyValuePair(getCurrentUser()), new KeyValuePair(selectedDate));
    }

    /**
     * 根据时间选择获取时间
     */
    private void loadMessagesForSelectedDate() {
        // Same yyyy-MM-dd form as loadMessagesByDate, parsed back to a Date for the comparison.
        selectedDate = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day);
        Date date = DateUtils2.parseDate(selectedDate);
        // 这里判断一下，选择的日期不能大于现在的日期
        if (DateUtils2.compareMinutes(new Date(), date) < 0) {
            ToastHelper.showShortToast(TeaSaidForParentActivity.this, "选择的日期不能大于当前日期");
        } else {
            // Passes the fields the picker has just set.
            loadMessagesByDate(year, month, day);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker starts on the stored date; the same kind of dialog is returned for every id.
        return new DatePickDialog(this, dateSetListener, year, month, day);
    }

    /**
     * Runs before each showing of the cached dialog and moves it to the last chosen date.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        ((DatePickerDialog) dialog).updateDate(year, month, day);
    }

    /**
     * Renders each day row as a header plus one inflated inbox_item per message, with a click that
     * opens the details and a long-press that deletes. It reads the dayList field at call time, so
     * a list assigned to that field in the callbacks is picked up on the next
     * notifyDataSetChanged.
     */
    private class DayListAdapter extends BaseAdapter {
        private final Context context;

        public DayListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Guards against dayList being null, since the field is replaced by server results.
            if (dayList != null) {
                return dayList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * 封装数据
         */
        @SuppressWarnings("unchecked")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row shells are reused, but their message views are cleared and rebuilt on every
            // call.
            View view = getOrInflateView(convertView, R.layout.listview_teasaid_item);
            TextView timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            LinearLayout dayContentArea = (LinearLayout) view.findViewById(R.id.dayContentArea);

            // listview data:date;messageDtoList
            HashMap<String, Object> map = dayList.get(position);
            String date = (String) map.get("date");
            // The date string is both displayed and parsed to add its weekday name.
            timeTextView.setText(date + "  " + DateUtils2.weekdayName(DateUtils2.parseDate(date)));

            final List<MessageDto> messageDtoList = (List<MessageDto>) map.get("messageDtoList");
            dayContentArea.removeAllViews();
            // 没有数据
            if (messageDtoList.size() == 0) {
                // A day with no messages hides its header and content; the empty-state panel
                // becomes visible only when that day is the last row.
                dayContentArea.setVisibility(View.GONE);
                timeTextView.setVisibility(View.GONE);
                if (position == (dayList.size() - 1)) {
                    jxNoMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    jxNoMsgLayout.setVisibility(View.GONE);
                }
                // 有数据
            } else {
                dayContentArea.setVisibility(View.VISIBLE);
                timeTextView.setVisibility(View.VISIBLE);
                for (int i = 0; i < messageDtoList.size(); i++) {
                    View v = LayoutInflater.from(TeaSaidForParentActivity.this).inflate(R.layout.inbox_item, null);
                    ImageView iconImage = (ImageView) v.findViewById(R.id.iconMail);
                    TextView nameText = (TextView) v.findViewById(R.id.name);
                    ImageView readTagImage = (ImageView) v.findViewById(R.id.readTag);
                    TextView timeText = (TextView) v.findViewById(R.id.time);
                    TextView msgContentText = (TextView) v.findViewById(R.id.msgContent);
                    ImageView picImage = (ImageView) v.findViewById(R.id.picImg);
                    ImageView voiceImage = (ImageView) v.findViewById(R.id.voiceImg);

                    // Positions stamped here let removeMessage find this message later, including
                    // from the object returned by the detail screen.
                    final MessageDto messageDto = messageDtoList.get(i);
                    messageDto.setInPosition(i);
                    messageDto.setOutPosition(position);
                    nameText.setText(messageDto.getSenderName());
                    timeText.setText(messageDto.getSendTime());
                    msgContentText.setText(messageDto.getRealContent());
                    final int msgType = messageDto.getMsgType();
                    boolean isRead = messageDto.isRead();
                    readTagImage.setVisibility(View.VISIBLE);
                    // Final copy so the read-flag callback can update this row's icon.
                    final ImageView finalReadTagImage = readTagImage;
                    // 已读
                    if (isRead) {
                        readTagImage.setBackgroundResource(R.drawable.icon_lss_sign_ok);
                        // 未读
                    } else {
                        readTagImage.setBackgroundResource(R.drawable.icon_lss_sign_no);
                    }

                    // 通知公告
                    if (msgType == MessageType.NOTICE.getValue()) {
                        iconImage.setBackgroundResource(R.drawable.icon_lss_tz);
                        // 留言
                    } else if (msgType == MessageType.MESSAGE.getValue()) {
                        iconImage.setBackgroundResource(R.drawable.icon_lss_ly);
                        // 成绩
                    } else if (msgType == MessageType.EXAM.getValue()) {
                        iconImage.setBackgroundResource(R.drawable.icon_lss_cj);
                        // 作业
                    } else if (msgType == MessageType.HOMEWORK.getValue()) {
                        iconImage.setBackgroundResource(R.drawable.icon_lss_zy);
                        // Voice and picture markers appear only for multi-part homework that has
                        // the matching URL.
                        if (messageDto != null && messageDto.getHomeWorkType() == HomeworkTypeEnum.MULTI.getValue()) {
                            if (!Validators.isEmpty(messageDto.getVoiceUrl())) {
                                voiceImage.setVisibility(View.VISIBLE);
                            }
                            if (!Validators.isEmpty(messageDto.getPicsUrl())) {
                                picImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            voiceImage.setVisibility(View.GONE);
                            picImage.setVisibility(View.GONE);
                        }
                        // 家长留言
                    } else if (msgType == MessageType.TOPARENTMESSAGE.getValue()) {
                        iconImage.setBackgroundResource(R.drawable.icon_lss_rcbx);
                    } else {
                        iconImage.setBackgroundResource(R.drawable.icon_lss_ly);
                    }

                    dayContentArea.addView(v);
                    // 单个信息详情
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(TeaSaidForParentActivity.this, MsgDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("data", messageDto);
                            intent.putExtra("msgs.type", 1);
                            intent.putExtra("etoh.msg.type", msgType);
                            // 返回给页面是否要删除指定信息
                            startActivityForResult(intent, 1);

                            // The detail screen opens either way; an unread message is also marked
                            // read on the server, and the row changes only after that succeeds.
                            if (!messageDto.isRead()) {
                                UpdateReadFlagTask readTask = new UpdateReadFlagTask(context, false);
                                readTask.setSuccessCallback(new SuccessCallback() {
                                    @Override
                                    public void onSuccess(Result result) {
                                        finalReadTagImage.setBackgroundResource(R.drawable.icon_lss_sign_ok);
                                        messageDto.setRead(true);
                                        notifyDataSetChanged();
                                    }
                                });
                                readTask.setFailureCallback(new ErrorCallback() {
                                    @Override
                                    public void onError(Result result) {
                                        ToastHelper.showShortToast(context, result.getMessage());
                                    }
                                });
                                LoginedUser user = getCurrentUser();
                                // The message id reaches the task through the current user's
                                // extend field.
                                user.setExtend(messageDto.getMessageId());
                                readTask.execute(new KeyValuePair(user));
                            }
                        }
                    });
                    // Index captured per message for the delete handler below.
                    final int position2=i;
                    // 长按删除信息
                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            LogUtils.debug("sxzy", "删除：" + position2);
                            new TwoButtonDialog(context, R.style.dialog, "确定删除？", "确定", new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    // Confirming removes the message from its day by the index
                                    // captured at render time and deletes it on the server by the
                                    // removed message's id; a day left empty is dropped by its row
                                    // position.
                                    UserApi.removeMessages(messageDtoList.remove(position2).getMessageId(), getCurrentUser());
                                    if (messageDtoList.size() == 0) {
                                        dayList.remove(position);
                                    }
                                    if (dayList.size() == 0) {
                                        jxNoMsgLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        jxNoMsgLayout.setVisibility(View.GONE);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }, "取消", null).show();
                            return true;
                        }
                    });
                }
            }
            return view;
        }
    }

    /**
     * Reuses the recycled row when one is given, otherwise inflates the layout without a parent.
     */
    private View getOrInflateView(View convertView, int layoutId) {
        return (null != convertView) ? convertView : LayoutInflater.from(TeaSaidForParentActivity.this).inflate(layoutId, null);
    }
}
