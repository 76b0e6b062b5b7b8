/*
 * Binds a list of Column activity entries to rows that show an image, a name and a participation
 * count, and decides on each tap whether the user may enter and where to send them. A tap first
 * checks the column's date window, then the login state. Signed-out users are sent to login or
 * straight into a web page, depending on the column's name and token flag. Signed-in users must
 * pass matchesUser before they open either the client activity list or a web page. ActionCounter
 * supplies and records the counts, ModuleMiningUploader records each signed-in entry, and
 * setColumns swaps the backing list and refreshes the rows.
 */
package net.quatenex.szxy.android.study.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.action.ClientAcListActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.GradeEnum;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.SchoolSection;
import net.quatenex.szxy.android.config.ActionCounter;
import net.quatenex.szxy.android.config.mining.ModuleMiningUploader;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.changelog.CityUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ToastHelper;

public class ActionListAdapter extends BaseAdapter {

    private final Activity activity;

    /**
     * Used by matchesUser and the mining uploads, but login is judged separately through
     * LoginUserStore, so this field alone does not decide the signed-in path.
     */
    private LoginedUser user;

    private List<Column> columns;

    public ActionListAdapter(Activity activity, List<Column> columns, LoginedUser user) {
        super();
        this.activity = activity;
        this.user = user;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Object getItem(int location) {
        // getView reads rows from columns by position, so it uses neither getItem nor getItemId.
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view in the row, along with its click listener, is reset on each bind, so a
        // recycled convertView keeps nothing from the row it showed before.
        View view = obtainView(convertView, R.layout.action_listview_item);

        ImageView actionImage = (ImageView) view.findViewById(R.id.actionImage);
        TextView actionNameText = (TextView) view.findViewById(R.id.actionNameText);
        TextView peopleNumText = (TextView) view.findViewById(R.id.peopleNumText);

        final Column column = columns.get(position);

        ImageLoader.getInstance().displayImage(column.getImageUrl(), actionImage);
        actionNameText.setText(column.getName());

        // The counter is built with the user only while LoginUserStore reports a login, and with
        // null otherwise, even if the user field is set.
        final ActionCounter counter = ActionCounter.getInstance(activity, LoginUserStore.isLoggedIn(activity) ? user : null);
        peopleNumText.setText(counter.getCount(column) + "");

        // The window bounds and now are all computed when the row is bound, not when it is tapped,
        // so the click checks compare against the bind-time now until the row is bound again.
        final Date startDate = DateUtils2.startOfDay(DateUtils2.parseDate(column.getStartTime()));
        final Date endDate = DateUtils2.endOfDay(DateUtils2.parseDate(column.getEndTime()));
        final Date now = DateUtils2.parseSecond(DateUtils2.nowFormatted());

        final Column actionInfo = column;

        view.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The comparisons are strict, so a now equal to startDate or endDate passes both
                // checks.
                if (now.getTime() < startDate.getTime()) {
                    ToastHelper.showShortToast(activity, "此活动暂未开始，请时刻关注最新动态，更多活动敬请期待！");
                    return;
                }
                if (now.getTime() > endDate.getTime()) {
                    ToastHelper.showShortToast(activity, "您来晚一步，活动已结束啦，去逛逛其他精彩活动吧！");
                    return;
                }

                if (!LoginUserStore.isLoggedIn(activity)) {
                    // A column named 流量大派送 always requires login, whatever its token flag. A
                    // needToken other than 0 or 1 matches neither branch, so the tap does nothing.
                    if ("流量大派送".equals(actionInfo.getName()) || actionInfo.getNeedToken() == 1) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    } else if (actionInfo.getNeedToken() == 0) {
                        // 记录活动次数
                        counter.record(actionInfo);
                        // The count is read again after record, so this row shows the new value
                        // without a full rebind.
                        peopleNumText.setText(counter.getCount(actionInfo) + "");

                        // The fourth argument is false here and true in the signed-in branch at
                        // the matching call.
                        WebViewActivity.start(activity, actionInfo.getName(), actionInfo.getUrl(), false, actionInfo.getCpId(), "rmhd");
                    }
                } else {
                    // 用户登录状态
                    // 匹配用户
                    if (!matchesUser(actionInfo)) {
                        // The date checks have already passed here, so this toast means only that
                        // matchesUser refused the user.
                        ToastHelper.showShortToast(activity, "亲，您不符合本次活动参与条件噢，去逛逛其他精彩活动吧！");
                        return;
                    }

                    if ("流量大派送".equals(actionInfo.getName())) {
                        // 记录活动次数
                        counter.record(actionInfo);
                        peopleNumText.setText(counter.getCount(actionInfo) + "");

                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(activity, ClientAcListActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                        // Mining events are uploaded only from the signed-in branch: FLOW_PRESENT
                        // here and EVENT_PLAN for other columns.
                        ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.FLOW_PRESENT, user);
                    } else {
                        // 记录活动次数
                        counter.record(actionInfo);
                        peopleNumText.setText(counter.getCount(actionInfo) + "");

                        WebViewActivity.start(activity, actionInfo.getName(), actionInfo.getUrl(), true, actionInfo.getCpId(), "rmhd");
                        ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.EVENT_PLAN, user);
                    }
                }
            }
        });

        return view;
    }

    /**
     * All four conditions must hold: columnType is 11, the column's regionId contains the user's
     * city-code prefix, sectionLabels is empty or contains the user's label, and userTypeCode
     * equals the user's type value or is "0". For example, userTypeCode "0" admits any user type,
     * while "2" admits only users whose type value is 2. Teachers are matched by school-section
     * label, everyone else by grade display name.
     */
    private boolean matchesUser(Column actionInfo) {//匹配教师+学生用户权限
        boolean matchesUser = false;

        String cityCodes = actionInfo.getRegionId();
        String userTypeCode = actionInfo.getUserTypeCode();
        String sectionLabels = actionInfo.getSectionLabels();

        if (user.isTeacher()) {
            // contains is a substring test, so the prefix matches wherever it appears inside the
            // column's regionId string.
            String cityCode = CityUtils.getCityCodePrefix(user.getRegionId());
            String userType = user.getUserType().getValue() + "";
            String sectionLabel = SchoolSection.fromValue(user.getSchoolSection()).getLabel();

            if (11 == actionInfo.getColumnType() &&
                    cityCodes.contains(cityCode) &&
                    (Validators.isEmpty(sectionLabels) || sectionLabels.contains(sectionLabel)) &&
                    (userType.equals(userTypeCode) || "0".equals(userTypeCode))) {
                matchesUser = true;
            }
        } else {
            // Only the first comma-separated grade counts; "3,5" uses grade 3. split drops
            // trailing empty strings, so the "其他" fallback survives when gradeNum is made of
            // commas alone. An empty gradeNum yields [""], whose empty first entry also keeps the
            // fallback.
            String[] splitClass = user.getGradeNum().split(",");
            String gradeName = "其他";
            if (splitClass.length > 0 && splitClass[0].length() > 0) {
                // parseInt throws NumberFormatException if the first entry is not a plain integer,
                // for example " 3" with a leading space.
                int orderCode = Integer.parseInt(splitClass[0]);
                GradeEnum grade = GradeEnum.fromValue(orderCode);
                gradeName = grade.getDisplayName();
            }

            String cityCode = CityUtils.getCityCodePrefix(user.getRegionId());
            String userType = user.getUserType().getValue() + "";

            // Same test as the teacher branch, except that sectionLabels is searched for the grade
            // display name instead of a school-section label.
            if (11 == actionInfo.getColumnType() &&
                    cityCodes.contains(cityCode) &&
                    (Validators.isEmpty(sectionLabels) || sectionLabels.contains(gradeName)) &&
                    (userType.equals(userTypeCode) || "0".equals(userTypeCode))) {
                matchesUser = true;
            }
        }

        return matchesUser;
    }

    /**
     * Inflates with a null parent only when there is no recycled view to reuse.
     */
    private View obtainView(View convertView, int resource) {
        View resultView = null;
        if (convertView != null) {
            resultView = convertView;
        } else {
            resultView = LayoutInflater.from(activity).inflate(resource, null);
        }

        return resultView;
    }

    /**
     * Replaces the list reference rather than copying it, then notifies, so getCount and getView
     * read the new list on the next layout.
     */
    public void setColumns(List<Column> columns) {
        this.columns = columns;
        super.notifyDataSetChanged();
    }
}
