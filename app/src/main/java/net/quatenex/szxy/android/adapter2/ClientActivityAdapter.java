/*
 * Shows client activities as rows with a picture and a countdown to each activity's end time, and
 * hides the countdown area when DateUtils2.timeDiffParts returns null. Tapping a row reads login
 * state from LoginUserStore at that moment. A logged-out user is sent to LoginActivity. For a
 * logged-in user, the LoginedUser given at construction must have a non-empty phone, and the
 * activity must have a non-empty URL, before WebViewActivity opens. Both screens open with the
 * same slide-in animation pair.
 */
package net.quatenex.szxy.android.adapter2;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.ClientActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.view.TimeTextView;

public class ClientActivityAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<ClientActivity> activities;
    /**
     * The phone checked on tap comes from this object, not from LoginUserStore, so it reflects the
     * user passed at construction.
     */
    private final LoginedUser user;

    public ClientActivityAdapter(Activity activity, List<ClientActivity> clientActivities, LoginedUser user) {
        this.activity = activity;
        this.activities = clientActivities;
        this.user = user;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View contentView = null;

        // Reuses convertView when the list supplies one, so the same row view, including its
        // TimeTextView, can be rebound to a different position.
        contentView = inflateItemView(convertView, R.layout.client_activity_item);

        ImageView pictureView = (ImageView) contentView.findViewById(R.id.picImageView);
        RelativeLayout itemLayout = (RelativeLayout) contentView.findViewById(R.id.itemLayout);
        TimeTextView timeText = (TimeTextView) contentView.findViewById(R.id.timeText);

        final ClientActivity clientActivity = activities.get(position);

        ImageUtils.displayWithPlaceholder(activity, pictureView, clientActivity.getPictureUrl(), R.drawable.img_hd_default);

        // The parts cover the span from now to the activity's end time. A null result hides
        // itemLayout entirely; otherwise the parts are pushed into the TimeTextView.
        long[] times = DateUtils2.timeDiffParts(new Date(), clientActivity.getEndTime());
        if (times != null) {
            itemLayout.setVisibility(View.VISIBLE);
            timeText.setTimes(times);
            // setTimes always updates the values, but run is called only when the view does not
            // already report running, so a rebound recycled row does not start its countdown
            // again.
            if (!timeText.isRunning()) {
                timeText.run();
            }
        } else {
            itemLayout.setVisibility(View.GONE);
        }

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked when the row is tapped, not when it is bound, so a row bound
                // before login still opens the web view after login.
                if (LoginUserStore.isLoggedIn(activity)) {
                    Intent intent = null;
                    // 手机号验证
                    if (Validators.isEmpty(user.getPhone())) {
                        ToastHelper.showShortToast(activity, "请联系管理员完善手机号码信息！");
                        return;
                    }

                    if (Validators.isEmpty(clientActivity.getUrl())) {
                        ToastHelper.showShortToast(activity, "活动地址不存在！");
                        return;
                    }

                    // The extra keys must match what WebViewActivity reads. The title falls back
                    // to a fixed default when the activity title is empty. The id is appended as
                    // an activityId query parameter, so a URL ending in /act with id 7 becomes
                    // /act?activityId=7.
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("moduleType", ModuleType.FLOW_PRESENT.toString());
                    intent.putExtra("titileName", Validators.isEmpty(clientActivity.getTitle()) ? "流量大派送" : clientActivity.getTitle());
                    intent.putExtra("webUrl", clientActivity.getUrl() + "?activityId=" + clientActivity.getId());
                    intent.putExtra("isNeedToken", true);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
        });
        return contentView;
    }

    /**
     * Returns the recycled view when one is given and inflates only otherwise. Inflating with a
     * null parent means the item root's layout params are not resolved against the list.
     */
    private View inflateItemView(View convertView, int resId) {
        if (convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(activity).inflate(resId, null);
    }

}
