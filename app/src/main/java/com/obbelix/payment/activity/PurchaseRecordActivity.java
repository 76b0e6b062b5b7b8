/*
 * Shows the user's fee records in an expandable list, 12 records per page, with one always-open
 * header for each calendar month. onCreate finds the views and calls refresh, which resets the
 * page counter to 1 and sends a request. PurchaseRecordResponseListener appends each returned page
 * to records, regroups them into monthGroups and has RecordAdapter redraw. The adapter reads only
 * monthGroups, so records and monthGroups are the state that every response rebuilds. The list's
 * load-more signal calls onLoadMore, which requests whatever page the last response left in the
 * counter.
 */
package com.obbelix.payment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.common.activity.BaseActivity;
import com.obbelix.common.config.UrlConfig;
import com.obbelix.common.model.PurchaseRecordListBean;
import com.obbelix.common.model.PurchaseRecordListItemBean;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.http.RequestManager;
import com.obbelix.common.util.LogUtils;
import com.obbelix.common.util.TimeUtils;
import com.obbelix.common.views.BeatLoadingView;
import com.obbelix.common.views.LoadMoreExpandableListView;
import com.obbelix.payment.util.AmountFormatter;
import com.obbelix.sdk.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PurchaseRecordActivity extends BaseActivity implements
        LoadMoreExpandableListView.OnLoadMoreListener {

    LoadMoreExpandableListView recordList;
    LinearLayout noRecordLayout;
    BeatLoadingView loadingView;

    /**
     * Text colours are read from resources in initViews and stay zero until then; bindStatus
     * chooses among them for each status code.
     */
    private int titleColor = 0;
    private int hintColor = 0;
    private int negativeColor = 0;

    RecordAdapter adapter;
    /**
     * Next page to request, starting at 1. refresh resets it, and the response listener advances
     * it only when a page brings records.
     */
    int page = 1;
    /**
     * Every record loaded so far across pages, in arrival order. It is cleared only when a
     * response arrives while page is still 1.
     */
    List<PurchaseRecordListItemBean> records = new ArrayList<PurchaseRecordListItemBean>();

    /**
     * Month groups derived from records by groupByMonth. The adapter's group and child counts and
     * items are read directly from this list.
     */
    private ArrayList<PurchaseRecordItemByMonth> monthGroups = new ArrayList<PurchaseRecordItemByMonth>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_record);
        // initViews must run first because refresh uses noRecordLayout and loadingView, and the
        // response uses recordList and adapter.
        initViews();
        refresh();

    }

    private void initViews() {
        titleColor = getResources().getColor(R.color.te_text_title_1);
        hintColor = getResources().getColor(R.color.te_text_hint);
        negativeColor = getResources().getColor(R.color.view_bg_8);

        recordList = (LoadMoreExpandableListView)findViewById(R.id.skin_purchase_record_list);
        // Registers this activity so the list's load-more signal reaches onLoadMore.
        recordList.setOnLoadMoreListener(this);

        noRecordLayout = (LinearLayout)findViewById(R.id.no_record_layout);
        loadingView = (BeatLoadingView)findViewById(R.id.feed_list_loading);

        // Consuming every group click keeps the month groups from collapsing; the response
        // listener expands them all after each load.
        recordList.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });

        // The adapter is created here, but it is attached to the list only by the first successful
        // response.
        adapter = new RecordAdapter();

    }

    private void refresh() {
        page = 1;
        // The empty-state layout stays visible while the first page loads; the response hides it
        // once there are records.
        noRecordLayout.setVisibility(View.VISIBLE);
        loadingView.startLoading();
        loadRecords();
    }

    private void loadRecords() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        // The limit of 12 must match the size check in the response listener, where a full page of
        // 12 is what signals that more pages may follow.
        params.put("limit", String.valueOf(12));
        String url = UrlConfig.getApiUrl("fee/getList");
        BeanRequest request = new BeanRequest(url,
                params,
                PurchaseRecordListBean.class,
                new PurchaseRecordResponseListener(this));
        // The request runs asynchronously, and its result arrives in
        // PurchaseRecordResponseListener.
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Rebuilds monthGroups by walking records in order and starting a new group whenever a
     * record's calendar month differs from the previous record's. Only the month field is
     * compared, so records must arrive in time order for each month to form a single group, and a
     * month that reappears after a different month opens a second group. Example: records dated
     * March, March and April give two groups, month 2 with two records and month 3 with one.
     */
    private void groupByMonth(List<PurchaseRecordListItemBean> records) {

        // Clearing first makes each call replace the groups rather than append to them.
        monthGroups.clear();


        // -1 means no record has been seen yet, because Calendar months run from 0 to 11.
        int lastMonth = -1;

        // tempList always refers to the list held by the newest group, so adding to it fills that
        // group.
        List<PurchaseRecordListItemBean> tempList = new ArrayList<PurchaseRecordListItemBean>();
        for (PurchaseRecordListItemBean ri : records) {
            // createTime is a decimal string of seconds. A non-numeric value throws
            // NumberFormatException and stops the grouping partway.
            Long createTime = Long.parseLong(ri.getCreateTime());
            // The locale does not set the time zone; the device's default zone decides which month
            // a record near a month boundary falls into.
            Calendar tempCal = Calendar.getInstance(Locale.CHINA);
            tempCal.setTimeInMillis(1000L * createTime);
            int createMonth = tempCal.get(Calendar.MONTH);
            if (createMonth != lastMonth) {

                if (lastMonth != -1) {
                    // 前面已经处理过第一条，之后都设置新的条目来添加新月份的data
                    if (tempList.size() > 0) {
                        // A fresh list is needed here because the previous group keeps its
                        // reference to the old one.
                        tempList = new ArrayList<PurchaseRecordListItemBean>();
                        // 每次月份改变时，设置新的条目直接添加到monthGroups父集合中
                        PurchaseRecordItemByMonth feedGroup = new PurchaseRecordItemByMonth(createMonth, createTime, tempList);
                        monthGroups.add(feedGroup);
                        LogUtils.log("Collect", "_____" + createMonth);
                        tempList.add(ri);
                        LogUtils.log("Collect", "_____" + tempCal.toString());
                        lastMonth = createMonth;
                    }
                } else {
                    // 第一条
                    // 首次设置条目信息，设置条目本身直接添加到monthGroups父集合中
                    LogUtils.log("Collect", "_____" + createMonth);
                    PurchaseRecordItemByMonth feedGroup = new PurchaseRecordItemByMonth(createMonth, createTime, tempList);
                    monthGroups.add(feedGroup);
                    tempList.add(ri);
                    LogUtils.log("Collect", "_____" + tempCal.toString());
                    lastMonth = createMonth;
                }
            } else {
                // 同一个月的直接添加就ok
                tempList.add(ri);
                LogUtils.log("Collect", "_____" + tempCal.toString());
            }
        }
    }

    /**
     * Exposes monthGroups as groups and each month's records as children. It keeps no data of its
     * own, so it always reflects what groupByMonth last produced.
     */
    @SuppressLint("InflateParams")
    public class RecordAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater = LayoutInflater
                .from(PurchaseRecordActivity.this);

        /**
         * Regroups the given list and redraws; the change shows only once the list view has this
         * adapter attached.
         */
        public void setRecords(List<PurchaseRecordListItemBean> records) {
            groupByMonth(records);
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return monthGroups.get(groupPosition).getRecords().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, so they change whenever the groups are rebuilt;
            // hasStableIds returns false to match.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder = null;
            // Rows are reused: a new row caches its views in a ChildViewHolder set as its tag, and
            // a recycled row reads them back.
            if (convertView == null) {
                viewHolder = new ChildViewHolder();
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.view_purchase_record_list_item, null);
                viewHolder.dateText = (TextView) convertView
                        .findViewById(R.id.skin_purchase_record_list_date);
                viewHolder.timeText = (TextView) convertView
                        .findViewById(R.id.skin_purchase_record_list_time);
                viewHolder.useTimeText = (TextView) convertView
                        .findViewById(R.id.skin_purchase_record_list_use_time);
                viewHolder.divider = convertView.findViewById(R.id.skin_purchase_record_list_line);
                viewHolder.reasonText = (TextView)convertView.findViewById(R.id.score_reason);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            // The divider is hidden only under the last record of a month that is not the final
            // month, where the next header follows. Example with groups of 3 and 2 records: child
            // 2 of group 0 has no divider, but child 1 of group 1 keeps its divider.
            if (childPosition != monthGroups.get(groupPosition).getRecords().size() - 1 || groupPosition == monthGroups.size() - 1) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
            // timeText shows the clock time in the title colour, while the amount text is coloured
            // per status in bindStatus.
            viewHolder.timeText.setTextColor(titleColor);
            viewHolder.reasonText.setTextColor(titleColor);
            PurchaseRecordListItemBean record = monthGroups.get(groupPosition).getRecords().get(childPosition);
            // Seconds are multiplied by 1000 for the formatter, and the result is split on spaces
            // into date and time. If there is no space, neither field is set and a recycled row
            // keeps its previous text.
            String createTime = TimeUtils.formatDateTime(getApplicationContext(), Long.parseLong(record.getCreateTime()) * 1000);
            String[] dateTime = createTime.split(" ");
            if (dateTime.length >= 2) {
                viewHolder.dateText.setText(dateTime[0]);
                viewHolder.timeText.setText(dateTime[1]);
            }
            // bindStatus writes the sign and amount into useTimeText and the reason label into
            // reasonText.
            bindStatus(record, viewHolder.useTimeText, viewHolder.reasonText);
            return convertView;
        }

        /**
         * Maps the status code to a colour, a reason label and a prefix, then appends an amount or
         * a day count. Codes that add balance mostly use hintColor and a '+' prefix, and codes
         * that deduct use negativeColor or titleColor with '- '. Codes 14 and 22 show a fixed
         * status word with no amount. Codes 16 to 18 and anything above 23 reach default, which
         * gives an empty reason and no amount.
         */
        private void bindStatus(PurchaseRecordListItemBean item, TextView timeText, TextView reasonView) {
            /**
             * 1：购买课时 2：充值卡兑换 3：完成答疑；4：投诉中 5: 投诉返还6：退款中 7：已退款 8：退款失败 9：首单免费
             */

            StringBuffer reason = new StringBuffer();
            // statusSb becomes the amount text on the right of the row, and reason becomes the
            // label.
            StringBuffer statusSb = new StringBuffer();
            switch (item.status) {
            case 1:
                timeText.setTextColor(hintColor);
                reason.append("购买课时");
                statusSb.append("+ ");
                break;
            case 2:
                timeText.setTextColor(hintColor);
                reason.append("充值卡兑换");
                statusSb.append("+ ");
                break;
            case 3:
                timeText.setTextColor(negativeColor);
                reason.append("完成答疑");
                statusSb.append("- ");
                break;
            case 4:
                timeText.setTextColor(negativeColor);
                reason.append("投诉中");
                statusSb.append("- ");
                break;
            case 5:
                timeText.setTextColor(hintColor);
                reason.append("投诉返还");
                statusSb.append("＋ ");
                break;
            case 6:
                timeText.setTextColor(negativeColor);
                reason.append("退款中");
                statusSb.append("- ");
                break;
            case 7:
                timeText.setTextColor(titleColor);
                reason.append("已退款");
                statusSb.append("- ");
                break;
            case 8:
                timeText.setTextColor(negativeColor);
                reason.append("退款失败");
                statusSb.append("- ");
                break;
            case 9:
                timeText.setTextColor(negativeColor);
                reason.append("首单免费");
                statusSb.append("- ");
                break;
            case 10:
                timeText.setTextColor(titleColor);
                // Code 10 puts the formatted failed-refund amount inside the label as well, in
                // addition to the usual amount after the sign.
                reason.append(AmountFormatter.format(item.getRefundFailAmountInt()));
                reason.append("退款失败");
                statusSb.append("- ");
                break;
            case 11:
                timeText.setTextColor(negativeColor);
                reason.append("使用免费券");
                statusSb.append("- ");
                break;
            case 12:
                // Codes 12 and 13 get no sign; their day count is appended after the switch.
                timeText.setTextColor(hintColor);
                reason.append("购买包月");
                break;
            case 13:
                timeText.setTextColor(hintColor);
                reason.append("兑换包月");
                break;
            case 14:
                timeText.setTextColor(negativeColor);
                reason.append("完成答疑");
                statusSb.append("包月中");
                break;
            case 15:
                timeText.setTextColor(negativeColor);
                reason.append("完成答疑");
                statusSb.append("- ");
                break;
            case 19:
                timeText.setTextColor(hintColor);
                statusSb.append("+ ");
                reason.append("积分兑课时");
                break;
            case 20:
                /**
                 *  订购套餐
                 */
                timeText.setTextColor(hintColor);
                reason.append("订购套餐");
                statusSb.append("+ ");
                break;
            case 21:
                /**
                 *  续订套餐
                 */
                timeText.setTextColor(hintColor);
                reason.append("续订套餐");
                statusSb.append("+ ");
                break;
            case 22:
                /**
                 *  退订套餐
                 */
                timeText.setTextColor(negativeColor);
                reason.append("退订套餐");
                statusSb.append("退订成功");
                break;
            case 23:
                /**
                 *  套餐答疑
                 */
                timeText.setTextColor(negativeColor);
                reason.append("套餐答疑");
                statusSb.append("- ");
                break;
            default:
                timeText.setTextColor(hintColor);
                break;
            }
            // The amount follows the prefix for codes up to 11, 15, 19 to 21 and 23. getAmount
            // must hold an integer string, or parseInt throws. Example: status 1 with amount "500"
            // gives "+ " followed by AmountFormatter.format(500).
            if (item.status <= 11 || item.status == 15 || (item.status >= 19 && item.status <= 21) || item.status == 23) {
                statusSb.append(AmountFormatter.format(Integer.parseInt(item.getAmount())));
            } else if (item.status == 12 || item.status == 13) {
                // Codes 12 and 13 show a day count instead, so days 30 gives "30天".
                statusSb.append(item.days + "天");
            }
            timeText.setText(statusSb.toString());
            reasonView.setText(reason.toString());
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return monthGroups.get(groupPosition).getRecords().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return monthGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return monthGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Builds the month header. When the group's first record falls in the current year, the
         * text is composed here from year and month; otherwise it comes from
         * TimeUtils.formatMonth.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.view_feeds_group_item,
                        null);
                holder.layout = (RelativeLayout) convertView
                        .findViewById(R.id.skin_feed_group_item_layout);
                holder.monthText = (TextView) convertView
                        .findViewById(R.id.skin_feed_group_item_month);
                holder.arrowView = (ImageView)convertView.findViewById(R.id.skin_feed_group_item_arrow);
                // The arrow is hidden because groups cannot be collapsed.
                holder.arrowView.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            Calendar tempCal = Calendar.getInstance(Locale.CHINA);
            // tempCal holds the current time and curCal holds the group's first record time; only
            // their years are compared.
            tempCal.setTimeInMillis(TimeUtils.getCurrentTimeMillis());
            Calendar curCal = Calendar.getInstance(Locale.CHINA);
            curCal.setTimeInMillis(monthGroups.get(groupPosition).getCreateTime() * 1000);
            if (curCal != null && curCal.get(Calendar.YEAR) == tempCal.get(Calendar.YEAR)) {
                int month = monthGroups.get(groupPosition).getMonth();
                // The stored month is a 0-based Calendar.MONTH value, so 1 is added; month 2
                // displays as 3.
                holder.monthText.setText(curCal.get(Calendar.YEAR) + "年" + (month + 1) + "月");
            } else {
                holder.monthText.setText(TimeUtils.formatMonth(getApplicationContext(), monthGroups.get(groupPosition).getCreateTime()));
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches a record row's views so that getChildView can rebind a recycled row without calling
     * findViewById again.
     */
    private class ChildViewHolder{
        TextView dateText;
        TextView timeText;
        TextView useTimeText;
        TextView reasonText;
        View divider;
    }

    /**
     * Caches a month header's views for reuse in getGroupView.
     */
    private class GroupViewHolder{
        RelativeLayout layout;
        TextView monthText;
        ImageView arrowView;
    }

    /**
     * One month's bucket: the 0-based Calendar month, the first record's createTime in seconds,
     * and the list that groupByMonth keeps adding to.
     */
    public class PurchaseRecordItemByMonth implements Serializable {
        private static final long serialVersionUID = -1091226220794474918L;

        private int month;
        private long createTime;
        private List<PurchaseRecordListItemBean> purchaseRecordList;

        public PurchaseRecordItemByMonth(int month, Long createTime, List<PurchaseRecordListItemBean> purchaseRecordList) {
            this.month = month;
            this.createTime = createTime;
            this.purchaseRecordList = purchaseRecordList;
        }

        public int getMonth() {
            return month;
        }

        public long getCreateTime() {
            return createTime;
        }

        public List<PurchaseRecordListItemBean> getRecords() {
            return purchaseRecordList;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 reloads from page 1; other request codes and every resultCode are
        // ignored.
        switch (requestCode) {
        case 100:
            refresh();
            break;
        default:
            break;
        }
    }

    @Override
    public void menuListener(View item) {
        super.menuListener(item);
    }

    @Override
    public void onLoadMore() {
        // Requests the page as the last response left it. After a non-empty page that is the next
        // page; after an empty or failed reply it is the same page again.
        loadRecords();
    }


    /**
     * 记录分页返回：追加到records，按月重新分组并刷新
     */
    static class PurchaseRecordResponseListener implements BeanRequest.Listener<PurchaseRecordListBean> {
        /**
         * Every callback reads and writes this activity's fields directly.
         */
        private final PurchaseRecordActivity activity;

        PurchaseRecordResponseListener(PurchaseRecordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(PurchaseRecordListBean bean) {
            // The loading indicator is hidden on every response, whether it succeeded or not.
            activity.loadingView.hideLoading(true);
            // A null or unsuccessful body tells the list that no more pages follow, and records
            // stay unchanged.
            if (bean == null || !bean.isSuccess()) {
                activity.recordList.onLoadMoreComplete(false);
                return;
            }
            List<PurchaseRecordListItemBean> list = bean.getList();
            // page is still 1 only for the first response after a refresh, so this is where a
            // reload drops the old records.
            if (activity.page == 1) {
                activity.records.clear();
            }
            // A full page means more may follow, and a short page stops further loading: 12
            // records gives true, 7 gives false.
            boolean hasMore = list != null && list.size() >= 12;
            if (list != null && list.size() > 0) {
                activity.records.addAll(list);
                // page advances only for a non-empty page, so an empty reply does not skip ahead.
                activity.page++;
            }
            activity.groupByMonth(activity.records);
            if (activity.recordList.getExpandableListAdapter() == null) {
                // The adapter is attached only on the first successful response; later responses
                // reuse it.
                activity.recordList.setAdapter(activity.adapter);
            }
            activity.adapter.setRecords(activity.records);
            // Every group is expanded after each load because group clicks are consumed and the
            // headers show no arrow.
            for (int i = 0; i < activity.adapter.getGroupCount(); i++) {
                activity.recordList.expandGroup(i);
            }
            // The empty-state layout shows only when no records have been loaded.
            activity.noRecordLayout.setVisibility(activity.records.isEmpty() ? View.VISIBLE : View.GONE);
            activity.recordList.onLoadMoreComplete(hasMore);
        }

        @Override
        public void onError(com.android.volley.VolleyError error) {
            activity.loadingView.hideLoading(true);
            // On a network error the indicator is hidden and the list is told that no more pages
            // follow; records stay unchanged.
            activity.recordList.onLoadMoreComplete(false);
        }
    }
}
